// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.relationship;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A read-only snapshot of related record models, in link order. */
public class Relationships<W> extends AbstractList<W> {

    private final List<W> models;

    public Relationships(Collection<? extends W> models) {
        this.models = new ArrayList<>(models);
    }

    @Override
    public W get(int index) {
        return models.get(index);
    }

    @Override
    public int size() {
        return models.size();
    }
}
