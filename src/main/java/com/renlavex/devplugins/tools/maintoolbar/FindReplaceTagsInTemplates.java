/*
 * Searches the option maps of the latest notebook templates, and of their entries, for keys that
 * match a tag the user enters, lists every hit, and can then rename or delete those keys. run asks
 * for the tag and compiles it as a regex when it can. It then walks the templates, and each
 * template's entries, in alpha-integer name order, recording at most one location per template and
 * per entry. If the user picks Replace Tags, updateTags repeats the same walk with the same match
 * test over the same template info list, rewriting the matching keys.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds tags in any notebook experiment templates that match a search string.
 */
public class FindReplaceTagsInTemplates extends DefaultButtonPlugin {
    public FindReplaceTagsInTemplates(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Find/Replace Tags in Notebook Templates";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    /**
     * A key matches when it is not blank and either equals the tag ignoring case or contains text
     * the tag matches as a regex. For the tag "lot", both "LOT" (case-insensitive equality) and
     * "lotNumber" (find() searches anywhere in the key) match.
     */
    @Override
    public PluginResult run() throws Throwable {
        // StringUtils.trim passes null through, so a cancelled or blank input ends the run with an
        // empty result before any server call.
        String tagString = StringUtils.trim(clientCallback.showInputDialog("Enter tag literal or regex:"));
        if(StringUtils.isBlank(tagString)) {
            return new PluginResult();
        }
        // Input that is not a valid regex, such as "[abc", leaves tagMatcher null, so matching
        // falls back to case-insensitive equality with the whole key. A valid pattern yields one
        // matcher that is reset onto each key.
        Matcher tagMatcher = null;
        try {
            Pattern pat = Pattern.compile(tagString);
            tagMatcher = pat.matcher("");
        } catch(Throwable t) {
            tagMatcher = null;
        }
        NotebookExperimentManager notebookExperimentManager = dataMgmtServer.getNotebookExperimentManager(user);
        List<TemplateExperimentInfo> latestTemplateExperimentInfoList = notebookExperimentManager.getLatestTemplateExperimentInfoList(user);
        List<String> foundLocations = new ArrayList<>();
        for(TemplateExperimentInfo templateExperimentInfo : latestTemplateExperimentInfoList.stream().sorted((o1,o2)->AlphaIntegerStringComparator.ALPHA_INTEGER.compare(o1.getTemplateName(), o2.getTemplateName())).collect(Collectors.toList())) {
            TemplateExperiment templateExperiment = notebookExperimentManager.getTemplateExperiment(templateExperimentInfo.getTemplateId(), user);
            Map<String,String> templateExperimentOptionMap = templateExperiment.getTemplateExperimentOptionMap(user);
            for(String key : new ArrayList<>(templateExperimentOptionMap.keySet())) {
                if(StringUtils.isNotBlank(key) && (StringUtils.equalsIgnoreCase(key, tagString) || (tagMatcher!=null&&tagMatcher.reset(key).find()))) {
                    foundLocations.add("Template: "+templateExperimentInfo.getTemplateName());
                    // Stopping at the first matching key lists each template once, however many of
                    // its tags match; the entry loop below does the same per entry.
                    break;
                }
            }
            for(TemplateEntry templateEntry : templateExperiment.getTemplateEntryList().stream().sorted((o1,o2)->AlphaIntegerStringComparator.ALPHA_INTEGER.compare(o1.getExperimentEntryName(), o2.getExperimentEntryName())).collect(Collectors.toList())) {
                Map<String,String> templateEntryOptionMap = templateExperiment.getEntryOptions(templateEntry, user);
                for(String key : templateEntryOptionMap.keySet()) {
                    if(StringUtils.isNotBlank(key) && (StringUtils.equalsIgnoreCase(key, tagString) || (tagMatcher!=null&&tagMatcher.reset(key).find()))) {
                        foundLocations.add("Entry '"+templateEntry.getExperimentEntryName()+"' in Template: "+templateExperimentInfo.getTemplateName());
                        break;
                    }
                }
            }
        }
        if(!foundLocations.isEmpty()) {
            foundLocations.add(0, "The tag '"+tagString+"' was found in the following locations: ");
            // The dialog returns the index of the chosen button, so 0 is Replace Tags; any other
            // answer leaves the templates unchanged.
            int replaceTags = clientCallback.showOptionDialog("Tags found", StringUtils.join(foundLocations,"\n" ), new String[] {"Replace Tags", "Skip Replacement"}, 1);
            if(replaceTags == 0 ) {
                String replacementString = StringUtils.trim(clientCallback.showInputDialog("Enter replacement tag key:"));
                // A blank replacement turns the operation into deletion, which needs an explicit
                // yes; answering no returns without changing anything.
                if(StringUtils.isBlank(replacementString)) {
                    Boolean yes = clientCallback.showYesNoDialog("Remove Tag", "Remove tag without replacement?", false);
                    if(!yes) {
                        return new PluginResult();
                    }
                }
                // The info list from the search is passed on, so updateTags visits the same
                // templates the search listed, though it fetches each template again.
                updateTags(tagString, replacementString, tagMatcher, notebookExperimentManager, latestTemplateExperimentInfoList);
            }
        } else {
            displayInfo("The tag '"+tagString+"' was not found in any locations.");
        }
        return new PluginResult();
    }

    /**
     * Iterating over a copy of each key set lets the loops remove and put keys without disturbing
     * the live map. The template is stored after every single key change, so a template with three
     * matching keys is stored three times.
     */
    private void updateTags(String tagString, String replacementString, Matcher tagMatcher, NotebookExperimentManager notebookExperimentManager, List<TemplateExperimentInfo> latestTemplateExperimentInfoList) throws RemoteException, ServerException {
        for(TemplateExperimentInfo templateExperimentInfo : latestTemplateExperimentInfoList.stream().sorted((o1,o2)->AlphaIntegerStringComparator.ALPHA_INTEGER.compare(o1.getTemplateName(), o2.getTemplateName())).collect(Collectors.toList())) {
            TemplateExperiment templateExperiment = notebookExperimentManager.getTemplateExperiment(templateExperimentInfo.getTemplateId(), user);
            Map<String,String> templateExperimentOptionMap = templateExperiment.getTemplateExperimentOptionMap(user);
            for(String key : new ArrayList<>(templateExperimentOptionMap.keySet())) {
                if(StringUtils.isNotBlank(key) && (StringUtils.equalsIgnoreCase(key, tagString) || (tagMatcher!=null&&tagMatcher.reset(key).find()))) {
                    // With tag "lot" and replacement "batch", the option "lotNumber"→"A1" becomes
                    // "batch"→"A1". If several keys match, they all land under "batch" and the
                    // last put wins. A blank replacement only removes the key.
                    String keyValue = templateExperimentOptionMap.remove(key);
                    if(StringUtils.isNotBlank(replacementString)) {
                        templateExperimentOptionMap.put(replacementString, keyValue);
                    }
                    templateExperiment.setTemplateExperimentOptionMap(templateExperimentOptionMap, user);
                    notebookExperimentManager.storeTemplateExperiment(templateExperiment, user);
                }
            }
            for(TemplateEntry templateEntry : templateExperiment.getTemplateEntryList().stream().sorted((o1,o2)->AlphaIntegerStringComparator.ALPHA_INTEGER.compare(o1.getExperimentEntryName(), o2.getExperimentEntryName())).collect(Collectors.toList())) {
                Map<String,String> templateEntryOptionMap = templateExperiment.getEntryOptions(templateEntry, user);
                for(String key : new ArrayList<>(templateEntryOptionMap.keySet())) {
                    if(StringUtils.isNotBlank(key) && (StringUtils.equalsIgnoreCase(key, tagString) || (tagMatcher!=null&&tagMatcher.reset(key).find()))) {
                        String keyValue = templateEntryOptionMap.remove(key);
                        if(StringUtils.isNotBlank(replacementString)) {
                            templateEntryOptionMap.put(replacementString, keyValue);
                        }
                        // Entry options are written back through setEntryOptions, and then the
                        // whole template is stored, as with the template-level map.
                        templateExperiment.setEntryOptions(templateEntry, templateEntryOptionMap, user);
                        notebookExperimentManager.storeTemplateExperiment(templateExperiment, user);
                    }
                }
            }
        }
    }

    /**
     * run gets its own confirmation through its option and yes/no dialogs before anything is
     * changed.
     */
    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }
}
