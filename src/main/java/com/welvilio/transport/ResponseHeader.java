/*
 * Holds two ints and a message with getters only. The full constructor turns a null message into
 * an empty string, while the no-arg constructor leaves message null.
 */
package com.welvilio.transport;

public final class ResponseHeader {

	private int code;
	private int count;
	private String message;
	
	public ResponseHeader() {
		
	}
	
	public ResponseHeader(int code, int count, String message) {
		this.code = code;
		this.count = count;
		this.message = "";
		
		if (message != null) {
			this.message = message;
		}
	}
	
	public final int getCode() {
		return code;
	}
	
	public final int getCount() {
		return count;
	}
	
	public final String getMessage() {
		return message;
	}
}
