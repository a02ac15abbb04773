/*
 * Sorts plugin descriptors into per-toolbar lists in one pass, where each descriptor may join
 * several lists or none. The flag fixed at construction decides whether descriptors are read as
 * client or server descriptors, which changes the hierarchy and notebook checks. Callers run
 * setPluginLists first and then read the results through the getters. The getters hand back the
 * stored lists themselves, so a later setPluginLists call clears and refills lists a caller
 * already holds.
 */
package com.renlavex.devplugins.tools.maintoolbar.settoolbarfunctionaccess;

import com.renlavex.api.plugin.ClientPluginDescriptor;
import com.renlavex.api.plugin.PluginDescriptor;
import com.renlavex.api.plugin.ServerPluginDescriptor;
import com.renlavex.gwt.client.base.data.layout.components.comparator.IntegerAlphaNumericStringComparator;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ToolbarPluginLists
{
   private List<PluginDescriptor> formToolbarPlugins = new ArrayList<PluginDescriptor>();
   private List<PluginDescriptor> tableToolbarPlugins = new ArrayList<PluginDescriptor>();
   private List<PluginDescriptor> chartCompToolbarPlugins = new ArrayList<PluginDescriptor>();
   private List<PluginDescriptor> hierarchyToolbarPlugins = new ArrayList<PluginDescriptor>();
   private List<PluginDescriptor> hierarchyNodeToolbarPlugins = new ArrayList<PluginDescriptor>();
   private List<PluginDescriptor> mainToolbarPlugins = new ArrayList<PluginDescriptor>();

   private List<PluginDescriptor> elnMainToolbarPlugins = new ArrayList<PluginDescriptor>();
   private List<PluginDescriptor> elnEntryToolbarPlugins = new ArrayList<PluginDescriptor>();
   private List<PluginDescriptor> elnGrabberPlugins = new ArrayList<PluginDescriptor>();
   
   /**
    * When true, every descriptor passed in must be a ClientPluginDescriptor; when false, it must
    * be a ServerPluginDescriptor, or the casts below throw ClassCastException.
    */
   private boolean isClientPlugin;

   public ToolbarPluginLists(boolean isClientPlugin)
   {
      this.isClientPlugin = isClientPlugin;
   }

   /**
    * The lists this method fills are cleared first, so repeated calls replace entries instead of
    * piling them up; an empty input leaves them all empty.
    */
   public void setPluginLists(List<? extends PluginDescriptor> pluginDescs)
   {
      formToolbarPlugins.clear();
      tableToolbarPlugins.clear();
      hierarchyToolbarPlugins.clear();
      hierarchyNodeToolbarPlugins.clear();
      mainToolbarPlugins.clear();
      elnMainToolbarPlugins.clear();
      elnEntryToolbarPlugins.clear();
      elnGrabberPlugins.clear();

      for (PluginDescriptor pluginDesc : pluginDescs)
      {
         // A descriptor qualifies either through its explicit flag or through a form data type
         // name list that IterableUtil does not treat as blank; the table and report checks below
         // follow the same either/or rule.
         boolean hasFormToolbarDataTypes = pluginDesc.isFormToolbar() || !IterableUtil.isBlank(pluginDesc.getFormDataTypeNameList());
         if (hasFormToolbarDataTypes)
         {
            formToolbarPlugins.add(pluginDesc);
         }
         boolean hasTableToolbarDataTypes = pluginDesc.isTableToolbar() || !IterableUtil.isBlank(pluginDesc.getTableDataTypeNameList());
         if (hasTableToolbarDataTypes)
         {
            tableToolbarPlugins.add(pluginDesc);
         }
         // The && short-circuits for client descriptors, so they never reach this
         // ServerPluginDescriptor cast and never join the hierarchy lists.
         boolean isHierarchyType = !isClientPlugin && ((ServerPluginDescriptor) pluginDesc).isHierarchyMainToolbar();
         if (isHierarchyType)
         {
            hierarchyToolbarPlugins.add(pluginDesc);
         }
         boolean isHierarchyNodeType = !isClientPlugin && ((ServerPluginDescriptor) pluginDesc).isHierarchyNodeToolbar();
         if (isHierarchyNodeType)
         {
            hierarchyNodeToolbarPlugins.add(pluginDesc);
         }

         boolean hasReportToolbarDataTypes = pluginDesc.isReportToolbar() || !IterableUtil.isBlank(pluginDesc.getReportDataTypeNameList());
         // Lists are not exclusive: an action-menu plugin that is not workflow-only and also names
         // form data types lands in both formToolbarPlugins and mainToolbarPlugins.
         if (pluginDesc.isActionMenu() && !pluginDesc.isWorkflowOnlyAction())
         {
             if (isClientPlugin && !hasFormToolbarDataTypes && !hasTableToolbarDataTypes
                       && !hasReportToolbarDataTypes)
                  {
                  }
             mainToolbarPlugins.add(pluginDesc);
         }
         
         // Reset for every descriptor before the branch below sets them; the client branch always
         // leaves the notebook main toolbar flag false, so elnMainToolbarPlugins only ever
         // receives server descriptors.
         boolean isNotebookGrabber = false;
         boolean isNotebookMainToolbar = false;
         boolean isNotebookEntryToolbar = false;
         
         if (isClientPlugin) 
         {
             ClientPluginDescriptor clientDesc = ((ClientPluginDescriptor) pluginDesc);
             isNotebookGrabber = clientDesc.isExperimentEntryGrabber();
             isNotebookEntryToolbar = clientDesc.isExperimentEntryTableToolbar();
             isNotebookMainToolbar = false;
         }
         else 
         {
             ServerPluginDescriptor serverDesc = ((ServerPluginDescriptor) pluginDesc);
             isNotebookGrabber = serverDesc.isNotebookExperimentGrabber();
             isNotebookEntryToolbar = serverDesc.isExperimentEntryToolbar();
             isNotebookMainToolbar = serverDesc.isNotebookExperimentMainToolbar();
              
         }
         
         if (isNotebookGrabber)
         {
             elnGrabberPlugins.add(pluginDesc);
         }
         
         if (isNotebookMainToolbar)
         {
             elnMainToolbarPlugins.add(pluginDesc); 
         }

         if (isNotebookEntryToolbar)
         {
             elnEntryToolbarPlugins.add(pluginDesc); 
         }
      }

      Comparator<PluginDescriptor> pluginComparator = new Comparator<PluginDescriptor>()
      {

         @Override
         public int compare(PluginDescriptor o1, PluginDescriptor o2)
         {
            int order1 = o1.getOrder();
            int order2 = o2.getOrder();
            if (order1 == order2)
            {
               return IntegerAlphaNumericStringComparator.ALPHA_NUMERIC
                     .compare(o1.getLine1Text() + " " + o1.getLine2Text(), o2.getLine1Text() + " " + o2.getLine2Text());
            }
            else
            {
               return Integer.compare(order1, order2);
            }
         }

      };

      // Only these five lists are sorted; the three notebook lists keep the order of the input.
      Collections.sort(mainToolbarPlugins, pluginComparator);
      Collections.sort(formToolbarPlugins, pluginComparator);
      Collections.sort(tableToolbarPlugins, pluginComparator);
      Collections.sort(hierarchyToolbarPlugins, pluginComparator);
      Collections.sort(hierarchyNodeToolbarPlugins, pluginComparator);
   }

   /**
    * Returns the stored list, not a copy, so edits made through it change this object's state.
    */
   public List<PluginDescriptor> getFormToolbarPlugins()
   {
      return formToolbarPlugins;
   }

   public List<PluginDescriptor> getTableToolbarPlugins()
   {
      return tableToolbarPlugins;
   }

   public List<PluginDescriptor> getChartComponentToolbarPlugins()
   {
      return chartCompToolbarPlugins;
   }

   public List<PluginDescriptor> getHierarchyToolbarPlugins()
   {
      return hierarchyToolbarPlugins;
   }

   public List<PluginDescriptor> getHierarchyNodeToolbarPlugins()
   {
      return hierarchyNodeToolbarPlugins;
   }

   public List<PluginDescriptor> getMainToolbarPlugins()
   {
      return mainToolbarPlugins;
   }
   
   public List<PluginDescriptor> getElnMainToolbarPlugins()
   {
       return elnMainToolbarPlugins;
   }
   
   public List<PluginDescriptor> getElnEntryToolbarPlugins()
   {
       return elnEntryToolbarPlugins;
   }
   
   public List<PluginDescriptor> getElnGrabberPlugins()
   {
       return elnGrabberPlugins;
   }
}
