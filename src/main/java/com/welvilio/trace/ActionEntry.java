/*
 * Stores one traced action, with its fields copied from a builder, and renders it as text through
 * toString.
 */
package com.welvilio.trace;

final class ActionEntry {

	private String name;
	private String detail;
	private String tag;
	private String parent;
	private long duration;
	
	ActionEntry(ActionEntryBuilder builder) {
		name = builder.name;
		detail = builder.detail;
		tag = builder.tag;
		parent = builder.parent;
		duration = builder.duration;
	}

	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(name);
		// Example: name onClicked, parent Touch on Button, detail 0x7f, tag t and duration 5 give
		// onClicked(Touch on Button,0x7f#t)(5); with no parent, the wrapping parentheses and comma
		// are left out.
		boolean isWrapped = false;
		if (parent != null) {
			isWrapped = true;
			buf.append("(").append(parent).append(",");
		}

		if (detail != null) {
			buf.append(detail);
		}
		if (tag != null) {
			buf.append("#").append(tag);
		}

		if (isWrapped) {
			buf.append(")");
		}
		buf.append("(").append(duration).append(")");

		return buf.toString();
	}
}
