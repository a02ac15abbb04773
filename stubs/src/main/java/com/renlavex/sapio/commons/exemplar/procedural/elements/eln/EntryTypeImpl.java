// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.procedural.elements.eln;

import com.renlavex.sapio.commons.exemplar.procedural.elements.StepType;

/** The step types of a notebook experiment's steps (its entries). */
public enum EntryTypeImpl implements StepType {
    FORM, TABLE, ATTACHMENT, DASHBOARD, PLUGIN, TEMP_DATA, TEXT
}
