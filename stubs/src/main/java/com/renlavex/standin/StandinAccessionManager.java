// Part of the stand-in for the LIMS host: accession sequences, each counting on from its last value.
package com.renlavex.standin;

import com.renlavex.api.accession.AccessionCriteria;
import com.renlavex.api.accession.AccessionManager;
import com.renlavex.api.user.User;

/**
 * The next value of the criteria's sequence: one past its last value, or past the criteria's
 * initial value for a new sequence. The system keeps the last value of each (StandinAccession).
 */
class StandinAccessionManager implements AccessionManager {
    private final StandinSystem system;

    StandinAccessionManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public long getNextAccessionValue(AccessionCriteria criteria, User user) {
        return system.accession.sequences.merge(criteria.getSequenceKey(), criteria.getInitialSequenceValue() + 1,
                (last, first) -> last + 1);
    }
}
