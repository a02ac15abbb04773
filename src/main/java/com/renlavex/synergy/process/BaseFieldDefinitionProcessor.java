/*
 * Builds new field definitions, and updates existing ones, from maps that key attribute values by
 * attribute name. makeNewFieldDef takes the type attribute out of the map and picks a builder from
 * it. It creates a definition that carries only the field name, then passes the rest of the map to
 * setAttributesOnFieldDef. That method walks every entry, converts the value through the inherited
 * attribute-value helpers, and calls the matching setter, casting to the subtype or interface that
 * owns the setting where needed. An unknown attribute, an unknown enumerated text, or an attribute
 * that does not fit the field's type ends the walk with an IllegalStateException, which comes from
 * unknownFieldType in the type-mismatch cases.
 */
package com.renlavex.synergy.process;

import com.renlavex.api.datafielddefinition.FontSize;
import com.renlavex.api.datafielddefinition.TextDecoration;
import com.renlavex.api.datatype.fielddefinition.HasDateTimeFormatString;
import com.renlavex.api.datatype.fielddefinition.SortDirection;
import com.renlavex.api.datatype.fielddefinition.VeloxAccessionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxActionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxBlockerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateRangeFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxManagedListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxMultiParentFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxNumericFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxPickListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxShortFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.interfaces.AutoSizableField;
import com.renlavex.api.datatype.fielddefinition.interfaces.IndexForSearchField;
import com.renlavex.api.datatype.fielddefinition.interfaces.LinkOutField;
import com.renlavex.api.datatype.fielddefinition.interfaces.ResizableStringField;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own, so one instance can convert any number of attribute maps; the value
 * converters it calls come from SynergyChangeProcessor.
 */
public class BaseFieldDefinitionProcessor extends SynergyChangeProcessor {

    /**
     * Only forwards the context to the superclass, but because it declares Throwable, any caller
     * must catch or declare Throwable.
     */
    public BaseFieldDefinitionProcessor(ExemplarContext context) throws Throwable {
        super(context);
    }

    /**
     * Creates a new {@link VeloxFieldDefinition} from the given attributes. Returns null for link and
     * identifier fields, which are not created here.
     */
    public VeloxFieldDefinition<?> makeNewFieldDef(String fieldName, Map<String, Object> attributes) {
        // The field name is passed in separately, so drop it from the attributes
        attributes.remove("DataFieldName");
        // Taking the type out of the map means setAttributesOnFieldDef never sees it again, so its
        // type-comparison branch is not used when creating. Both removals change the caller's map,
        // so after this call the caller's map no longer holds either key.
        String fieldType = getStringAttributeValue(attributes.remove("DataFieldType"));
        VeloxFieldDefinition<?> newFieldDef;
        // Java string switches match exactly and are case-sensitive, so "STRING" builds a string
        // field while "string" falls to the default branch and throws, unlike the case-insensitive
        // checks in setAttributesOnFieldDef.
        switch(fieldType) {
            case "SELECTION":
                newFieldDef = VeloxFieldDefinition.selectionFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "PICKLIST":
                newFieldDef = VeloxFieldDefinition.pickListFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "BOOLEAN":
                newFieldDef = VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "INTEGER":
                newFieldDef = VeloxFieldDefinition.integerFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "DOUBLE":
                newFieldDef = VeloxFieldDefinition.doubleFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "SHORT":
                newFieldDef = VeloxFieldDefinition.shortFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "LONG":
                newFieldDef = VeloxFieldDefinition.longFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "STRING":
                newFieldDef = VeloxFieldDefinition.stringFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "DATE":
                newFieldDef = VeloxFieldDefinition.dateFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "DATE_RANGE":
                newFieldDef = VeloxDateRangeFieldDefinition.builder().dataFieldName(fieldName).build();
                break;
            case "ACTION":
                newFieldDef = VeloxFieldDefinition.actionFieldBuilder().dataFieldName(fieldName).build();
                break;
            case "AUTO_ACCESSION":
                newFieldDef = VeloxAccessionFieldDefinition.builder().dataFieldName(fieldName).build();
                break;
            // Returning here skips setAttributesOnFieldDef, so the remaining attributes of these
            // types are neither applied nor checked, and callers must handle a null result.
            case "PARENTLINK":
            case "CHILDLINK":
            case "MULTIPARENTLINK":
            case "IDENTIFIER":
                // Link and identifier fields are not created here
                return null;
            default:
                // Any other type text, including an empty one, stops creation here, before any
                // attribute has been applied.
                throw new IllegalStateException("Unknown velox field type '"+fieldType+"'!");
        }

        // If an attribute fails here, the exception leaves this method and the partly set
        // definition is never returned, so nothing half-built reaches the caller.
        setAttributesOnFieldDef(attributes, newFieldDef);
        return newFieldDef;
    }

