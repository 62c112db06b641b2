/*
 * Holds per-thread request data: a request id, the parent's name, pid and task id, a label and a
 * sequence number. The context lives in an inheritable thread-local, so threads created by a
 * thread that already has one start with the same object. current() lazily creates an empty
 * context, start() fills that same object and assigns a sequence number, and clear() detaches it
 * from the thread. On pooled threads, call clear() when a request ends, or the next request on
 * that thread sees the old values until start() overwrites them; start() never resets the label.
 */
package com.wellaza.jbsf;

import java.util.concurrent.atomic.AtomicLong;

public class JbsfRequestContext {

	/**
	 * InheritableThreadLocal's default childValue hands a child thread the parent's object itself,
	 * not a copy, so changes made through either thread are seen by both.
	 */
	private static final ThreadLocal<JbsfRequestContext> CURRENT = new InheritableThreadLocal<JbsfRequestContext>();

	private String requestId;
	private ParentContext parentContext;
	private String label;
	// -1 until a sequence number is assigned
	private long sequenceNumber = -1;
	/* default-scope */ static final AtomicLong SEQUENCE_COUNTER = new AtomicLong(0);

	/**
	 * Every argument is checked before any field is assigned, so a null argument leaves the
	 * previous request id and parent context in place.
	 */
	private void init(String requestId, String parentName, String parentPid, String parentTaskId) {
		if (requestId == null || parentName == null || parentPid == null || parentTaskId == null) {
			throw new IllegalArgumentException("One of the logging parameters is null.");
		}
		this.requestId = requestId;
		this.setParentContext(new ParentContext(parentName, parentPid, parentTaskId));
	}

	private JbsfRequestContext() {
	}

	/**
	 * @return the {@link JbsfRequestContext} for the current execution thread. If none is yet associated with the current execution thread, a new
	 *         one is created
	 */
	public static JbsfRequestContext current() {
		JbsfRequestContext retval = CURRENT.get();

		if (retval == null) {
			retval = new JbsfRequestContext();
			CURRENT.set(retval);
		}

		return retval;
	}

	public static JbsfRequestContext start(String requestId, String parentName, String parentPid, String parentTaskId) {
		return JbsfRequestContext.start(requestId, parentName, parentPid, parentTaskId, -1);
	}

	/**
	 * A negative sequenceNumber draws the next value from the shared counter, so the first
	 * automatic number is 1. Passing 7 keeps 7 and leaves the counter untouched.
	 */
	public static JbsfRequestContext start(String requestId, String parentName, String parentPid, String parentTaskId, long sequenceNumber) {
		JbsfRequestContext retval = current();
		retval.init(requestId, parentName, parentPid, parentTaskId);
		CURRENT.set(retval);
		retval.sequenceNumber = sequenceNumber >= 0 ? sequenceNumber : SEQUENCE_COUNTER.incrementAndGet();
		return retval;
	}

	/**
	 * This removes only the calling thread's binding; child threads that inherited the object keep
	 * their reference to it.
	 */
	public static void clear() {
		CURRENT.remove();
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public ParentContext getParentContext() {
		return parentContext;
	}

	public void setParentContext(ParentContext parentContext) {
		this.parentContext = parentContext;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public static class ParentContext {
		private String name;
		private String pid;
		private String taskid;

		public ParentContext(String name, String pid, String taskid) {
			this.setName(name);
			this.setPid(pid);
			this.setTaskid(taskid);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public String getTaskid() {
			return taskid;
		}

		public void setTaskid(String taskid) {
			this.taskid = taskid;
		}
	}
}
