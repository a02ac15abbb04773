package com.renlavex.synergy.diff;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Simple object that contains information about a Synergy object's attributes that changed
 * from the original value to a new value
 *
 */
@Data
@AllArgsConstructor
public class AttributeDiff {
    //name of the attribute that changed, ex "CodeReviewRequired"
    private String attributeName;
    //original value, ex false
    private Object originalValue;
    //new value, ex true
    private Object newValue;
}
