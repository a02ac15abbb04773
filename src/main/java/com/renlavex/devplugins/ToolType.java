/*
 * Declares five constants, whose ordinals run from zero to four in declaration order.
 */
package com.renlavex.devplugins;

public enum ToolType {

	MAIN_TOOLBAR,
	MAIN_TOOLBAR_FOR_INTERNAL_USERS,
	ELN_EXPERIMENT_TOOLBAR, 
	ELN_ENTRY_TOOLBAR,
	DATARECORD_TOOLBAR;
}
