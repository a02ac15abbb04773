// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

import com.renlavex.api.datafielddefinition.FontSize;
import com.renlavex.api.datafielddefinition.TextDecoration;
import com.renlavex.api.datatype.fielddefinition.VeloxActionFieldDefinition.VeloxActionFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition.VeloxBooleanFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition.VeloxDateFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition.VeloxDoubleFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition.VeloxIntegerFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition.VeloxLongFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxPickListFieldDefinition.VeloxPickListFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition.VeloxSelectionFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxShortFieldDefinition.VeloxShortFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition.VeloxStringFieldDefinitionBuilder;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A data field of a data type: its name, type and attributes. T is the type of the field's values
 * (and of its default value). The natural order is by data field name, then data type name.
 */
public abstract class VeloxFieldDefinition<T> implements Serializable, Comparable<VeloxFieldDefinition<?>> {
    private static final long serialVersionUID = 1L;
    private static final Comparator<String> NAME_ORDER = Comparator.nullsFirst(Comparator.naturalOrder());

    /** The kinds of data fields, with the host's numeric type codes. */
    public enum FieldType {
        BOOLEAN(0, "Boolean"),
        DOUBLE(1, "Double"),
        ENUM(2, "Enum"),
        LONG(3, "Long"),
        INTEGER(4, "Integer"),
        SHORT(5, "Short"),
        STRING(6, "String"),
        DATE(7, "Date"),
        ACTION(9, "Action"),
        SELECTION(10, "Selection"),
        PARENTLINK(11, "Parent Link"),
        IDENTIFIER(12, "Identifier"),
        PICKLIST(13, "Pick List"),
        LINK(14, "Link"),
        MULTIPARENTLINK(15, "Multi Parent Link"),
        CHILDLINK(16, "Child Link"),
        AUTO_ACCESSION(17, "Accession"),
        DATE_RANGE(18, "Date Range"),
        SIDE_LINK(19, "Side Link");

        private final int index;
        private final String displayName;

        FieldType(int index, String displayName) {
            this.index = index;
            this.displayName = displayName;
        }

