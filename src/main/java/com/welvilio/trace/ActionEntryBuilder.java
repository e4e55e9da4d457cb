/*
 * Collects entry fields through chained setters that each return this, then build hands itself to
 * the ActionEntry constructor, which copies the package-visible fields.
 */
package com.welvilio.trace;

class ActionEntryBuilder {
	String name;
	String detail;
	String tag;
	String parent;
	long duration;
	
	public ActionEntryBuilder() {
		
	}
	
	public ActionEntryBuilder setName(String name) {
		this.name = name;
		return this;
	}
	
	public ActionEntryBuilder setDetail(String detail) {
		this.detail = detail;
		return this;
	}
	
	public ActionEntryBuilder setTag(String tag) {
		this.tag = tag;
		return this;
	}
	
	public ActionEntryBuilder setParent(String parent) {
		this.parent = parent;
		return this;
	}
	
	public ActionEntryBuilder setDuration(long duration) {
		this.duration = duration;
		return this;
	}
	
	
	/**
	 * An unset detail, tag or parent is left out of toString, and an unset duration prints as (0).
	 */
	public ActionEntry build() {
		return new ActionEntry(this);
	}
	
}
