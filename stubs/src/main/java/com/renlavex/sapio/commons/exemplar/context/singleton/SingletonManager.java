// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.context.singleton;

public interface SingletonManager {

    <T> T getInstance(Class<T> type);
}
