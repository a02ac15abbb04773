// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

import com.renlavex.api.datatype.fielddefinition.interfaces.IndexForSearchField;
import com.renlavex.api.datatype.fielddefinition.interfaces.LinkOutField;

import java.util.ArrayList;
import java.util.List;

/** A field whose value is picked from a list of text values (a pick list or another source). */
public abstract class VeloxListFieldDefinition extends VeloxBlockerFieldDefinition<String>
        implements LinkOutField, IndexForSearchField {
    private String pickListName;
    private boolean directEdit;
    private Long colorMappingId;
    private List<String> autoClearFieldList = new ArrayList<>();
    private boolean linkOut;
    private String linkOutUrl;
    private boolean indexForSearch;
    private String fieldValidator;

    protected VeloxListFieldDefinition(FieldType dataFieldType) {
        super(dataFieldType);
    }

    @Override
    protected String toFieldValue(Object value) {
        return toStringValue(value);
    }

    public String getPickListName() {
        return pickListName;
    }

    public void setPickListName(String pickListName) {
        this.pickListName = pickListName;
    }

    public boolean isDirectEdit() {
        return directEdit;
    }

    public void setDirectEdit(boolean directEdit) {
        this.directEdit = directEdit;
    }

    public Long getColorMappingId() {
        return colorMappingId;
    }

    public void setColorMappingId(Long colorMappingId) {
        this.colorMappingId = colorMappingId;
    }

    public List<String> getAutoClearFieldList() {
        return autoClearFieldList;
    }

    public void setAutoClearFieldList(List<String> autoClearFieldList) {
        this.autoClearFieldList = autoClearFieldList == null ? new ArrayList<>() : new ArrayList<>(autoClearFieldList);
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

    public String getFieldValidator() {
        return fieldValidator;
    }

    public void setFieldValidator(String fieldValidator) {
        this.fieldValidator = fieldValidator;
    }
}
