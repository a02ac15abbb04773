// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.context;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.sapio.commons.exemplar.context.singleton.SingletonManager;
import org.apache.logging.log4j.Logger;

public interface ExemplarContext {

    User getUser();

    ClientCallbackOperations getClientCallback();

    DataMgmtServer getDataMgmtServer();

    DataRecordManager getDataRecordManager();

    Logger getLogger();

    SingletonManager getSingletonManager();

    /** The shared instance of the given manager or helper class for this context. */
    <T> T getInstance(Class<T> type);

    /** A view of this context as the given context interface (e.g. ExemplarPluginContext). */
    <T> T wrap(Class<T> contextType);

    default <T> T get(ContextProperty<T> property) {
        return property.get(this);
    }
}
