package com.renlavex.devplugins.tools.maintoolbar.export.hierarchy;

/**
 * The "# connect:" setting of the draw.io CSV import: each row's refs column holds the ids of the
 * rows it links to, and every link is drawn as a curved arrow.
 */
public class RelationshipSettings {
    private String from = "refs";
    private String to = "id";
    private String style = "curved=1;endArrow=blockThin;endFill=1;";

    @Override
    public String toString() {
        return "{\"from\":\"" + from + "\",\"to\":\"" + to + "\",\"style\":\"" + style + "\"}";
    }
}