        public int getIndex() {
            return index;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final FieldType dataFieldType;
    private String dataTypeName;
    private String dataFieldName;
    private String displayName;
    private String description;
    private String columnName;
    private T defaultValue;
    private boolean required;
    private boolean editable = true;
    private boolean visible = true;
    private boolean identifier;
    private Integer identifierOrder;
    private SortDirection sortDirection = SortDirection.None;
    private Integer sortOrder;
    private String tag = "";
    private boolean approveEdit;
    private boolean workflowOnlyEditing;
    private boolean restricted;
    private boolean removable = true;
    private boolean auditLogged;
    private FontSize fontSize = FontSize.Medium;
    private boolean boldFont;
    private boolean italicFont;
    private TextDecoration textDecoration = TextDecoration.None;
    private boolean keyField;
    private Integer keyFieldOrder;
    private boolean systemField;
    private int defaultTableColumnWidth;
    private boolean active = true;
    private boolean forPluginUseOnly;
    private boolean uniqueValue;

    protected VeloxFieldDefinition(FieldType dataFieldType) {
        this.dataFieldType = dataFieldType;
    }

    /**
     * Turns a value given for this field (its own type, a number of another width, or text) into
     * the field's value type. Null stays null.
     */
    protected abstract T toFieldValue(Object value);

    // Generic factories: the type argument may be given (or the result cast) by the caller.

    @SuppressWarnings("unchecked")
    public static <B extends VeloxStringFieldDefinitionBuilder> B stringFieldBuilder() {
        return (B) VeloxStringFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxBooleanFieldDefinitionBuilder> B booleanFieldBuilder() {
        return (B) VeloxBooleanFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxSelectionFieldDefinitionBuilder> B selectionFieldBuilder() {
        return (B) VeloxSelectionFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxPickListFieldDefinitionBuilder> B pickListFieldBuilder() {
        return (B) VeloxPickListFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxDateFieldDefinitionBuilder> B dateFieldBuilder() {
        return (B) VeloxDateFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxLongFieldDefinitionBuilder> B longFieldBuilder() {
        return (B) VeloxLongFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxIntegerFieldDefinitionBuilder> B integerFieldBuilder() {
        return (B) VeloxIntegerFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxShortFieldDefinitionBuilder> B shortFieldBuilder() {
        return (B) VeloxShortFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxDoubleFieldDefinitionBuilder> B doubleFieldBuilder() {
        return (B) VeloxDoubleFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxActionFieldDefinitionBuilder> B actionFieldBuilder() {
        return (B) VeloxActionFieldDefinition.builder();
    }

    @SuppressWarnings("unchecked")
    public static <B extends VeloxSideLinkFieldDefinition.VeloxSideLinkFieldDefinitionBuilder> B sideLinkFieldBuilder() {
        return (B) VeloxSideLinkFieldDefinition.builder();
    }

    /** A form position for this field, with its data field name already set. */
    public FieldDefinitionPosition.FieldDefinitionPositionBuilder fieldPositionBuilder() {
        return FieldDefinitionPosition.builder().dataFieldName(dataFieldName);
    }

    public FieldType getDataFieldType() {
        return dataFieldType;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getDataFieldName() {
        return dataFieldName;
    }

    public void setDataFieldName(String dataFieldName) {
        this.dataFieldName = dataFieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /** Sets the default; the value is converted to the field's value type (see toFieldValue). */
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = toFieldValue(defaultValue);
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isIdentifier() {
        return identifier;
    }

    public void setIdentifier(boolean identifier) {
        this.identifier = identifier;
    }

    public Integer getIdentifierOrder() {
        return identifierOrder;
    }

    public void setIdentifierOrder(Integer identifierOrder) {
        this.identifierOrder = identifierOrder;
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(SortDirection sortDirection) {
        this.sortDirection = sortDirection;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isApproveEdit() {
        return approveEdit;
    }

    public void setApproveEdit(boolean approveEdit) {
        this.approveEdit = approveEdit;
    }

    public boolean isWorkflowOnlyEditing() {
        return workflowOnlyEditing;
    }

    public void setWorkflowOnlyEditing(boolean workflowOnlyEditing) {
        this.workflowOnlyEditing = workflowOnlyEditing;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isAuditLogged() {
        return auditLogged;
    }

    public void setAuditLogged(boolean auditLogged) {
        this.auditLogged = auditLogged;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBoldFont() {
        return boldFont;
    }

    public void setBoldFont(boolean boldFont) {
        this.boldFont = boldFont;
    }

    public boolean isItalicFont() {
        return italicFont;
    }

    public void setItalicFont(boolean italicFont) {
        this.italicFont = italicFont;
    }

    public TextDecoration getTextDecoration() {
        return textDecoration;
    }

    public void setTextDecoration(TextDecoration textDecoration) {
        this.textDecoration = textDecoration;
    }

    public boolean isKeyField() {
        return keyField;
    }

    public void setKeyField(boolean keyField) {
        this.keyField = keyField;
    }

    public Integer getKeyFieldOrder() {
        return keyFieldOrder;
    }

    public void setKeyFieldOrder(Integer keyFieldOrder) {
        this.keyFieldOrder = keyFieldOrder;
    }

    public boolean isSystemField() {
        return systemField;
    }

    public void setSystemField(boolean systemField) {
        this.systemField = systemField;
    }

    public int getDefaultTableColumnWidth() {
        return defaultTableColumnWidth;
    }

    public void setDefaultTableColumnWidth(int defaultTableColumnWidth) {
        this.defaultTableColumnWidth = defaultTableColumnWidth;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isForPluginUseOnly() {
        return forPluginUseOnly;
    }

    public void setForPluginUseOnly(boolean forPluginUseOnly) {
        this.forPluginUseOnly = forPluginUseOnly;
    }

    public boolean isUniqueValue() {
        return uniqueValue;
    }

    public void setUniqueValue(boolean uniqueValue) {
        this.uniqueValue = uniqueValue;
    }

    @Override
    public int compareTo(VeloxFieldDefinition<?> other) {
        int byField = NAME_ORDER.compare(dataFieldName, other.dataFieldName);
        return byField != 0 ? byField : NAME_ORDER.compare(dataTypeName, other.dataTypeName);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dataTypeName + "." + dataFieldName + ", " + dataFieldType + "]";
    }

    // Value conversions shared by the subclasses' toFieldValue.

    protected static String toStringValue(Object value) {
        return value == null ? null : value.toString();
    }

    protected static Boolean toBooleanValue(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Boolean.valueOf(text);
    }

    protected static Number toNumberValue(Object value) {
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        return text.matches("[+-]?\\d+") ? (Number) Long.valueOf(text) : (Number) Double.valueOf(text);
    }

    /**
     * The fluent builder shared by all field definitions. D is the definition built, B the concrete
     * builder (returned by every setter so chains keep the concrete type).
     */
    public abstract static class VeloxFieldDefinitionBuilder<D extends VeloxFieldDefinition<?>, B extends VeloxFieldDefinitionBuilder<D, B>> {
        protected final D def;

        protected VeloxFieldDefinitionBuilder(D def) {
            this.def = def;
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            return (B) this;
        }

        public D build() {
            return def;
        }

        public B dataFieldName(String dataFieldName) {
            def.setDataFieldName(dataFieldName);
            return self();
        }

        public B displayName(String displayName) {
            def.setDisplayName(displayName);
            return self();
        }

        public B description(String description) {
            def.setDescription(description);
            return self();
        }

        public B defaultValue(Object defaultValue) {
            def.setDefaultValue(defaultValue);
            return self();
        }

        public B required(boolean required) {
            def.setRequired(required);
            return self();
        }

        public B editable(boolean editable) {
            def.setEditable(editable);
            return self();
        }

        public B visible(boolean visible) {
            def.setVisible(visible);
            return self();
        }

        public B identifier(boolean identifier) {
            def.setIdentifier(identifier);
            return self();
        }

        public B identifierOrder(Integer identifierOrder) {
            def.setIdentifierOrder(identifierOrder);
            return self();
        }

        public B sortDirection(SortDirection sortDirection) {
            def.setSortDirection(sortDirection);
            return self();
        }

        public B sortOrder(Integer sortOrder) {
            def.setSortOrder(sortOrder);
            return self();
        }

        public B tag(String tag) {
            def.setTag(tag);
            return self();
        }

        public B approveEdit(boolean approveEdit) {
            def.setApproveEdit(approveEdit);
            return self();
        }

        public B workflowOnlyEditing(boolean workflowOnlyEditing) {
            def.setWorkflowOnlyEditing(workflowOnlyEditing);
            return self();
        }

        public B isRestricted(boolean restricted) {
            def.setRestricted(restricted);
            return self();
        }

        public B isRemovable(boolean removable) {
            def.setRemovable(removable);
            return self();
        }

        public B isAuditLogged(boolean auditLogged) {
            def.setAuditLogged(auditLogged);
            return self();
        }

        public B fontSize(FontSize fontSize) {
            def.setFontSize(fontSize);
            return self();
        }

        public B boldFont(boolean boldFont) {
            def.setBoldFont(boldFont);
            return self();
        }

        public B italicFont(boolean italicFont) {
            def.setItalicFont(italicFont);
            return self();
        }

        public B textDecoration(TextDecoration textDecoration) {
            def.setTextDecoration(textDecoration);
            return self();
        }

        public B isKeyField(boolean keyField) {
            def.setKeyField(keyField);
            return self();
        }

        public B keyFieldOrder(Integer keyFieldOrder) {
            def.setKeyFieldOrder(keyFieldOrder);
            return self();
        }

        public B defaultTableColumnWidth(int defaultTableColumnWidth) {
            def.setDefaultTableColumnWidth(defaultTableColumnWidth);
            return self();
        }

        public B isActive(boolean active) {
            def.setActive(active);
            return self();
        }

        public B isForPluginUseOnly(boolean forPluginUseOnly) {
            def.setForPluginUseOnly(forPluginUseOnly);
            return self();
        }

        public B uniqueValue(boolean uniqueValue) {
            def.setUniqueValue(uniqueValue);
            return self();
        }
    }
}
