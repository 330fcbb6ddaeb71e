/*
 * Unchecked exception that carries a trace key alongside its message and optional cause, so
 * whoever catches it can read the key back with getTraceKey.
 */
package com.valtevex.common.server;

public class TrackedRuntimeException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	private final String traceKey;
	
	public String getTraceKey() {
		return this.traceKey;
	}
	
	public TrackedRuntimeException(String msg, String traceKey) {
		super(msg);
		this.traceKey = traceKey;
	}
	
	public TrackedRuntimeException(String msg, String traceKey, Throwable t) {
		super(msg, t);
		this.traceKey = traceKey;
	}
	
}
