// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition.interfaces;

public interface ResizableStringField {
    void setMaxLength(int maxLength);
}
