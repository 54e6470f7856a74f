/*
 * Tests several SDK pieces in isolation: resource and resource-list JSON, session search JSON with
 * optional times, session control text, the StormCore IQ XML, and XMPP id splitting. It also
 * covers CsProperties in text, XML and key-value form, CsFile reading, writing, path parts,
 * deletion and folder copying, jar folder lookup, and CsEventBus delivery by name. Each test
 * builds its own objects except the event bus, which is a shared singleton whose registrations
 * stay between tests. Files go into a TemporaryFolder that JUnit gives each test.
 */
package com.ellatra.stormTool.stormSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class StormSdkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resourcesGoToJsonAndBack() {
		CsResource cam = new CsResource("cam1");
		cam.setTitle("Camera");
		cam.setCreated(100L);
		cam.setViewACL("alice;bob");
		// Caps are newline-separated key=value text, read back through getCaps().
		cam.setCaps("zoom=2\npan=yes");
		cam.setTags("lab;door");
		CsResource vnc = new CsResource("vnc1");
		vnc.setAdminACL("carol");
		vnc.setAttrs(Arrays.asList("port=5900"));
		CsResourceList list = CsResourceList.makeEmpty();
		list.setResource(cam);
		list.setResource(vnc);

		CsResourceList back = CsResourceList.make(list.toJSON());

		assertEquals(2, back.size());
		IsResource c = back.getResource("cam1");
		assertEquals("Camera", c.getTitle());
		assertEquals(100L, c.getCreated());
		assertEquals(Arrays.asList("alice", "bob"), c.getViewACLList());
		assertEquals("2", c.getCaps().getValue("zoom", null));
		assertEquals(Arrays.asList("carol"), back.getResource("vnc1").getAdminACLList());
		assertEquals("5900", back.getResource("vnc1").getAttrs().getValue("port", null));
		assertEquals(Arrays.asList("lab", "door"), c.getTagsList());
		// Malformed JSON: a bare resource, a list that keeps what it had.
		assertNull(CsResource.make("{\"id\":").getId());
		// A failed read returns false and keeps both existing resources.
		assertFalse(back.fromJSON("not json"));
		assertEquals(2, back.size());
		// Deleting returns true only while the id is present.
		assertTrue(back.deleteResource("cam1"));
		assertFalse(back.deleteResource("cam1"));
	}

	@Test
	public void sessionSearchGoesToJsonAndBack() {
		PsSessionSearch s = new PsSessionSearch();
		s.setStart(1000L);
		// A null end is read back as -1.
		s.setEnd(null);
		// Participants are split on the separator given here.
		s.setParticipants("alice;bob", ";");
		s.setResources(Arrays.asList("cam1", "vnc1"));

		PsSessionSearch back = new PsSessionSearch();
		assertTrue(back.fromJSON(s.toJSON()));
		assertEquals(s.getID(), back.getID());
		assertEquals(1000L, back.getStart());
		assertEquals(-1L, back.getEnd());
		assertEquals(Arrays.asList("alice", "bob"), back.getParticipants());
		// The resources are joined with the separator the caller passes.
		assertEquals("cam1,vnc1", back.getResources(","));
		// Without times the earlier ones stay; the lists are always replaced.
		assertTrue(back.fromJSON("{\"id\":\"x\"}"));
		assertEquals(1000L, back.getStart());
		assertEquals(0, back.getParticipants().size());
		assertFalse(back.fromJSON("{\"id\":"));
	}

	@Test
	public void sessionControlReadsAndWritesItsKeys() {
		// Control text is key=value lines, and the ACL value is split on ";".
		PsSessionControl c = new PsSessionControl("MouseKeyACL=alice;bob\nSessionKeys=k1\n");
		assertEquals(Arrays.asList("alice", "bob"), c.getKeyMouseACL());
		c.setSessionKeys("k1;k2");
		// A null ACL is written as an empty value.
		c.setKeyMouseACL(null);

		PsSessionControl back = new PsSessionControl(c.toString());
		assertEquals("k1;k2", back.strSessionKeys());
		assertEquals(Arrays.asList("k1", "k2"), back.getSessionKeys());
		assertEquals("", back.strKeyMouseACL());
		// With no SessionMedia key, the getter gives null.
		assertNull(back.getSessionMedia());
		// No control string: defaults, and nothing can be set.
		PsSessionControl none = new PsSessionControl(null);
		assertEquals(0, none.getSessionKeys().size());
		assertFalse(none.setValue("SessionKeys", "k1"));
		assertNull(none.toString());
		assertNull(none.toXML(true));
	}

	@Test
	public void coreIqXmlIsBuiltAndReadBack() throws Exception {
		PsStormCoreIQ iq = new PsStormCoreIQ();
		iq.setCategory("view");
		iq.setAction("start");
		iq.setParams("View=cam1\nFPS=10");
		// The XML special characters must come back unchanged through a real XML parser, so the
		// writer has to keep the document well formed.
		iq.setData("a < b && <b>c</b>");

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(iq.makeInnerXML().getBytes())).getDocumentElement();
		assertEquals("StormCore", root.getTagName());
		assertEquals("cumulus.storm.core", root.getAttribute("xmlns"));
		assertEquals("view", root.getElementsByTagName("Category").item(0).getTextContent());
		assertEquals("a < b && <b>c</b>", root.getElementsByTagName("Data").item(0).getTextContent());
		CsProperties params = new CsProperties();
		// Params are stored as properties text inside the Params element.
		params.fromString(root.getElementsByTagName("Params").item(0).getTextContent());
		assertEquals("cam1", params.getValue("View", null));
		// Unset parts write no element.
		assertEquals("<StormCore xmlns='cumulus.storm.core'></StormCore>", new PsStormCoreIQ().makeInnerXML());
	}

	@Test
	public void xmppAddressesSplitAndJoin() {
		// The id splits at "@" and "/" into user, domain and resource.
		assertEquals("alice", CsXMPPUtilities.userFromUserID("alice@storm.local/desk"));
		assertEquals("storm.local", CsXMPPUtilities.domainFromUserID("alice@storm.local/desk"));
		assertEquals("desk", CsXMPPUtilities.resourceFromUserID("alice@storm.local/desk"));
		assertEquals("bob@host", CsXMPPUtilities.makeUserID("bob", "host", null));
		assertEquals("host", CsXMPPUtilities.domainFromUserID("bob@host"));
		// Without "/", the resource is null; with nothing before "@", the user is null.
		assertNull(CsXMPPUtilities.resourceFromUserID("bob@host"));
		assertNull(CsXMPPUtilities.userFromUserID("@host"));
		// An empty domain gives the bare user, and the resource is dropped too.
		assertEquals("bob", CsXMPPUtilities.makeUserID("bob", "", "desk"));
	}

	@Test
	public void propertiesGoToTextXmlAndLines() {
		CsProperties p = CsProperties.make();
		// The space and colon in the value must survive the text form.
		p.setValue("View.cam1.URL", "http://localhost:8080/a b");
		p.setValue("View.cam1.FPS", "10");
		// A null value returns null and stores nothing, which is why only two keys come back
		// below.
		assertNull(p.setValue("ignored", null));

		CsProperties fromText = new CsProperties();
		assertTrue(fromText.fromString(p.toString()));
		assertEquals("http://localhost:8080/a b", fromText.getValue("View.cam1.URL", null));
		CsProperties fromXml = new CsProperties();
		assertTrue(fromXml.fromXML(p.toXML(true)));
		assertEquals("10", fromXml.getProperty("View.cam1.FPS"));
		CsProperties fromLines = new CsProperties();
		fromLines.fromKeyValueList(p.toKeyValueList());
		assertEquals(2, fromLines.size());
		// A key that is absent gives the default.
		assertEquals("none", fromLines.getValue("View.cam1.Show", "none"));
		assertFalse(fromXml.fromXML("<properties><entry"));
	}

	@Test
	public void filesAreWrittenAndRead() {
		// With two dots in the name, only the last part counts as the extension: name "notes.tar",
		// ext "gz".
		File f = new File(tmp.getRoot(), "notes.tar.gz");
		assertTrue(CsFile.writeTextToFile(f, Arrays.asList("one", "two"), false));
		// Append mode adds a third line after the two written before.
		assertTrue(CsFile.writeStringToFile(f, "three\n", true));
		assertEquals(Arrays.asList("one", "two", "three"), CsFile.readTextFromFile(f));
		// With the flag set, the lines are joined with no separator.
		assertEquals("onetwothree", CsFile.readTextFromFile(f, true));

		String path = f.getAbsolutePath();
		// The folder part keeps its trailing separator.
		assertEquals(tmp.getRoot().getAbsolutePath() + File.separator, CsFile.getDir(path));
		assertEquals("notes.tar", CsFile.getName(path));
		assertEquals("gz", CsFile.getExt(path));
		// Returns 2 for this folder holding one file; after that the file can no longer be read,
		// and a missing path gives -1.
		assertEquals(2, CsFile.deleteAll(tmp.getRoot()));
		assertNull(CsFile.readStringFromFile(f));
		assertEquals(-1, CsFile.deleteAll(path));

		// A folder copy reports a file that could not be copied, and still copies the others.
		File src = new File(tmp.getRoot(), "src"), dest = new File(tmp.getRoot(), "dest");
		// dest/a.txt is made a folder, so copying src/a.txt onto it must fail.
		assertTrue(src.mkdirs() && new File(dest, "a.txt").mkdirs());
		CsFile.writeStringToFile(new File(src, "a.txt"), "a", false);
		CsFile.writeStringToFile(new File(src, "b.txt"), "b", false);
		// The copy reports failure but still copies b.txt.
		assertFalse(CsFile.copyFolder(src, dest));
		assertEquals("b", CsFile.readTextFromFile(new File(dest, "b.txt"), true));
	}

	@Test
	public void jarPathIsTheJarsFolder() throws Exception {
		// The space in the folder name means getJarPath has to give the plain decoded path.
		File dir = tmp.newFolder("my lib");
		File jar = new File(dir, "x.jar");
		// The jar holds only CsFile's compiled class, copied from the test classpath.
		String entry = CsFile.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream in = CsFile.class.getResourceAsStream("/" + entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}
		// A null parent makes the class load from the jar and not from the test classpath.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
			Class<?> c = loader.loadClass(CsFile.class.getName());
			assertEquals(dir.getAbsolutePath() + File.separator, CsFile.getJarPath(c));
		}
	}

	@Test
	public void eventsReachOnlyTheSinksOfTheirName() throws Exception {
		Map<String, String> got = new ConcurrentHashMap<String, String>();
		CountDownLatch done = new CountDownLatch(2);
		// Both a and the UI sink count down, so the latch of 2 waits for both deliveries.
		IsEventSink a = e -> { got.put("a", e.getName() + e.getData()); done.countDown(); };
		IsEventSink b = e -> got.put("b", e.getName());
		IsEventUISink ui = e -> { got.put("ui", Boolean.toString(SwingUtilities.isEventDispatchThread())); done.countDown(); };
		CsEventBus bus = CsEventBus.INSTANCE;
		bus.register("Test.A", a);
		bus.register("Test.B", b);
		bus.registerUI("Test.A", ui);

		// post returns 1 here, with one plain sink and one UI sink registered for Test.A.
		assertEquals(1, bus.post("Test.A", 42));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("Test.A42", got.get("a"));
		// The UI sink runs on the Swing event dispatch thread.
		assertEquals("true", got.get("ui"));
		assertNull(got.get("b"));
		// A null event gives -1.
		assertEquals(-1, bus.post(null));
		// Unregistering succeeds only once for the same sink.
		assertTrue(bus.unregister("Test.B", b));
		assertFalse(bus.unregister("Test.B", b));

		// A sink that unregisters itself while the event is delivered does not keep it from the next.
		CountDownLatch second = new CountDownLatch(1);
		// This sink removes itself during delivery; the second sink must still get the same event.
		bus.register("Test.Once", new IsEventSink() {
			public void handleEvent(IsEvent e) { bus.unregister("Test.Once", this); }
		});
		bus.register("Test.Once", e -> second.countDown());
		bus.post("Test.Once", null);
		assertTrue(second.await(5, TimeUnit.SECONDS));
	}
}
