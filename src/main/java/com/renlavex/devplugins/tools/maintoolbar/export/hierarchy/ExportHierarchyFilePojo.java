/*
 * Builds the text of a draw.io CSV import: a block of "#" configuration lines, then the CSV header
 * from DataTypePojo and one row per node, with every line ending in CRLF. The label and style
 * templates use %column% placeholders that draw.io fills from each row's step, shape, fill and
 * stroke columns. ignore names the columns that are not kept as shape data, and the result is
 * returned as UTF-8 bytes for the client download.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.hierarchy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ExportHierarchyFilePojo {
    private String label = "%step%";
    private String style = "shape=%shape%;fillColor=%fill%;strokeColor=%stroke%;fontColor=#FFFFFF;gradientColor=#C4CEDD;gradientDirection=north;shadow=0;rounded=1;";
    private String namespace = "csvimport-";
    private RelationshipSettings relationshipSettings = new RelationshipSettings();
    private String width = "auto";
    private String height = "auto";
    private Integer padding = 15;
    private String ignore = "id,shape,fill,stroke,refs";
    private Integer nodespacing = 40;
    private Integer levelspacing = 100;
    private Integer edgespacing = 40;
    private String layout = "horizontalflow";

    /**
     * Rows are written in the order of this list; the caller builds it from the values of a
     * HashMap.
     */
    List<DataTypePojo> relationships;

    public ExportHierarchyFilePojo(List<DataTypePojo> relationships) {
        this.relationships = relationships;
    }

    public byte[] generateFileBytes() throws IOException {

        final String fileContents = getFileContentsAsString();

        // Encoded as UTF-8, so non-ASCII names do not depend
        // on the server's setting.
        return fileContents.getBytes(StandardCharsets.UTF_8);
    }

    private String getFileContentsAsString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("## Configurations are found below prefixed with the # symbol").append("\r\n");
        sb.append("# label: ").append(label).append("\r\n");
        sb.append("# style: ").append(style).append("\r\n");
        sb.append("# namespace:").append(namespace).append("\r\n");
        // The connect setting is whatever RelationshipSettings.toString returns.
        sb.append("# connect: ").append(relationshipSettings).append("\r\n");
        sb.append("# width: ").append(width).append("\r\n");
        sb.append("# height: ").append(height).append("\r\n");
        sb.append("# padding: ").append(padding).append("\r\n");
        sb.append("# ignore: ").append(ignore).append("\r\n");
        sb.append("# nodespacing: ").append(nodespacing).append("\r\n");
        sb.append("# levelspacing: ").append(levelspacing).append("\r\n");
        sb.append("# edgespacing: ").append(edgespacing).append("\r\n");
        sb.append("# layout: ").append(layout).append("\r\n");
        sb.append("## CSV starts under this line").append("\r\n");
        sb.append(DataTypePojo.INITIAL_CSV_LINE).append("\r\n");

        // Each node produces exactly one row below the header line, built by buildRelationships.
        for (DataTypePojo dataTypePojo : relationships) {
            sb.append(dataTypePojo.buildRelationships());
            sb.append("\r\n");
        }

        return sb.toString();
    }
}
