// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.components;

public enum ElnEntryAttribute {
    EntryDataType, EntryId, EntryName, EntryStatus, EntryType, SubmittedBy, SubmittedDate
}
