// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

public enum ExperimentEntryStatus {
    Completed("Completed"),
    CompletedApproved("Completed Approved"),
    Disabled("Disabled"),
    Enabled("Enabled"),
    LockedAwaitingApproval("Locked Awaiting Approval"),
    LockedRejected("Locked Rejected"),
    UnlockedChangesRequired("Unlocked Changes Required"),
    UnlockedElnAdministrator("Unlocked ELN Administrator");

    private final String description;

    ExperimentEntryStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
