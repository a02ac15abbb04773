/*
 * Models the field definitions of a data type, extracted from a data type definition's raw map and
 * named by their DataFieldName value. The VeloxColorRange key is dropped in two places.
 * extractFieldDefinitions passes it as a key to ignore during extraction, and
 * getIgnorableAttributeDiffKeys returns it so it is also left out of attribute diffs. During
 * comparison, handleSpecialAttributeLogic sends DataTypeName to the inherited
 * handleEnbDataTypeName and DataFieldName to the inherited handleRelatedFieldNames. The remaining
 * constants name the attributes a field definition can carry.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.diff.AttributeDiff;
import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class VeloxFieldDefinitionPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxFieldDefinition";

    public static final String DATA_TYPE_NAME_XML_TAG = "DataTypeName";
    public static final String DATA_FIELD_NAME_XML_TAG = "DataFieldName";
    /**
     * Kept private because only this class uses it, for both the extraction ignore set and the
     * diff ignore set.
     */
    private static final String VELOX_COLOR_RANGE_XML_TAG = "VeloxColorRange";
    public static final String DISPLAY_NAME_XML_TAG = "DisplayName";
    public static final String RELATED_RECORD_FIELD_NAME_START = "RelatedRecord";
    public static final String MULTIPARENT_LINK_FIELD_NAME_START = "MultiParentLink";
    public static final String RELATED_CHILD_FIELD_NAME_START = "RelatedChild";
    /**
     * Group 1 captures which of the three prefixes matched and group 2 captures the rest of the
     * name; for example, "RelatedChildSample" gives "RelatedChild" and "Sample". The pattern has
     * no anchors. With Matcher.matches() the prefix must start the string. With find(), a match
     * can start mid-string, so "XRelatedRecordY" would give "RelatedRecord" and "Y". Because the
     * alternation is tried in order, a name fitting several alternatives takes the first one that
     * matches.
     */
    public static final Pattern RELATED_FIELDS_PATTERN =
            Pattern.compile(
                    "(" + RELATED_RECORD_FIELD_NAME_START + "|" + RELATED_CHILD_FIELD_NAME_START +
                            "|" + MULTIPARENT_LINK_FIELD_NAME_START + ")" + "(.*)");
    public static final String DATA_FIELD_TYPE_XML_TAG = "DataFieldType";
    public static final String DESCRIPTION_XML_TAG = "Description";
    public static final String REQUIRED_XML_TAG = "Required";
    public static final String EDITABLE_XML_TAG = "Editable";
    public static final String VISIBLE_XML_TAG = "Visible";
    public static final String IDENTIFIER_XML_TAG = "Identifier";
    public static final String IDENTIFIER_ORDER_XML_TAG = "IdentifierOrder";
    public static final String SORT_DIRECTION_XML_TAG = "SortDirection";
    public static final String SORT_ORDER_XML_TAG = "SortOrder";
    public static final String UNIQUE_VALUE_XML_TAG = "UniqueValue";
    public static final String DATA_FIELD_TAG_XML_TAG = "DataFieldTag";
    public static final String APPROVE_EDIT_XML_TAG = "ApproveEdit";
    public static final String WORKFLOW_ONLY_EDITING_XML_TAG = "WorkflowOnlyEditing";
    public static final String IS_RESTRICTED_XML_TAG = "IsRestricted";
    public static final String IS_REMOVABLE_XML_TAG = "IsRemovable";
    public static final String IS_AUDIT_LOGGED_XML_TAG = "IsAuditLogged";
    public static final String FONT_SIZE_XML_TAG = "FontSize";
    public static final String BOLD_FONT_XML_TAG = "BoldFont";
    public static final String ITALIC_FONT_XML_TAG = "ItalicFont";
    public static final String TEXT_DECORATION_XML_TAG = "TextDecoration";
    public static final String KEY_FIELD_XML_TAG = "KeyField";
    public static final String KEY_FIELD_ORDER_XML_TAG = "KeyFieldOder";
    public static final String SYSTEM_FIELD_XML_TAG = "SystemField";
    public static final String TABLE_COLUMN_WIDTH_XML_TAG = "TABLE_COLUMN_WIDTH";
    public static final String PROCESS_DETAIL_FIELDS_XML_TAG = "ProcessDetailFields";
    public static final String HIDE_DISABLED_FIELDS_XML_TAG = "HideDisabledFields";
    public static final String ENUM_VALUES_XML_TAG = "EnumValues";
    public static final String DIRECT_EDIT_XML_TAG = "DirectEdit";
    public static final String DEPENDENT_FIELDS_XML_TAG = "DependentFields";
    public static final String LINK_OUT_XML_TAG = "LinkOut";
    public static final String LINK_OUT_URL_XML_TAG = "LinkOutUrl";
    public static final String COLOR_MAPPING_ID_XML_TAG = "ColorMappingId";
    public static final String AUTO_CLEAR_FIELD_LIST_XML_TAG = "AutoClearFieldList";
    public static final String DEFAULT_VALUE_XML_TAG = "DefaultValue";
    public static final String AUTO_SORT_XML_TAG = "AutoSort";
    public static final String MULTI_SELECT_XML_TAG = "MultiSelect";
    public static final String IS_AUTO_SIZE_XML_TAG = "IsAutoSize";
    public static final String STATIC_DATE_XML_TAG = "StaticDate";
    public static final String DATE_TIME_FORMAT_XML_TAG = "DateTimeFormat";
    public static final String MIN_VALUE_XML_TAG = "MinValue";
    public static final String MAX_VALUE_XML_TAG = "MaxValue";
    public static final String SCIENTIFIC_NOTATION_MIN_NUM_DIGITS_XML_TAG = "ScientificNotationMinNumDigits";
    public static final String PRECISION_XML_TAG = "Precision";
    public static final String HTML_EDITOR_XML_TAG = "HtmlEditor";
    public static final String MAX_LENGTH_XML_TAG = "MaxLength";
    public static final String NUM_LINES_XML_TAG = "NumLines";
    public static final String INDEX_FOR_SEARCH_XML_TAG = "IndexForSearch";
    public static final String FORMAT_TYPE_XML_TAG = "FormatType";
    public static final String ICON_NAME_XML_TAG = "ICON_NAME";
    public static final String ICON_COLOR_XML_TAG = "ICON_COLOR";
    public static final String BACKGROUND_COLOR_XML_TAG = "BACKGROUND_COLOR";
    public static final String FONT_COLOR_XML_TAG = "FONT_COLOR";
    public static final String SEQUENCE_KEY_XML_TAG = "SequenceKey";
    public static final String PREFIX_XML_TAG = "Prefix";
    public static final String SUFFIX_XML_TAG = "Suffix";
    public static final String NUMBER_OF_DIGITS_XML_TAG = "NumberOfDigits";
    public static final String STARTING_VALUE_XML_TAG = "StartingValue";
    public static final String IS_PROCESS_TODO_ITEM_XML_TAG = "IsProcessTodoItem";


    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // A field is named by DataFieldName alone, so fields with the same DataFieldName in
        // different data types receive the same name.
        return (String) attributes.get(DATA_FIELD_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * A new set is built on each call, so a caller can change the returned set without affecting
     * later calls or the ignore set used during extraction.
     */
    @Override
    public Set<String> getIgnorableAttributeDiffKeys() {
        return new HashSet<>(Collections.singletonList(VELOX_COLOR_RANGE_XML_TAG));
    }

    @Override
    public boolean handleSpecialAttributeLogic(List<AttributeDiff> diff, String attributeName, Object val1, Object val2) {
        if (StringUtils.equals(attributeName, DATA_TYPE_NAME_XML_TAG)) {
            return handleEnbDataTypeName(diff, attributeName, val1, val2);
        }
        if (StringUtils.equals(attributeName, DATA_FIELD_NAME_XML_TAG)) {
            return handleRelatedFieldNames(diff, attributeName, val1, val2);
        }
        return false;
    }

    /**
     * Unlike the layout and tab extractors, this attaches no sub-components, so field definitions
     * stay leaf entities.
     */
    public static Collection<VeloxFieldDefinitionPojo> extractFieldDefinitions(
            Map<String, Object> dataTypeDefRawMap) throws Exception {

        PojoExtractionParameters<VeloxFieldDefinitionPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(VeloxFieldDefinitionPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeDefRawMap);
        // A new ignore set holding only VeloxColorRange is built on each call, matching the key
        // that getIgnorableAttributeDiffKeys returns.
        parameters.setKeysToIgnore(new HashSet<>(Collections.singletonList(VELOX_COLOR_RANGE_XML_TAG)));
        return extractPojosFromMap(parameters);
    }
}
