/*
 * Holds one data type as a node of the exported diagram: its name, id, fill and stroke colours,
 * shape and child nodes. buildRelationships turns a node into one CSV row whose columns follow
 * INITIAL_CSV_LINE, with the type name in the step column and the ids of its children in refs.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.hierarchy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataTypePojo {
    public static final String INITIAL_CSV_LINE = "id,step,fill,stroke,shape,refs";

    private String dataTypeName = "";
    private Long id;
    private String fill = "#263d5f";
    private String stroke = "#ffffff";
    private List<DataTypePojo> children = new ArrayList<>();
    private String shape = "rounded rectangle";

    public void addChild(DataTypePojo child) {
        this.children.add(child);
    }

    /**
     * Example: id 5, name Sample and children with ids 7 and 9 give
     * 5,Sample,#263d5f,#ffffff,rounded rectangle,"7,9"; with no children the row ends in a comma
     * and refs is empty.
     */
    public String buildRelationships() {
        final StringBuilder sb = new StringBuilder();
        sb.append(id).append(",")
                .append(dataTypeName).append(",")
                .append(fill).append(",")
                .append(stroke).append(",")
                .append(shape).append(",");

        if (!children.isEmpty()) {
            StringBuilder childSb = new StringBuilder();

            // Quoting the id list keeps its commas inside the single refs column; the closing
            // quote is added after the last child instead of a comma.
            childSb.append("\"");

            Iterator<DataTypePojo> childIterator = children.iterator();

            while (childIterator.hasNext()) {
                DataTypePojo child = childIterator.next();
                childSb.append(child.id);

                if (childIterator.hasNext()) {
                    childSb.append(",");
                } else {
                    childSb.append("\"");
                }
            }
            sb.append(childSb.toString());
        }

        return sb.toString();
    }

    public void addChildren(List<DataTypePojo> children) {
        this.children.addAll(children);
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
