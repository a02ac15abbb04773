// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

import java.io.Serializable;

/**
 * The older field definition: a bean with public fields. dataFieldType is the numeric type code
 * (0 boolean, 1 double, 2 enum, 3 long, 4 integer, 5 short, 6 string, 7 date, 8 file, 9 action,
 * 10 selection, 11 parent link, 12 identifier, 13 pick list, 14 link).
 */
public abstract class DataFieldDefinition implements Serializable {
    public final short dataFieldType;
    public String dataFieldName;
    public String dataTypeName;
    public String displayName;
    public String description;
    public String defaultValue;
    public boolean editable = true;
    public boolean required;
    public boolean visible = true;
    public String formName;
    public int formColumn;
    public int formColumnSpan;
    public int order;
    public String tag;
    public boolean systemDefined;

    protected DataFieldDefinition(short dataFieldType) {
        this.dataFieldType = dataFieldType;
    }

    public boolean isSystemDefined() {
        return systemDefined;
    }
}
