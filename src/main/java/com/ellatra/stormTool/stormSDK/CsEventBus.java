/*
 * Provides one process-wide publish/subscribe bus keyed by event name. Callers register plain
 * sinks and UI sinks per name, then post events; post only queues an event, and a daemon pump
 * thread, started when the enum constant is created, takes events off the queue and runs execute.
 * execute calls plain sinks and the event's own handler directly on the pump thread, and hands
 * each UI sink to the Swing event thread through invokeLater. The two sink maps are read by the
 * pump thread while callers change them through register and unregister, so the maps and their
 * lists are concurrent collections.
 */
package com.ellatra.stormTool.stormSDK;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public enum CsEventBus {
	INSTANCE;
	
	private Map<String, List<IsEventSink>> eventMap = new ConcurrentHashMap<String, List<IsEventSink>>();
	private Map<String, List<IsEventUISink>> eventUIMap = new ConcurrentHashMap<String, List<IsEventUISink>>();
	/**
	 * Bounded to 1000 pending events; put blocks the posting thread while the queue is full, until
	 * the pump drains it.
	 */
	private BlockingQueue<IsEvent> events = new ArrayBlockingQueue<IsEvent>(EVENTQUEUE_MAX);
	private CzsEventPump eventPump = new CzsEventPump();
	private static final int EVENTQUEUE_MAX = 1000;
	
	/**
	 * eventPump is already built here because field initializers run before the constructor body.
	 */
	CsEventBus() {
		eventPump.start();
	}
	
	/**
	 * The pump ends either on its interrupted() check or on the InterruptedException from poll;
	 * nothing restarts it, so events posted afterwards stay queued and are never executed.
	 */
	public void close() {
		if (eventPump != null && eventPump.isAlive()) eventPump.interrupt();
	}
	
	/**
	 * The list for a name is created on first use; a sink already in it (by equals) is not added
	 * twice, and true is returned in both cases.
	 */
	public boolean register(String eventName, IsEventSink sink) {
		try {
			if (eventMap.get(eventName) == null) {
				eventMap.putIfAbsent(eventName, new CopyOnWriteArrayList<IsEventSink>());
			}
			List<IsEventSink> l = eventMap.get(eventName);
			if (l.indexOf(sink) < 0) l.add(sink);
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns false when the name was never registered or the sink is not in its list.
	 */
	public boolean unregister(String eventName, IsEventSink sink) {
		try {
			if (eventMap.get(eventName) == null) {
				return false;
			}
			List<IsEventSink> l = eventMap.get(eventName);
			if (l.indexOf(sink) < 0) return false;
			l.remove(sink);
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same rules as register, kept in a separate map whose sinks are run on the Swing event
	 * thread.
	 */
	public boolean registerUI(String eventName, IsEventUISink sink) {
		try {
			if (eventUIMap.get(eventName) == null) {
				eventUIMap.putIfAbsent(eventName, new CopyOnWriteArrayList<IsEventUISink>());
			}
			List<IsEventUISink> l = eventUIMap.get(eventName);
			if (l.indexOf(sink) < 0) l.add(sink);
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean unregisterUI(String eventName, IsEventUISink sink) {
		try {
			if (eventUIMap.get(eventName) == null) {
				return false;
			}
			List<IsEventUISink> l = eventUIMap.get(eventName);
			if (l.indexOf(sink) < 0) return false;
			l.remove(sink);
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public int post(String name, Object data) {
		return post(makeEvent(name,data));
	}

	public int post(String name, Object data, IsEventSink handler) {
		return post(makeEvent(name,data,handler));
	}

	/**
	 * The event is queued only if its name has at least one plain or UI sink, or it carries its
	 * own handler; otherwise it is silently dropped. The result is the number of plain sinks when
	 * posted, not how many ran; for example two plain sinks and one UI sink queue the event and
	 * return 2. A null event or any exception gives -1.
	 */
	public int post(IsEvent event) {
		if (event == null) return -1;
		
		try {
			List<IsEventSink> esl = eventMap.get(event.getName());
			List<IsEventUISink> esuil = eventUIMap.get(event.getName());
			if ((esl != null && esl.size() > 0) ||
					(esuil != null && esuil.size() > 0) ||
					event.getHandler() != null) {
				events.put(event);
			}
			return esl == null ? 0 : esl.size();
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Delivery order is plain sinks in registration order, then the event's handler, then UI sinks
	 * scheduled; c counts calls made or scheduled, and an exception from a sink stops the
	 * remaining deliveries and returns the count so far.
	 */
	private int execute(IsEvent event) {
		int c = 0;
		
		try { 
			List<IsEventSink> esl = eventMap.get(event.getName());
			if (esl != null) {
				for (IsEventSink es : esl) {
					es.handleEvent(event);
					c++;
				}
			}
			
			if (event.getHandler() != null) {
				event.getHandler().handleEvent(event);
				c++;
			}
			
			List<IsEventUISink> esuil = eventUIMap.get(event.getName());
			if (esuil != null) {
				for (IsEventUISink euis : esuil) {
					// UI sinks run later on the Swing thread, so they may run after the pump has
					// moved on to later events.
					SwingUtilities.invokeLater(new _RunEventUI(euis, event));
					c++;
				}
			}
		} catch (Exception e) {
		
		}
		
		return c;
	}
	
	public IsEvent makeEvent(String name, Object data) {
		return new CzsEvent(name, data, null);
	}
	
	public IsEvent makeEvent(String name, Object data, IsEventSink handler) {
		return new CzsEvent(name, data, handler);
	}
	
	/**
	 * Each event gets a fresh random UUID as its id; name, data and handler are fixed, while the
	 * properties object is created empty and can be filled by sinks.
	 */
	private class CzsEvent implements IsEvent {
		private final String id;
		private final String name;
		private final Object data;
		private final CsProperties props;
		private final IsEventSink handler;
		
		private CzsEvent(String name, Object data, IsEventSink handler) {
			this.id= UUID.randomUUID().toString();
			this.name = name; this.data = data; this.handler = handler; 
			this.props = new CsProperties();
		}
		
		public String getID() {
			return id;
		}

		public String getName() {
			return name;
		}

		public CsProperties getProperties() {
			return props;
		}

		public Object getData() {
			return data;
		}
		
		public IsEventSink getHandler() {
			return handler;
		}
	}
	
	/**
	 * Daemon, so this thread does not keep the JVM alive.
	 */
	private class CzsEventPump extends Thread {
		public CzsEventPump() {
			setDaemon(true);
			setName("EventBus.Pump");
		}
		
		public void run() {
			while (!interrupted()) {
				try {
					// The 500 ms timeout lets the loop recheck the interrupted flag even when no
					// events arrive.
					IsEvent e = events.poll(500, TimeUnit.MILLISECONDS);
					if (e != null) execute(e);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}
	
	/**
	 * Binds one UI sink to one event so the pair can be run later by invokeLater.
	 */
	private class _RunEventUI implements Runnable {
		private final IsEventUISink  sink;
		private final IsEvent event;
		
		public _RunEventUI(IsEventUISink sink, IsEvent event) {
			this.sink = sink;
			this.event = event;
		}
		
		public void run() {
			sink.handleEventUI(event);
		}
	}
}
