/*
 * Enumerates the kinds of entity a change can touch, each paired with a fixed display label that
 * getStringValue returns exactly as the constructor received it.
 */
package com.renlavex.synergy.pojo.change;

public enum ChangedEntity {
	DATA_TYPE("Data t ype"),
	PICKLIST("Picklist"),
	ELN_TEMPLATE("ENB template"),
	USER_GROUP("User group"),
	CUSTOM_REPORT("Custom report"),
	HOME_PAGE_LAYOUT("Home page layout"),
	VELOX_DASHBOARD("Velox dashboard"),
	PREDEFINED_ELN_FIELD("Predefined ENB field"),
	ENB_DATA_TYPE("ENB data type")
	;

	private String stringValue;

	public String getStringValue() {
		return stringValue;
	}

	ChangedEntity(String stringValue) {
		this.stringValue = stringValue;
	}
}
