/*
 * Enumerates the three kinds of change, each carrying a display label returned by getStringValue.
 */
package com.renlavex.synergy.pojo.change;

public enum ChangeType {
	NEW("New"),
	DELETED("Deleted"),
	CHANGED("Changed"),
	;

	private String stringValue;

	public String getStringValue() {
		return stringValue;
	}

	ChangeType(String stringValue) {
		this.stringValue = stringValue;
	}
}
