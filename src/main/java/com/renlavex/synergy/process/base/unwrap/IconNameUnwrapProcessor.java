/*
 * Drops null entries from the values unwrapped under the ICON_NAME key, keeping the remaining
 * values in the input's iteration order.
 */
package com.renlavex.synergy.process.base.unwrap;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

public class IconNameUnwrapProcessor extends UnwrapMapValuesProcessor {

    @Override
    protected Collection<Object> processUnwrappedValues(Collection<Object> values) {
        return values.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

}
