/*
 * Handles change-manifest entries for system themes, doing only deletions here. Any NEW or CHANGED
 * entry throws IllegalStateException. A DELETED entry removes the theme whose name is the changed
 * object's name, acting for the context's user.
 */
package com.renlavex.synergy.process.theme;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

public class SystemThemeProcessor extends SynergyRootChangeProcessor {

    public SystemThemeProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    @Override
    protected void applyChangesFromPojos(SynergyChange synergyChanges) throws Throwable {
        if (!synergyChanges.getChangeType().equals(ChangeType.DELETED)) {
            throw new IllegalStateException("NEW and CHANGED changes for System Themes should be handled by a synergy file, "
                    + "but your change manifest JSON has a CHANGED or NEW theme in it. Consult a developer.");
        }
        String themeName = synergyChanges.getChangedObjectName();
        themeMan.deleteSystemTheme(themeName, user);
    }

    /**
     * Each deletion takes effect inside applyChangesFromPojos, so there is nothing left to store
     * here.
     */
    @Override
    protected void storeChanges() throws Throwable {
        // nothing
    }
}
