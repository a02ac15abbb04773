// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

import java.io.Serializable;

/** The summary of a notebook field set (a named group of predefined fields). */
public class EnbFieldSetInfo implements Serializable {
    private final long fieldSetId;
    private final String fieldSetName;
    private final String fieldSetDisplayName;
    private final String description;
    private final String fieldSetCategory;
    private final String enbDataTypeName;
    protected Boolean elnAdminOnly;

    public EnbFieldSetInfo(long fieldSetId, String fieldSetName, String fieldSetDisplayName, String description,
            String fieldSetCategory, String enbDataTypeName, Boolean elnAdminOnly) {
        this.fieldSetId = fieldSetId;
        this.fieldSetName = fieldSetName;
        this.fieldSetDisplayName = fieldSetDisplayName;
        this.description = description;
        this.fieldSetCategory = fieldSetCategory;
        this.enbDataTypeName = enbDataTypeName;
        this.elnAdminOnly = elnAdminOnly;
    }

    public long getFieldSetId() {
        return fieldSetId;
    }

    public String getFieldSetName() {
        return fieldSetName;
    }

    public String getFieldSetDisplayName() {
        return fieldSetDisplayName;
    }

    public String getDescription() {
        return description;
    }

    public String getFieldSetCategory() {
        return fieldSetCategory;
    }

    public String getEnbDataTypeName() {
        return enbDataTypeName;
    }

    public Boolean getIsElnAdminOnly() {
        return elnAdminOnly;
    }

    /** How a list dialog shows the field set: its display name. */
    @Override
    public String toString() {
        return fieldSetDisplayName;
    }
}
