/*
 * Shared constants for the dev-tool plugins: group names, the resource folder path, and icon paths
 * built from that folder.
 */
package com.renlavex.devplugins.staticstrings;

public interface DevToolsStaticStrings {

	String GROUP_SAPIO_ADMIN = "Sapio Admin";
	String GROUP_SAPIO_ADMIN_CUSTOM = "Sapio Admin (Custom)";

	/**
	 * Holds the two group constants above, in this order.
	 */
	String[] GROUP_ARRAY = {GROUP_SAPIO_ADMIN, GROUP_SAPIO_ADMIN_CUSTOM};

	String RESOURCES_PATH = "com/renlavex/devplugins/resources/";

	String DEV_TOOLS_INTERNAL_ICON_PATH = RESOURCES_PATH + "hematology_config_24.gif";
    String DEV_TOOLS_ICON_PATH = RESOURCES_PATH + "toolkit_24.gif";

}
