/*
 * Static helpers for splitting path strings, locating the folder of running code, walking, sizing,
 * deleting and copying directory trees, and reading and writing text files. Path helpers split on
 * the platform File.separatorChar, and several keep the trailing separator on directories. Most
 * methods report failure by returning null, false or -1 rather than throwing. The recursive
 * walkers build each child path from the parent's absolute path plus the entry name.
 */
package com.ellatra.stormTool.stormSDK;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CsFile {
	
	private CsFile() {} // Static only
	
	/**
	 * The class resource URL is cut down to a folder. In a jar,
	 * "jar:file:/opt/my%20app/x.jar!/pkg/C.class" becomes "/opt/my app/" (the five characters of
	 * "file:" are skipped, and the rest is decoded to a platform path). Otherwise
	 * "file:/home/u/proj/bin/pkg/C.class" becomes "/home/u/proj/", cut just before "bin/".
	 */
	public static String getJarPath(Class<?> c) { // Get the jar folder from a .jar file
		if(c == null) c=CsFile.class ;
		
		URL url = c.getResource(c.getSimpleName() + ".class");
	    String path = url.toString();
	    int si = path.indexOf("file:/");
	    int jarSep = path.indexOf("!");
	    if (si >= 0 && jarSep > 0) {
	    	path = path.substring(si + 5,jarSep);
	    	int endJar = path.lastIndexOf("/");
	    	if (endJar > 0) path = path.substring(0,endJar + 1);
	    } else {
	    	path = path.substring(si + 5);
	    	int endJar = path.lastIndexOf("bin/");
	    	if (endJar > 0) path = path.substring(0,endJar);
	    }
	    String dir = new File(URI.create("file:" + path)).getPath();
	    return path.endsWith("/") ? dir + File.separator : dir;
	}
	
	/**
	 * "/a/b.tar.gz" gives "b.tar", since only the last dot is removed; a name without a dot is
	 * returned whole.
	 */
	public static String getName(String s) { // Get the file name without extension from a full path
		if (s == null) return null;
		String fn = getNameExt(s);
		int i = fn.lastIndexOf('.');
		if (i >= 0) return fn.substring(0,i);
		
		return fn;
	}
	
	/**
	 * "/a/b.tar.gz" gives "gz" and "b." gives an empty string; null means there is no dot.
	 */
	public static String getExt(String s) { // Get the file extension from a full path
		if (s == null) return null;
		String fn = getNameExt(s);
		int i = fn.lastIndexOf('.');
		if (i >= 0) return fn.substring(i + 1); // Remove the .
		
		return null;
	}
		
	public static String getNameExt(String s) { // Get the file name with extension from a full path
		if (s == null) return null;
		int i = s.lastIndexOf(File.separatorChar);
		if (i >= 0) return s.substring(i + 1);
		
		return s;
	}
	
	/**
	 * Keeps the trailing separator: "/a/b/c.txt" gives "/a/b/"; null when the path has no
	 * separator.
	 */
	public static String getDir(String d) { // Get the directory part of a full path
		if (d == null) return null;
		int i = d.lastIndexOf(File.separatorChar);
		if (i >= 0) return d.substring(0,i + 1);
		
		return null;
	}
	
	/**
	 * The search starts at length-2 to skip the trailing separator kept by getDir. "/a/b/c/" gives
	 * "c/", while "/a/b/c" gives "b/" because getDir first drops the "c".
	 */
	public static String getLastDir(String d) { // Get the last directory part from a directory path
		String od = getDir(d);
		if (CsFormat.isEmpty(od)) return null;
		
		int i = od.lastIndexOf(File.separatorChar,od.length() - 2);
		return od.substring(i + 1,od.length());
	}
	
	/**
	 * "/a/b/c/" gives "/a/b/"; as in getLastDir, a final part without a trailing separator is
	 * dropped first by getDir.
	 */
	public static String removeLastDir(String d) { // Removes the last directory part from a directory path
		String od = getDir(d);
		if (CsFormat.isEmpty(od)) return null;
		
		int i = od.lastIndexOf(File.separatorChar,od.length() - 2);
		return od.substring(0,i + 1);
	}
	
	/**
	 * Walks from the end, one segment per pass. For "/a/b/c" the passes yield "c", "b", then "a"
	 * (found at index 0, which ends the loop), giving [a, b, c] with firstToLast or [c, b, a]
	 * without. Empty segments are skipped.
	 */
	public static List<String> getDirList(String d, boolean firstToLast) { // Create a list of directory names from a directory path (returns null if d is null or empty)
		if (!(d != null && d.length() != 0)) return null;
		
		List<String> l = new ArrayList<String>();
		String ld;
		
		while (true) {
			int i = d.lastIndexOf(File.separatorChar,d.length() - 2);
			ld = noDirEndingSeparator(d.substring(i + 1,d.length()));
			if (!CsFormat.isEmpty(ld)) {
				if (firstToLast) l.add(0,ld); else l.add(ld);
			};
			if (i <= 0) break;
			d = d.substring(0,i);
		};
		return l;
	}
	
	
	public static String ensureDirEndingSeparator(String d) { // Ensure a directory string ends with the separator
		if (d == null) return "";
		int i = d.lastIndexOf(File.separatorChar);
		if (i != d.length() - 1) return d + File.separatorChar; else return d;
	}
	
	/**
	 * Only one trailing separator is removed.
	 */
	public static String noDirEndingSeparator(String d) { // Remove the last separator if any
		if (d == null) return "";
		int i = d.lastIndexOf(File.separatorChar);
		if (i >= 0 && i == d.length() - 1) return d.substring(0,d.length() - 1); else return d;
	}
	
	public static String curDir() {
		return System.getProperty("user.dir") + File.separator;
	}
	
	public static String userHomeDir() {
		return System.getProperty("user.home") + File.separator;
	}
	
	public static String tempDir() {
		return System.getProperty("java.io.tmpdir") + File.separator;
	}
	
	/**
	 * Adds the lengths of all regular files under f to sizeSoFar; directories themselves add
	 * nothing, so callers start with 0.
	 */
	public static long calcSize(File f, long sizeSoFar) {
		if (f.isDirectory()) {
			String[] files = f.list();
			long tot=sizeSoFar;
			if (files == null) return tot;
			for (String fa : files) {
				File ff = new File(ensureDirEndingSeparator(f.getAbsolutePath()) + fa);
				tot = calcSize(ff,tot);
			}
			return tot;
		} else {
			return f.length() + sizeSoFar;
		}
	}
	
	/**
	 * Appends every existing regular file under f to the caller's list; the result is the list's
	 * total size, which counts entries already there.
	 */
	public static int listFiles(File f, List<File> files) {
		if (f == null) return 0;
		if (f.isDirectory()) {
			String[] fa = f.list();
			if (fa == null) return files.size();
			for (String fs : fa) {
				File ff = new File(ensureDirEndingSeparator(f.getAbsolutePath()) + fs);
				listFiles(ff,files);
			}
		} else {
			if (f.exists()) files.add(f);
		}
		return files.size();
	}
	
	public static boolean exists(String fN) {
		File f = new File(fN);
		return f.exists();
	}
	
	public static boolean rename(String origF, String newF) {
		File oF = new File(origF);
		if (!oF.exists()) return false;

		File nF = new File(newF);
		
		try {
			if (!oF.renameTo(nF)) return false;
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}

	/**
	 * -1 when the path does not exist.
	 */
	public static int deleteAll(String fN) {
		File f = new File(fN);
		if (!f.exists()) return -1;
		
		return deleteAll(f);
	}
	
	/**
	 * Children are deleted depth-first before f, since File.delete cannot remove a non-empty
	 * directory; the result counts successful deletes including f, so a folder with two files
	 * gives 3.
	 */
	public static int deleteAll(File f) {
		if (f == null) return -1;
		
		int c = 0;
		if (f.isDirectory()) {
			String[] fa = f.list();
			if (fa == null) fa = new String[0];
		
			for (String fs : fa) {
				File ff = new File(ensureDirEndingSeparator(f.getAbsolutePath()) + fs);
				if (ff.isDirectory()) {
					c += deleteAll(ff);
				} else {
					if (ff.delete()) c++;
				}
			}
		}
		
		if (f.delete()) c++;
		
		return c;
	}

	/**
	 * Recreates the directory layout under dest and copies each file's bytes in 1 KB chunks; a
	 * failure to open, read or write a file returns false for that file and for every folder
	 * above it, while the other files are still copied.
	 */
	public static boolean copyFolder(File src, File dest) {
		boolean ok = true;
		if (src.isDirectory()) {
	    	if (!dest.exists()) dest.mkdir();
	    	
	    	String files[] = src.list();
	    	
	    	for (String file : files) {
	    	   //construct the src and dest file structure
	    	   File srcFile = new File(src, file);
	    	   File destFile = new File(dest, file);
	    	   //recursive copy
	    	   if (!copyFolder(srcFile,destFile)) ok = false;
	    	}

	    } else {
			try (InputStream in = new FileInputStream(src);
			    OutputStream out = new FileOutputStream(dest)) {
	        
			    byte[] buffer = new byte[1024];
		        int length;
		        while ((length = in.read(buffer)) > 0) out.write(buffer, 0, length);
			} catch (Exception e) {
				return false;
			}
	    } 	
	    return ok;
	}

	/**
	 * Goes through the class loader, so path is resolved from the classpath root. Lines are joined
	 * with no separator, and a missing resource or read error gives null.
	 */
	public static String readTextFromJar(Class<?> clazz, String path) {
		InputStream is=null;
		BufferedReader br=null;
		StringBuilder sb = new StringBuilder();
		
		try
		{
		    is = clazz.getClassLoader().getResourceAsStream(path);
		    
		    br = new BufferedReader(new InputStreamReader(is));
		    
			String line;
			while((line = br.readLine()) != null) {
			   sb.append(line);
			}
		}
		catch(Exception e)
		{
			return null;
		} finally {
			try {if (br != null) br.close();
				if (is != null) is.close();
			} catch (Exception e1) {}
		}	

		return sb.toString();

	}
		
	/**
	 * With stripLFs false, every line, the last included, is followed by "\n", so CRLF endings
	 * come back as "\n"; with true, lines are joined directly. Bytes are decoded with the platform
	 * default charset.
	 */
	public static String readTextFromFile(File f, boolean stripLFs) {
		if (!f.canRead()) return null;
		
		FileInputStream fs=null;
		BufferedReader br=null;

		StringBuilder sb = new StringBuilder();
		
		try {
			fs = new FileInputStream(f);
			
			br = new BufferedReader(new InputStreamReader(fs));
			
			String line;
			while((line = br.readLine()) != null) {
			   sb.append(line);
			   if (!stripLFs) sb.append("\n");
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {if (br != null) br.close();
				if (fs != null) fs.close();
			} catch (Exception e1) {}
		}

		return sb.toString();
	}

	/**
	 * Lines come back without terminators; null when the file is unreadable or a read fails.
	 */
	public static List<String> readTextFromFile(File f) {
		if (!f.canRead()) return null;

		FileInputStream fs=null;
		BufferedReader br=null;

		List<String> lines = new ArrayList<String>();
		try {
			fs = new FileInputStream(f);
			
			br = new BufferedReader(new InputStreamReader(fs));
			
			String line;
			while((line = br.readLine()) != null) {
			   lines.add(line);
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {if (br != null) br.close();
				if (fs != null) fs.close();
			} catch (Exception e1) {}
		}
		
		return lines;
	}

	/**
	 * Same result as readTextFromFile(f, false).
	 */
	public static String readStringFromFile(File f) {
		if (!f.canRead()) return null;
		
		FileInputStream fs=null;
		BufferedReader br=null;

		StringBuilder sb = new StringBuilder();
		
		try {
			fs = new FileInputStream(f);
			
			br = new BufferedReader(new InputStreamReader(fs));
			
			String line;
			while((line = br.readLine()) != null) {
			   sb.append(line).append("\n");
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {if (br != null) br.close();
				if (fs != null) fs.close();
			} catch (Exception e1) {}
		}

		return sb.toString();
	}

	/**
	 * An existing read-only file is refused before opening; append false truncates, and a missing
	 * file is created.
	 */
	public static boolean writeStringToFile(File f, String s, boolean append) {
		if (f.exists() && !f.canWrite()) return false;

		BufferedWriter bw=null;
		try {
		    bw = new BufferedWriter(new FileWriter(f,append));
		    
		    bw.write(s);
		} catch (Exception e) {
			return false;
		} finally {
			try {if (bw != null) bw.close();} catch (Exception e1) {}
		}
		
		return true;
	}
	
	/**
	 * Each line is followed by the platform line separator, the last one included.
	 */
	public static boolean writeTextToFile(File f, List<String> lines, boolean append) {
		if (f.exists() && !f.canWrite()) return false;

		BufferedWriter bw=null;
		try {
		    bw = new BufferedWriter(new FileWriter(f,append));
		    
		    for (String line : lines) {
			    bw.write(line);
			    bw.newLine();
		    }
		} catch (Exception e) {
			return false;
		} finally {
			try {if (bw != null) bw.close();} catch (Exception e1) {}
		}
		
		return true;
	}

}
