// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

import com.renlavex.api.datatype.fielddefinition.interfaces.AutoSizableField;
import com.renlavex.api.datatype.fielddefinition.interfaces.IndexForSearchField;
import com.renlavex.api.datatype.fielddefinition.interfaces.LinkOutField;
import com.renlavex.api.datatype.fielddefinition.interfaces.ResizableStringField;

/** A text field. */
public class VeloxStringFieldDefinition extends VeloxFieldDefinition<String>
        implements AutoSizableField, IndexForSearchField, LinkOutField, ResizableStringField {

    public enum StringFormat {
        EMAIL, PHONE
    }

    private int maxLength = 100;
    private int numLines = 1;
    private boolean htmlEditor;
    private StringFormat stringFormat;
    private String fieldValidator;
    private boolean linkOut;
    private String linkOutUrl;
    private boolean indexForSearch;
    private boolean autoSize;

    public VeloxStringFieldDefinition() {
        super(FieldType.STRING);
    }

    public static VeloxStringFieldDefinitionBuilder builder() {
        return new VeloxStringFieldDefinitionBuilder();
    }

    @Override
    protected String toFieldValue(Object value) {
        return toStringValue(value);
    }

    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getNumLines() {
        return numLines;
    }

    public void setNumLines(int numLines) {
        this.numLines = numLines;
    }

    public boolean isHtmlEditor() {
        return htmlEditor;
    }

    public void setHtmlEditor(boolean htmlEditor) {
        this.htmlEditor = htmlEditor;
    }

    public StringFormat getStringFormat() {
        return stringFormat;
    }

    public void setStringFormat(StringFormat stringFormat) {
        this.stringFormat = stringFormat;
    }

    public String getFieldValidator() {
        return fieldValidator;
    }

    public void setFieldValidator(String fieldValidator) {
        this.fieldValidator = fieldValidator;
    }

    public boolean isLinkOut() {
        return linkOut;
    }

    @Override
    public void setLinkOut(boolean linkOut) {
        this.linkOut = linkOut;
    }

    public String getLinkOutUrl() {
        return linkOutUrl;
    }

    @Override
    public void setLinkOutUrl(String linkOutUrl) {
        this.linkOutUrl = linkOutUrl;
    }

    public boolean isIndexedForSearch() {
        return indexForSearch;
    }

    @Override
    public void setIndexForSearch(boolean indexForSearch) {
        this.indexForSearch = indexForSearch;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    @Override
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public static class VeloxStringFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxStringFieldDefinition, VeloxStringFieldDefinitionBuilder> {
        public VeloxStringFieldDefinitionBuilder() {
            super(new VeloxStringFieldDefinition());
        }

        public VeloxStringFieldDefinitionBuilder maxLength(int maxLength) {
            def.setMaxLength(maxLength);
            return this;
        }

        public VeloxStringFieldDefinitionBuilder numLines(int numLines) {
            def.setNumLines(numLines);
            return this;
        }

        public VeloxStringFieldDefinitionBuilder htmlEditor(boolean htmlEditor) {
            def.setHtmlEditor(htmlEditor);
            return this;
        }
    }
}
