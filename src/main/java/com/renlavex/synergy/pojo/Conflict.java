/*
 * Pairs an existing synergy change with an incoming one and decides from their two change types
 * whether they conflict. A conflict can also carry the stored model record of the existing change,
 * which is set after construction rather than by the constructor.
 */
package com.renlavex.synergy.pojo;

import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.recmodel.SynergyChangeModel;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Represents a conflict between an existing change and an incoming change.
 */
@SuppressWarnings("Lombok")
public class Conflict {

    /**
     * The left side holds the existing change and the right side the incoming one; the two getters
     * read them back in that order.
     */
    private final Pair<SynergyChange, SynergyChange> changeInConflict;

    /**
     * Stays null until setExistingChangeRecord is called.
     */
    private SynergyChangeModel existingChangeRecord;

    public Conflict(SynergyChange existingChange, SynergyChange incomingChange) {
        this.changeInConflict = Pair.of(existingChange, incomingChange);
    }

    /**
     * The outcome depends only on the pair of types, existing then incoming. NEW/NEW,
     * CHANGED/CHANGED, DELETED/CHANGED, CHANGED/DELETED, DELETED/NEW and NEW/DELETED conflict,
     * while NEW/CHANGED and DELETED/DELETED do not. CHANGED/NEW throws, and any pair not listed
     * reaches the final throw.
     */
    public static boolean isConflict(SynergyChange existingChange, SynergyChange incomingChange) {
        // This check comes first, so an existing CHANGED followed by an incoming NEW fails before
        // any of the true or false cases are tested.
        if (ChangeType.CHANGED.equals(existingChange.getChangeType())
            && ChangeType.NEW.equals(incomingChange.getChangeType()))
            throw new IllegalStateException("existing change :\n" + existingChange + "is now conflicting with the incoming change:\n"
                                            + incomingChange + "\nThis is not currently supported, and should not be possible. Please contact a system administrator.");

        if (ChangeType.NEW.equals(existingChange.getChangeType())
            && ChangeType.NEW.equals(incomingChange.getChangeType()))
            return true;

        if (ChangeType.NEW.equals(existingChange.getChangeType())
            && incomingChange.getChangeType().equals(ChangeType.CHANGED))
            return false;

        if (ChangeType.CHANGED.equals(existingChange.getChangeType())
            && ChangeType.CHANGED.equals(incomingChange.getChangeType()))
            return true;

        if (ChangeType.DELETED.equals(existingChange.getChangeType()) && ChangeType.CHANGED.equals(incomingChange.getChangeType()))
            return true;

        if (ChangeType.CHANGED.equals(existingChange.getChangeType()) && ChangeType.DELETED.equals(incomingChange.getChangeType()))
            return true;

        if (ChangeType.DELETED.equals(existingChange.getChangeType()) && ChangeType.DELETED.equals(incomingChange.getChangeType()))
            return false;

        if (ChangeType.DELETED.equals(existingChange.getChangeType()) && ChangeType.NEW.equals(incomingChange.getChangeType()))
            return true;

        if (ChangeType.NEW.equals(existingChange.getChangeType()) && ChangeType.DELETED.equals(incomingChange.getChangeType()))
            return true;

        throw new IllegalStateException("Unsupported combination of changes has occured at a conflict between " + existingChange + " and " + incomingChange.toString());
    }

    public SynergyChange getExistingChange() {
        return changeInConflict.getKey();
    }

    public SynergyChange getIncomingChange() {
        return changeInConflict.getValue();
    }

    public void setExistingChangeRecord(SynergyChangeModel existingChangeRecord) {
        this.existingChangeRecord = existingChangeRecord;
    }

    public SynergyChangeModel getExistingChangeRecord() {
        return existingChangeRecord;
    }
}