    /**
     * Applies entries in the map's iteration order and does not roll back, so when an entry
     * throws, every setting applied before it stays on fieldDef. Branches that cast to a subtype
     * or interface throw ClassCastException, not IllegalStateException, when the field is of
     * another kind; for example, MaxLength on a boolean field.
     */
    public void setAttributesOnFieldDef(Map<String, Object> attributes, VeloxFieldDefinition<?> fieldDef) {
        for(Map.Entry<String, Object> attributeEntry : attributes.entrySet()) {
            String attributeName = attributeEntry.getKey();
            Object value = attributes.get(attributeName);
            switch(attributeName) {
                // Only checks the type and never converts it. An INTEGER field given "integer"
                // passes, because the comparison ignores case, while the same field given "DOUBLE"
                // throws.
                case "DataFieldType":
                    String curType = fieldDef.getDataFieldType().toString();
                    String newType = getStringAttributeValue(value);
                    if(!StringUtils.equalsIgnoreCase(curType, newType)) {
                        throw new IllegalStateException("Don't know how to convert a '" +
                                curType + "' field to a '" + newType + "' field.");
                    }
                    break;
                // Name attributes can be set on an existing definition, which allows renaming or
                // moving a field when this method is used for updates.
                case "DataTypeName":
                    fieldDef.setDataTypeName(getStringAttributeValue(value));
                    break;
                case "DataFieldName":
                    fieldDef.setDataFieldName(getStringAttributeValue(value));
                    break;
                case "DisplayName":
                    fieldDef.setDisplayName(getStringAttributeValue(value));
                    break;
                case "Description":
                    fieldDef.setDescription(getStringAttributeValue(value));
                    break;
                case "Required":
                    fieldDef.setRequired(getBooleanAttributeValue(value));
                    break;
                case "Editable":
                    fieldDef.setEditable(getBooleanAttributeValue(value));
                    break;
                case "Visible":
                    fieldDef.setVisible(getBooleanAttributeValue(value));
                    break;
                case "Identifier":
                    fieldDef.setIdentifier(getBooleanAttributeValue(value));
                    break;
                case "IdentifierOrder":
                    fieldDef.setIdentifierOrder(getIntAttributeValue(value));
                    break;
                // The text is matched without regard to case, so "ascending" gives Ascending,
                // while "Asc" or a null string matches none of the choices and throws. StringUtils
                // treats null as unequal to any non-null text.
                case "SortDirection":
                    String sortDirStr = getStringAttributeValue(value);
                    if (StringUtils.equalsIgnoreCase(sortDirStr, "None")) {
                        fieldDef.setSortDirection(SortDirection.None);
                    } else if (StringUtils.equalsIgnoreCase(sortDirStr, "Ascending")) {
                        fieldDef.setSortDirection(SortDirection.Ascending);
                    } else if (StringUtils.equalsIgnoreCase(sortDirStr, "Descending")) {
                        fieldDef.setSortDirection(SortDirection.Descending);
                    } else {
                        throw new IllegalStateException("Unknown SortDirection '" + sortDirStr + "' for field '" +
                                fieldDef.getDataFieldName() + "'");
                    }
                    break;
                case "SortOrder":
                    fieldDef.setSortOrder(getIntAttributeValue(value));
                    break;
                // Uses the non-null string converter, unlike the other text settings, so the tag
                // is never set from the nullable converter.
                case "DataFieldTag":
                    fieldDef.setTag(getNonNullStringAttributeValue(value));
                    break;
                case "ApproveEdit":
                    fieldDef.setApproveEdit(getBooleanAttributeValue(value));
                    break;
                case "WorkflowOnlyEditing":
                    fieldDef.setWorkflowOnlyEditing(getBooleanAttributeValue(value));
                    break;
                case "IsRestricted":
                    fieldDef.setRestricted(getBooleanAttributeValue(value));
                    break;
                case "IsRemovable":
                    fieldDef.setRemovable(getBooleanAttributeValue(value));
                    break;
                case "IsAuditLogged":
                    fieldDef.setAuditLogged(getBooleanAttributeValue(value));
                    break;
                // Follows the same case-insensitive pattern as SortDirection: only Small, Medium
                // and Large are accepted, and anything else throws with the field name in the
                // message.
                case "FontSize":
                    String fontSize = getStringAttributeValue(value);
                    if(StringUtils.equalsIgnoreCase(fontSize, "Small")) {
                        fieldDef.setFontSize(FontSize.Small);
                    } else if(StringUtils.equalsIgnoreCase(fontSize, "Medium")) {
                        fieldDef.setFontSize(FontSize.Medium);
                    } else if(StringUtils.equalsIgnoreCase(fontSize, "Large")) {
                        fieldDef.setFontSize(FontSize.Large);
                    } else {
                        throw new IllegalStateException(
                                "Unknown font size '" + fontSize + "' on VeloxFieldDefinition '" +
                                        fieldDef.getDataFieldName() + "'");
                    }
                    break;
                case "BoldFont":
                    fieldDef.setBoldFont(getBooleanAttributeValue(value));
                    break;
                case "ItalicFont":
                    fieldDef.setItalicFont(getBooleanAttributeValue(value));
                    break;
                // The accepted text for LineThrough has a space in it: "line through" maps to
                // LineThrough, while "LineThrough" written as one word throws.
                case "TextDecoration":
                    String textDec = getStringAttributeValue(value);
                    if(StringUtils.equalsIgnoreCase(textDec, "None")) {
                        fieldDef.setTextDecoration(TextDecoration.None);
                    } else if(StringUtils.equalsIgnoreCase(textDec, "Underline")) {
                        fieldDef.setTextDecoration(TextDecoration.Underline);
                    } else if(StringUtils.equalsIgnoreCase(textDec, "Overline")) {
                        fieldDef.setTextDecoration(TextDecoration.Overline);
                    } else if(StringUtils.equalsIgnoreCase(textDec, "Line Through")) {
                        fieldDef.setTextDecoration(TextDecoration.LineThrough);
                    } else {
                        throw new IllegalStateException(
                                "Unknown text decoration '" + textDec + "' on VeloxFieldDefinition '" +
                                        fieldDef.getDataFieldName() + "'");
                    }
                    break;
                case "KeyField":
                    fieldDef.setKeyField(getBooleanAttributeValue(value));
                    break;
                case "KeyFieldOder":
                    fieldDef.setKeyFieldOrder(getIntAttributeValue(value));
                    break;
                case "SystemField":
                    fieldDef.setSystemField(getBooleanAttributeValue(value));
                    break;
                // The upper-case key sets the default column width that tables use for this field,
                // converted through the integer helper.
                case "TABLE_COLUMN_WIDTH":
                    fieldDef.setDefaultTableColumnWidth(getIntAttributeValue(value));
                    break;
                // From here on, each branch casts to the class or interface that declares the
                // setter, so the attribute is valid only for field kinds that implement it.
                case "HideDisabledFields":
                    ((VeloxBlockerFieldDefinition)fieldDef).setHideDisabledFields(getBooleanAttributeValue(value));
                    break;
                case "DependentFields":
                    ((VeloxBlockerFieldDefinition)fieldDef).parseDependentFieldsString(getStringAttributeValue(value));
                    break;
                // The whole setting arrives as one string and is handed to the managed-list
                // definition to parse, so its format is checked there, not here.
                case "ProcessDetailFields":
                    ((VeloxManagedListFieldDefinition)fieldDef).parseProcessDetailMapString(getStringAttributeValue(value));
                    break;
                case "LinkOut":
                    ((LinkOutField)fieldDef).setLinkOut(getBooleanAttributeValue(value));
                    break;
                case "LinkOutUrl":
                    ((LinkOutField)fieldDef).setLinkOutUrl(getStringAttributeValue(value));
                    break;
                case "ColorMappingId":
                    ((VeloxListFieldDefinition)fieldDef).setColorMappingId(getLongAttributeValue(value));
                    break;
                // The list is split on commas with no trimming, so "A,B" gives A and B, "A, B"
                // keeps the leading space on " B", and an empty string gives one empty entry.
                // Arrays.asList returns a fixed-size list.
                case "AutoClearFieldList":
                    ((VeloxListFieldDefinition)fieldDef).setAutoClearFieldList(
                            Arrays.asList(getNonNullStringAttributeValue(value).split(",")));
                    break;
                case "IsAutoSize":
                    ((AutoSizableField)fieldDef).setAutoSize(getBooleanAttributeValue(value));
                    break;
                case "DateTimeFormat":
                    ((HasDateTimeFormatString)fieldDef).setDateTimeFormat(getStringAttributeValue(value));
                    break;
                // The null skip covers double fields only. On other numeric kinds, a null value
                // still goes through getShortAttributeValue and setScientificNotationPrecision.
                case "ScientificNotationMinNumDigits":
                    if(value == null && fieldDef instanceof VeloxDoubleFieldDefinition) {
                        // A null value leaves a double field's setting unchanged
                        break;
                    }
                    ((VeloxNumericFieldDefinition)fieldDef).setScientificNotationPrecision(getShortAttributeValue(value));
                    break;
                case "MaxLength":
                    ((ResizableStringField)fieldDef).setMaxLength(getIntAttributeValue(value));
                    break;
                case "IndexForSearch":
                    ((IndexForSearchField)fieldDef).setIndexForSearch(getBooleanAttributeValue(value));
                    break;
                case "IsProcessTodoItem":
                    ((VeloxBooleanFieldDefinition)fieldDef).setProcessTodoItem(getBooleanAttributeValue(value));
                    break;
                // Listed so that this key is accepted without effect instead of reaching the
                // default branch, which throws.
                case "UniqueValue":
                    // Ignored
                    break;
                // These accession settings cast to the accession definition, which makeNewFieldDef
                // builds for AUTO_ACCESSION. StartingValue is read as a long, while NumberOfDigits
                // is read as an int.
                case "SequenceKey":
                    ((VeloxAccessionFieldDefinition)fieldDef).setSequenceKey(getStringAttributeValue(value));
                    break;
                case "Prefix":
                    ((VeloxAccessionFieldDefinition)fieldDef).setPrefix(getStringAttributeValue(value));
                    break;
                case "Suffix":
                    ((VeloxAccessionFieldDefinition)fieldDef).setSuffix(getStringAttributeValue(value));
                    break;
                case "NumberOfDigits":
                    ((VeloxAccessionFieldDefinition)fieldDef).setNumberOfDigits(getIntAttributeValue(value));
                    break;
                case "StartingValue":
                    ((VeloxAccessionFieldDefinition)fieldDef).setStartingValue(getLongAttributeValue(value));
                    break;
                // The four upper-case display settings apply only to action fields and pass their
                // text straight through without checking it.
                case "ICON_NAME":
                    ((VeloxActionFieldDefinition)fieldDef).setIconName(getStringAttributeValue(value));
                    break;
                case "ICON_COLOR":
                    ((VeloxActionFieldDefinition)fieldDef).setIconColor(getStringAttributeValue(value));
                    break;
                case "BACKGROUND_COLOR":
                    ((VeloxActionFieldDefinition)fieldDef).setBackgroundColor(getStringAttributeValue(value));
                    break;
                case "FONT_COLOR":
                    ((VeloxActionFieldDefinition)fieldDef).setFontColor(getStringAttributeValue(value));
                    break;
                // String-only display settings; NumLines is converted to an int.
                case "HtmlEditor":
                    ((VeloxStringFieldDefinition)fieldDef).setHtmlEditor(getBooleanAttributeValue(value));
                    break;
                case "NumLines":
                    ((VeloxStringFieldDefinition)fieldDef).setNumLines(getIntAttributeValue(value));
                    break;
                case "AutoSort":
                    ((VeloxSelectionFieldDefinition)fieldDef).setAutoSort(getBooleanAttributeValue(value));
                    break;
                case "MultiSelect":
                    ((VeloxSelectionFieldDefinition)fieldDef).setMultiSelect(getBooleanAttributeValue(value));
                    break;
                // The same value means the pick-list name on pick-list fields and the list mode on
                // selection fields. Pick-list is tested first, and any other kind throws.
                case "EnumValues":
                    if(fieldDef instanceof VeloxPickListFieldDefinition) {
                        ((VeloxPickListFieldDefinition)fieldDef).setPickListName(getStringAttributeValue(value));
                    } else if(fieldDef instanceof VeloxSelectionFieldDefinition) {
                        ((VeloxSelectionFieldDefinition)fieldDef).setListMode(getStringAttributeValue(value));
                    } else {
                        throw unknownFieldType(attributeName, fieldDef);
                    }
                    break;
                // The flag goes to whichever of the two list kinds the field is, using the same
                // test order as EnumValues.
                case "DirectEdit":
                    if(fieldDef instanceof VeloxPickListFieldDefinition) {
                        ((VeloxPickListFieldDefinition)fieldDef).setDirectEdit(getBooleanAttributeValue(value));
                    } else if(fieldDef instanceof VeloxSelectionFieldDefinition) {
                        ((VeloxSelectionFieldDefinition)fieldDef).setDirectEdit(getBooleanAttributeValue(value));
                    } else {
                        throw unknownFieldType(attributeName, fieldDef);
                    }
                    break;
                // Date and date-range fields expose the flag through differently named setters, so
                // each kind is handled separately.
                case "StaticDate":
                    if(fieldDef instanceof VeloxDateFieldDefinition) {
                        ((VeloxDateFieldDefinition)fieldDef).setStaticDate(getBooleanAttributeValue(value));
                    } else if(fieldDef instanceof VeloxDateRangeFieldDefinition) {
                        ((VeloxDateRangeFieldDefinition)fieldDef).setStatic(getBooleanAttributeValue(value));
                    } else {
                        throw unknownFieldType(attributeName, fieldDef);
                    }
                    break;
                // The converter is chosen to match the field's width: a short field is given
                // getShortAttributeValue and a double field getDoubleAttributeValue, so each
                // setter receives its own numeric type.
                case "MinValue":
                    if(fieldDef instanceof VeloxIntegerFieldDefinition) {
                        ((VeloxIntegerFieldDefinition)fieldDef).setMinValue(getIntAttributeValue(value));
                    } else if(fieldDef instanceof VeloxShortFieldDefinition) {
                        ((VeloxShortFieldDefinition)fieldDef).setMinValue(getShortAttributeValue(value));
                    } else if(fieldDef instanceof VeloxLongFieldDefinition) {
                        ((VeloxLongFieldDefinition)fieldDef).setMinValue(getLongAttributeValue(value));
                    } else if(fieldDef instanceof VeloxDoubleFieldDefinition) {
                        ((VeloxDoubleFieldDefinition)fieldDef).setMinValue(getDoubleAttributeValue(value));
                    } else {
                        throw unknownFieldType(attributeName, fieldDef);
                    }
                    break;
                // Handled the same way as MinValue, one converter for each numeric kind, and every
                // non-numeric field throws.
                case "MaxValue":
                    if(fieldDef instanceof VeloxIntegerFieldDefinition) {
                        ((VeloxIntegerFieldDefinition)fieldDef).setMaxValue(getIntAttributeValue(value));
                    } else if(fieldDef instanceof VeloxShortFieldDefinition) {
                        ((VeloxShortFieldDefinition)fieldDef).setMaxValue(getShortAttributeValue(value));
                    } else if(fieldDef instanceof VeloxLongFieldDefinition) {
                        ((VeloxLongFieldDefinition)fieldDef).setMaxValue(getLongAttributeValue(value));
                    } else if(fieldDef instanceof VeloxDoubleFieldDefinition) {
                        ((VeloxDoubleFieldDefinition)fieldDef).setMaxValue(getDoubleAttributeValue(value));
                    } else {
                        throw unknownFieldType(attributeName, fieldDef);
                    }
                    break;
                // Only double fields store a precision. Integer, short and long fields accept the
                // attribute only as null, which does nothing; a value such as 2 on an integer
                // field throws.
                case "Precision":
                    if(fieldDef instanceof VeloxDoubleFieldDefinition) {
                        ((VeloxDoubleFieldDefinition)fieldDef).setPrecision(getShortAttributeValue(value));
                    } else if (fieldDef instanceof VeloxIntegerFieldDefinition || fieldDef instanceof VeloxShortFieldDefinition ||
                            fieldDef instanceof VeloxLongFieldDefinition) {
                        if(value != null) {
                            throw new IllegalStateException("Don't know how to set '" + attributeName +
                                    "' to value '" + value + "' on type " +
                                    fieldDef.getClass().getSimpleName());
                        }
                    } else {
                        throw unknownFieldType(attributeName, fieldDef);
                    }
                    break;
                // The null checks sit inside each branch, so a null is ignored on string and
                // double fields but still throws on other kinds. The break there leaves the
                // switch, not the loop, so later entries are still processed.
                case "FormatType":
                    if(fieldDef instanceof VeloxStringFieldDefinition) {
                        if(value == null) break;
                        String val = getStringAttributeValue(value);
                        // String fields accept only EMAIL and PHONE, in any letter case; any other
                        // text throws.
                        if(StringUtils.equalsIgnoreCase(val, "EMAIL")) {
                            ((VeloxStringFieldDefinition)fieldDef).setStringFormat(
                                    VeloxStringFieldDefinition.StringFormat.EMAIL);
                        } else if(StringUtils.equalsIgnoreCase(val, "PHONE")) {
                            ((VeloxStringFieldDefinition)fieldDef).setStringFormat(
                                    VeloxStringFieldDefinition.StringFormat.PHONE);
                        } else {
                            throw new IllegalStateException("Unknown String Format '" + val + "' for setting '" +
                                    attributeName + "' on a string field");
                        }
                    } else if(fieldDef instanceof VeloxDoubleFieldDefinition) {
                        if(value == null) break;
                        String val = getStringAttributeValue(value);
                        // Double fields accept only CURRENCY and PERCENTAGE, in any letter case,
                        // so "currency" is accepted and "DECIMAL" throws.
                        if(StringUtils.equalsIgnoreCase(val,  "CURRENCY")) {
                            ((VeloxDoubleFieldDefinition)fieldDef).setDoubleFormat(
                                    VeloxDoubleFieldDefinition.DoubleFormat.CURRENCY);
                        } else if(StringUtils.equalsIgnoreCase(val, "PERCENTAGE")) {
                            ((VeloxDoubleFieldDefinition)fieldDef).setDoubleFormat(
                                    VeloxDoubleFieldDefinition.DoubleFormat.PERCENTAGE);
                        } else {
                            throw new IllegalStateException("Unknown Double Format '" + val + "' for setting '" +
                                    attributeName + "' on a double field");
                        }
                    } else {
                        throw unknownFieldType(attributeName, fieldDef);
                    }
                    break;
                // Text-valued kinds share the base setter with a string, while boolean and numeric
                // kinds convert to their own types. For example, "5" on an integer field becomes
                // the integer 5.
                case "DefaultValue":
                    if(fieldDef instanceof VeloxPickListFieldDefinition ||
                            fieldDef instanceof VeloxSelectionFieldDefinition ||
                            fieldDef instanceof VeloxStringFieldDefinition ||
                            fieldDef instanceof VeloxDateFieldDefinition ||
                            fieldDef instanceof VeloxDateRangeFieldDefinition ||
                            fieldDef instanceof VeloxActionFieldDefinition ||
                            fieldDef instanceof VeloxAccessionFieldDefinition ||
                            fieldDef instanceof VeloxMultiParentFieldDefinition) {
                        fieldDef.setDefaultValue(getStringAttributeValue(value));
                    } else if(fieldDef instanceof VeloxBooleanFieldDefinition) {
                        ((VeloxBooleanFieldDefinition)fieldDef).setDefaultValue(getBooleanAttributeValue(value));
                    } else if(fieldDef instanceof VeloxIntegerFieldDefinition) {
                        ((VeloxIntegerFieldDefinition)fieldDef).setDefaultValue(getIntAttributeValue(value));
                    } else if(fieldDef instanceof VeloxDoubleFieldDefinition) {
                        ((VeloxDoubleFieldDefinition)fieldDef).setDefaultValue(getDoubleAttributeValue(value));
                    } else if(fieldDef instanceof VeloxShortFieldDefinition) {
                        ((VeloxShortFieldDefinition)fieldDef).setDefaultValue(getShortAttributeValue(value));
                    } else if(fieldDef instanceof VeloxLongFieldDefinition) {
                        ((VeloxLongFieldDefinition)fieldDef).setDefaultValue(getLongAttributeValue(value));
                    } else {
                        // Only a non-blank value other than "None" is an error for other field types
                        if(StringUtils.isNotBlank(getStringAttributeValue(value)) &&
                                !StringUtils.equalsIgnoreCase(getStringAttributeValue(value), "None")) {
                            // Reached only for kinds outside both groups. A blank or null value,
                            // or "none" in any case, is accepted, while "5" on such a field
                            // throws.
                            throw unknownFieldType(attributeName, fieldDef);
                        }
                    }
                    break;
                // Keys are matched exactly and case-sensitively, so "displayname" throws even
                // though "DisplayName" is handled.
                default:
                    throw new IllegalStateException("Unknown attribute '" + attributeName + "' on VeloxFieldDefinition");
            }
        }
    }

    /**
     * Builds the exception without throwing it, so callers write throw unknownFieldType(...) and
     * the compiler treats their branch as ending. The message names the attribute and the field's
     * simple class name.
     */
    private IllegalStateException unknownFieldType(String attributeName, VeloxFieldDefinition<?> fieldDef) {
        return new IllegalStateException("Unknown field type to set '" + attributeName + "' attribute on. Field Type: " +
                fieldDef.getClass().getSimpleName());
    }
}
