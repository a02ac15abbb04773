// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.relationship;

import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/** A side-link field of a record model pointed at another record. */
public final class SideLink<W extends RecordModel> {

    private final String fieldName;
    private final W ref;

    private SideLink(String fieldName, W ref) {
        this.fieldName = fieldName;
        this.ref = ref;
    }

    public static <W extends RecordModel> SideLink<W> ref(String fieldName, W model) {
        return new SideLink<>(fieldName, model);
    }

    public String getFieldName() {
        return fieldName;
    }

    public W getRef() {
        return ref;
    }
}
