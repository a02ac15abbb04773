/*
 * Applies a batch of change records to the single condition term held by a rule. Each change can
 * create, edit, convert or clear that term, and through nested combine terms it can reach any term
 * beneath it. Each change is split into attributes and sub-changes, and its change type picks
 * create, edit or delete. handleAttributesAndSubChanges then routes the term to one handler per
 * term kind. Every handler removes the attribute and sub-change keys it understands and throws if
 * anything is left, so known keys must be removed before those leftover checks run. Components,
 * entries and types are passed on to three helper processors built from the same context.
 */
package com.renlavex.synergy.process.rule;

import com.google.common.collect.Multimap;
import com.renlavex.api.eln.experimententry.ExperimentEntryStatus;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.rulesengine.VeloxRuleBase;
import com.renlavex.api.rulesengine.terms.ElnEntryAttributeFunctionTerm;
import com.renlavex.api.rulesengine.terms.ElnEntryFunctionTerm;
import com.renlavex.api.rulesengine.terms.ElnExperimentAttributeFunctionTerm;
import com.renlavex.api.rulesengine.terms.ElnExperimentFunctionTerm;
import com.renlavex.api.rulesengine.terms.FieldCompareTerm;
import com.renlavex.api.rulesengine.terms.FieldFunctionTerm;
import com.renlavex.api.rulesengine.terms.RuleCombineTerm;
import com.renlavex.api.rulesengine.terms.StringCompareFunctionTerm;
import com.renlavex.api.rulesengine.terms.TypeFunctionTerm;
import com.renlavex.api.rulesengine.terms.VeloxRuleTerm;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Calls such as separateSubChangesAndAttributes and getStringAttributeValue are not declared here,
 * so they come from the SynergyChangeProcessor superclass.
 */
public class VeloxRuleTermProcessor extends SynergyChangeProcessor
{
   /**
    * Term type names. The String switches in createNewTerm and handleAttributesAndSubChanges match
    * them exactly, so case matters and "rulecombine" is rejected. They also label the error
    * messages each handler raises.
    */
   private static final String RULE_COMBINE_TERM_TYPE_STRING = "RuleCombine";
   private static final String FIELD_COMPARE_TERM_TYPE_STRING = "FieldCompare";
   private static final String ELN_ENTRY_FUNCTION_TERM_TYPE_STRING = "ElnEntryFunction";
   private static final String ELN_EXPERIMENT_FUNCTION_TERM_TYPE_STRING = "ElnExperimentFunction";
   private static final String ELN_ENTRY_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING = "ElnEntryAttributeFunction";
   private static final String ELN_EXPERIMENT_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING = "ElnExperimentAttributeFunction";
   private static final String FIELD_FUNCTION_TERM_TYPE_STRING = "FieldFunction";
   private static final String STRING_COMPARE_FUNCTION_TERM_TYPE_STRING = "StringCompareFunction";
   private static final String TYPE_FUNCTION_TERM_TYPE_STRING = "TypeFunction";
   /**
    * Operator names shared by several handlers. Unlike the term type, operators are compared
    * ignoring case, so "isnew" selects IsNew.
    */
   private static final String IS_NEW = "IsNew";
   private static final String IS_CHANGED = "IsChanged";

   /**
    * Helper processors that handle the edits below a term: rule term components, ELN entries and
    * types. Each is built once per instance from the same context as this processor.
    */
   private final VeloxRuleTermComponentProcessor veloxRuleTermComponentProcessor;
   private final VeloxElnEntryProcessor veloxElnEntryProcessor;
   private final VeloxTypeProcessor veloxTypeProcessor;

   /**
    * The three helpers are built after the superclass, so all of them use the given context. Any
    * exception from their constructors propagates through the declared Throwable.
    */
   public VeloxRuleTermProcessor(ExemplarContext exemplarContext) throws Throwable
   {
      super(exemplarContext);
      veloxRuleTermComponentProcessor = new VeloxRuleTermComponentProcessor(exemplarContext);
      veloxElnEntryProcessor = new VeloxElnEntryProcessor(exemplarContext);
      veloxTypeProcessor = new VeloxTypeProcessor(exemplarContext);
   }

   /**
    * Applies each change in order to the rule's top-level term. A NEW change builds a term from
    * its VeloxTermType and then fills it, CHANGED edits the term already on the rule, and DELETED
    * clears it. Every case overwrites the whole slot, so several changes in one collection act in
    * sequence and the last one decides what is left. An empty collection leaves the rule
    * untouched.
    */
   public void applyVeloxRuleTermChangesToSystem(VeloxRuleBase rule, Collection<SynergyChange> changes)
   {
      for (SynergyChange change : changes)
      {
         // Splits the change into an attribute map and sub-changes keyed by type. The handlers
         // below remove entries from both as they consume them.
         FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
         switch (fullChangeInfo.getChangeType())
         {
            case NEW:
            {
               // createNewTerm only reads VeloxTermType, so the key is still present when
               // handleAttributesAndSubChanges removes it. The freshly built term already has the
               // matching class, so no conversion happens on this path.
               VeloxRuleTerm newTerm = createNewTerm(fullChangeInfo);
               newTerm = handleAttributesAndSubChanges(newTerm, fullChangeInfo);
               rule.setVeloxRuleTerm(newTerm);
               // continue jumps straight to the next change from inside the switch.
               continue;
            }
            case CHANGED:
            {
               // The current term is passed in and the result written back, because
               // handleAttributesAndSubChanges returns a different object when the change converts
               // the term to another kind. If the rule has no term yet, an explicit type in the
               // change still produces one: null fails every instanceof test, so the conversion
               // path runs.
               VeloxRuleTerm term = rule.getVeloxRuleTerm();
               term = handleAttributesAndSubChanges(term, fullChangeInfo);
               rule.setVeloxRuleTerm(term);
               continue;
            }
            case DELETED:
               // Clearing the slot drops the whole term, including any nested left and right terms
               // beneath it.
               rule.setVeloxRuleTerm(null);
               continue;
            // Any other change type is passed over without error.
            default:
         }
      }
   }

   /**
    * Same create, edit and delete steps as the top-level method, aimed at the left slot of a
    * combine term. handleRuleCombineTerm calls this method, and the term built here may itself be
    * a combine term. The two methods therefore recurse down a nested tree, one level per
    * sub-change.
    */
   private void applyLeftVeloxRuleTermChangesToSystem(RuleCombineTerm baseTerm, Collection<SynergyChange> changes)
   {
      for (SynergyChange change : changes)
      {
         FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
         switch (fullChangeInfo.getChangeType())
         {
            case NEW:
            {
               VeloxRuleTerm newTerm = createNewTerm(fullChangeInfo);
               newTerm = handleAttributesAndSubChanges(newTerm, fullChangeInfo);
               // A NEW change replaces the left term outright, so any earlier left subtree is
               // discarded rather than merged.
               baseTerm.setLeftTerm(newTerm);
               continue;
            }
            case CHANGED:
            {
               // Reading the current left term first lets an edit keep that term's operator and
               // sub-terms unless this change overrides them.
               VeloxRuleTerm term = baseTerm.getLeftTerm();
               term = handleAttributesAndSubChanges(term, fullChangeInfo);
               baseTerm.setLeftTerm(term);
               continue;
            }
            case DELETED:
               // Only the left slot is cleared; the right term and the combine operator stay as
               // they were.
               baseTerm.setLeftTerm(null);
               continue;
            default:
         }
      }
   }

   /**
    * Mirror of the left-slot method, reading and writing the right slot through RuleCombineTerm's
    * right-side getter and setter.
    */
   private void applyRightVeloxRuleTermChangesToSystem(RuleCombineTerm baseTerm, Collection<SynergyChange> changes)
   {
      for (SynergyChange change : changes)
      {
         FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
         switch (fullChangeInfo.getChangeType())
         {
            case NEW:
            {
               VeloxRuleTerm newTerm = createNewTerm(fullChangeInfo);
               newTerm = handleAttributesAndSubChanges(newTerm, fullChangeInfo);
               // As on the left side, a NEW change replaces any existing right subtree.
               baseTerm.setRightTerm(newTerm);
               continue;
            }
            case CHANGED:
            {
               VeloxRuleTerm term = baseTerm.getRightTerm();
               term = handleAttributesAndSubChanges(term, fullChangeInfo);
               baseTerm.setRightTerm(term);
               continue;
            }
            case DELETED:
               baseTerm.setRightTerm(null);
               continue;
            default:
         }
      }
   }

   /**
    * Picks the empty term class named by the VeloxTermType attribute.
    * handleAttributesAndSubChanges fills in the operator and children afterwards. The attribute is
    * read with get, not remove, so it stays in the map for that later step.
    */
   private VeloxRuleTerm createNewTerm(FullChangeInfo fullChangeInfo)
   {
      String type = getStringAttributeValue(fullChangeInfo.getAttributes().get("VeloxTermType"));
      // A switch on a String throws NullPointerException when the value is null, so a NEW change
      // whose type resolves to null fails here, not at the default branch.
      switch (type)
      {
         case RULE_COMBINE_TERM_TYPE_STRING:
            return new RuleCombineTerm();
         case FIELD_COMPARE_TERM_TYPE_STRING:
            return new FieldCompareTerm();
         case ELN_ENTRY_FUNCTION_TERM_TYPE_STRING:
            return new ElnEntryFunctionTerm();
         case ELN_EXPERIMENT_FUNCTION_TERM_TYPE_STRING:
            return new ElnExperimentFunctionTerm();
         case ELN_ENTRY_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING:
            return new ElnEntryAttributeFunctionTerm();
         case ELN_EXPERIMENT_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING:
            return new ElnExperimentAttributeFunctionTerm();
         case FIELD_FUNCTION_TERM_TYPE_STRING:
            return new FieldFunctionTerm();
         case STRING_COMPARE_FUNCTION_TERM_TYPE_STRING:
            return new StringCompareFunctionTerm();
         case TYPE_FUNCTION_TERM_TYPE_STRING:
            return new TypeFunctionTerm();
         default:
            // An unrecognised name, including one that differs only in case, is rejected instead
            // of creating a term.
            throw new IllegalStateException("Unknown VeloxRuleTerm type: '" + type + "'");
      }
   }

   /**
    * Brings a term in line with one change and returns the term that should now sit in the slot.
    * That is a new object when the change names a different kind. With a type given, a mismatched
    * term is first converted, keeping whatever the converter can map, and the matching handler
    * then applies the remaining attributes and sub-changes. Without a type, the handler is chosen
    * from the term's runtime class.
    */
   private VeloxRuleTerm handleAttributesAndSubChanges(VeloxRuleTerm term, FullChangeInfo fullChangeInfo)
   {
      // The type key is removed, not just read. This keeps it out of the leftover-attribute check
      // that every handler ends with, as long as the handlers see this same map.
      String type = getStringAttributeValue(fullChangeInfo.getAttributes().remove("VeloxTermType"));

      // An explicit term type converts the existing term if it is of a different kind
      if (StringUtils.isNotBlank(type))
      {
         // A blank or whitespace-only type counts as absent and takes the class-based dispatch
         // below, so it neither converts the term nor throws.
         switch (type)
         {
            case RULE_COMBINE_TERM_TYPE_STRING:
               if (!(term instanceof RuleCombineTerm))
               {
                  // Conversion to a combine term starts from an empty object: nothing from the
                  // previous term is carried over.
                  term = convertTermToRuleCombine();
               }
               // After the instanceof test or the conversion above, the term has this class, so
               // the cast cannot fail. Every case below repeats the same pattern.
               handleRuleCombineTerm((RuleCombineTerm) term, fullChangeInfo);
               break;
            case FIELD_COMPARE_TERM_TYPE_STRING:
               if (!(term instanceof FieldCompareTerm))
               {
                  // Only a string compare term keeps its components when it becomes a field
                  // compare term.
                  term = convertTermToFieldCompare(term);
               }
               handleFieldCompareTerm((FieldCompareTerm) term, fullChangeInfo);
               break;
            case ELN_ENTRY_FUNCTION_TERM_TYPE_STRING:
               if (!(term instanceof ElnEntryFunctionTerm))
               {
                  term = convertTermToElnEntryFunction(term);
               }
               handleElnEntryFunctionTerm((ElnEntryFunctionTerm) term, fullChangeInfo);
               break;
            case ELN_EXPERIMENT_FUNCTION_TERM_TYPE_STRING:
               if (!(term instanceof ElnExperimentFunctionTerm))
               {
                  term = convertTermToElnExperimentFunction(term);
               }
               handleElnExperimentFunctionTerm((ElnExperimentFunctionTerm) term, fullChangeInfo);
               break;
            case ELN_ENTRY_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING:
               if (!(term instanceof ElnEntryAttributeFunctionTerm))
               {
                  term = convertTermToElnEntryAttributeFunction(term);
               }
               handleElnEntryAttributeFunctionTerm((ElnEntryAttributeFunctionTerm) term, fullChangeInfo);
               break;
            case ELN_EXPERIMENT_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING:
               if (!(term instanceof ElnExperimentAttributeFunctionTerm))
               {
                  term = convertTermToElnExperimentAttributeFunction(term);
               }
               handleElnExperimentAttributeFunctionTerm((ElnExperimentAttributeFunctionTerm) term, fullChangeInfo);
               break;
            case FIELD_FUNCTION_TERM_TYPE_STRING:
               if (!(term instanceof FieldFunctionTerm))
               {
                  term = convertTermToFieldFunction(term);
               }
               handleFieldFunctionTerm((FieldFunctionTerm) term, fullChangeInfo);
               break;
            case STRING_COMPARE_FUNCTION_TERM_TYPE_STRING:
               if (!(term instanceof StringCompareFunctionTerm))
               {
                  term = convertTermToStringCompareFunction(term);
               }
               handleStringCompareFunctionTerm((StringCompareFunctionTerm) term, fullChangeInfo);
               break;
            case TYPE_FUNCTION_TERM_TYPE_STRING:
               if (!(term instanceof TypeFunctionTerm))
               {
                  term = convertTermToTypeFunction(term);
               }
               handleTypeFunctionTerm((TypeFunctionTerm) term, fullChangeInfo);
               break;
            default:
               throw new IllegalStateException("Unknown VeloxRuleTerm type: '" + type + "'");
         }
      }
      else
      {
         // With no type, a change can only edit a term of the kind already present; it cannot
         // change the term's kind.
         if (term instanceof RuleCombineTerm)
         {
            handleRuleCombineTerm((RuleCombineTerm) term, fullChangeInfo);
         }
         else if (term instanceof FieldCompareTerm)
         {
            handleFieldCompareTerm((FieldCompareTerm) term, fullChangeInfo);
         }
         else if (term instanceof ElnEntryFunctionTerm)
         {
            handleElnEntryFunctionTerm((ElnEntryFunctionTerm) term, fullChangeInfo);
         }
         else if (term instanceof ElnExperimentFunctionTerm)
         {
            handleElnExperimentFunctionTerm((ElnExperimentFunctionTerm) term, fullChangeInfo);
         }
         else if (term instanceof ElnEntryAttributeFunctionTerm)
         {
            handleElnEntryAttributeFunctionTerm((ElnEntryAttributeFunctionTerm) term, fullChangeInfo);
         }
         else if (term instanceof ElnExperimentAttributeFunctionTerm)
         {
            handleElnExperimentAttributeFunctionTerm((ElnExperimentAttributeFunctionTerm) term, fullChangeInfo);
         }
         else if (term instanceof FieldFunctionTerm)
         {
            handleFieldFunctionTerm((FieldFunctionTerm) term, fullChangeInfo);
         }
         else if (term instanceof StringCompareFunctionTerm)
         {
            handleStringCompareFunctionTerm((StringCompareFunctionTerm) term, fullChangeInfo);
         }
         else if (term instanceof TypeFunctionTerm)
         {
            handleTypeFunctionTerm((TypeFunctionTerm) term, fullChangeInfo);
         }
         else
         {
            throw new IllegalStateException("Unknown VeloxRuleTerm type: '" + term.getClass().getCanonicalName() + "'");
         }
      }
      // Callers pick up a converted replacement only because the method returns the term instead
      // of relying on mutation alone.
      return term;
   }

   /**
    * Takes no argument because nothing is kept from the previous term.
    */
   private RuleCombineTerm convertTermToRuleCombine()
   {
      return new RuleCombineTerm();
   }

   /**
    * Builds an empty field compare term. When the old term was a string compare, its left and
    * right components move across. The operator is not moved, because the two kinds use different
    * operator enums, but the change that triggered the conversion can set it. Any other source
    * kind gives a term with no components.
    */
   private FieldCompareTerm convertTermToFieldCompare(VeloxRuleTerm term)
   {
      FieldCompareTerm newTerm = new FieldCompareTerm();
      if (term instanceof StringCompareFunctionTerm)
      {
         StringCompareFunctionTerm strCompFuncTerm = (StringCompareFunctionTerm) term;
         newTerm.setLeftComponent(strCompFuncTerm.getLeftComponent());
         newTerm.setRightComponent(strCompFuncTerm.getRightComponent());
      }
      return newTerm;
   }

   /**
    * Maps the old term's function onto the nearest entry function where one exists. For example,
    * an experiment term with IsNew and status Completed becomes an entry term with IsNew and
    * status Completed. From the two attribute kinds and field terms only IsChanged maps; from a
    * type term both IsChanged and IsNew map. For anything else no function setter is called on the
    * new term.
    */
   private ElnEntryFunctionTerm convertTermToElnEntryFunction(VeloxRuleTerm term)
   {
      ElnEntryFunctionTerm newTerm = new ElnEntryFunctionTerm();
      if (term instanceof ElnExperimentFunctionTerm)
      {
         ElnExperimentFunctionTerm expFuncTerm = (ElnExperimentFunctionTerm) term;
         // Only IsNew has a mapping here. Any other experiment function leaves the entry function
         // unset.
         if (expFuncTerm.getElnExperimentFunction() == ElnExperimentFunctionTerm.ElnExperimentFunction.IsNew)
         {
            newTerm.setElnEntryFunction(ElnEntryFunctionTerm.ElnEntryFunction.IsNew);
         }
         // The experiment status is carried over whatever the function value is. A status with no
         // entry counterpart comes back null and stays unset. A null status also stays unset.
         ExperimentEntryStatus status = expFuncTerm.getStatus() == null ? null : convertNotebookStatusToEntryStatus(expFuncTerm.getStatus());
         if (status != null)
         {
            newTerm.setStatus(status);
         }
      }
      else if (term instanceof ElnEntryAttributeFunctionTerm)
      {
         ElnEntryAttributeFunctionTerm entryAttrFuncTerm = (ElnEntryAttributeFunctionTerm) term;
         if (entryAttrFuncTerm.getEntryAttributeFunction() == ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsChanged)
         {
            newTerm.setElnEntryFunction(ElnEntryFunctionTerm.ElnEntryFunction.IsChanged);
         }
      }
      else if (term instanceof ElnExperimentAttributeFunctionTerm)
      {
         ElnExperimentAttributeFunctionTerm expAttrFuncTerm = (ElnExperimentAttributeFunctionTerm) term;
         if (expAttrFuncTerm.getExperimentAttributeFunction() == ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction.IsChanged)
         {
            newTerm.setElnEntryFunction(ElnEntryFunctionTerm.ElnEntryFunction.IsChanged);
         }
      }
      else if (term instanceof FieldFunctionTerm)
      {
         FieldFunctionTerm fieldFuncTerm = (FieldFunctionTerm) term;
         if (fieldFuncTerm.getFieldFunction() == FieldFunctionTerm.FieldFunction.IsChanged)
         {
            newTerm.setElnEntryFunction(ElnEntryFunctionTerm.ElnEntryFunction.IsChanged);
         }
      }
      else if (term instanceof TypeFunctionTerm)
      {
         TypeFunctionTerm typeFuncTerm = (TypeFunctionTerm) term;
         if (typeFuncTerm.getTypeFunction() == TypeFunctionTerm.TypeFunction.IsChanged)
         {
            newTerm.setElnEntryFunction(ElnEntryFunctionTerm.ElnEntryFunction.IsChanged);
         }
         else if (typeFuncTerm.getTypeFunction() == TypeFunctionTerm.TypeFunction.IsNew)
         {
            newTerm.setElnEntryFunction(ElnEntryFunctionTerm.ElnEntryFunction.IsNew);
         }
      }
      return newTerm;
   }

   /**
    * Only entry and type terms carry anything into an experiment function term. IsNew maps across
    * from both, and an entry term's status is translated when it has an experiment counterpart. An
    * entry term with IsChanged, for instance, gives an experiment term with no function set,
    * because no IsChanged mapping exists here.
    */
   private ElnExperimentFunctionTerm convertTermToElnExperimentFunction(VeloxRuleTerm term)
   {
      ElnExperimentFunctionTerm newTerm = new ElnExperimentFunctionTerm();
      if (term instanceof ElnEntryFunctionTerm)
      {
         ElnEntryFunctionTerm entryFuncTerm = (ElnEntryFunctionTerm) term;
         if (entryFuncTerm.getElnEntryFunction() == ElnEntryFunctionTerm.ElnEntryFunction.IsNew)
         {
            newTerm.setElnExperimentFunction(ElnExperimentFunctionTerm.ElnExperimentFunction.IsNew);
         }
         // Enabled and Disabled have no experiment counterpart and come back null, so the status
         // stays unset. A null status skips the conversion entirely.
         NotebookExperiment.NotebookExperimentStatus status = entryFuncTerm.getStatus() == null ? null : convertEntryStatusToExperimentStatus(entryFuncTerm.getStatus());
         if (status != null)
         {
            newTerm.setStatus(status);
         }
      }
      else if (term instanceof TypeFunctionTerm)
      {
         TypeFunctionTerm typeFuncTerm = (TypeFunctionTerm) term;
         if (typeFuncTerm.getTypeFunction() == TypeFunctionTerm.TypeFunction.IsNew)
         {
            newTerm.setElnExperimentFunction(ElnExperimentFunctionTerm.ElnExperimentFunction.IsNew);
         }
      }
      return newTerm;
   }

   /**
    * Only IsChanged and IsCleared carry over into an entry attribute term, and IsCleared comes
    * only from a field function term. A field term with IsBlank, for example, produces an entry
    * attribute term with no function set.
    */
   private ElnEntryAttributeFunctionTerm convertTermToElnEntryAttributeFunction(VeloxRuleTerm term)
   {
      ElnEntryAttributeFunctionTerm newTerm = new ElnEntryAttributeFunctionTerm();
      if (term instanceof ElnEntryFunctionTerm)
      {
         ElnEntryFunctionTerm entryFuncTerm = (ElnEntryFunctionTerm) term;
         if (entryFuncTerm.getElnEntryFunction() == ElnEntryFunctionTerm.ElnEntryFunction.IsChanged)
         {
            newTerm.setEntryAttributeFunction(ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsChanged);
         }
      }
      else if (term instanceof ElnExperimentAttributeFunctionTerm)
      {
         ElnExperimentAttributeFunctionTerm expAttrFuncTerm = (ElnExperimentAttributeFunctionTerm) term;
         if (expAttrFuncTerm.getExperimentAttributeFunction() == ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction.IsChanged)
         {
            newTerm.setEntryAttributeFunction(ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsChanged);
         }
      }
      else if (term instanceof FieldFunctionTerm)
      {
         FieldFunctionTerm fieldFuncTerm = (FieldFunctionTerm) term;
         if (fieldFuncTerm.getFieldFunction() == FieldFunctionTerm.FieldFunction.IsChanged)
         {
            newTerm.setEntryAttributeFunction(ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsChanged);
         }
         else if (fieldFuncTerm.getFieldFunction() == FieldFunctionTerm.FieldFunction.IsCleared)
         {
            newTerm.setEntryAttributeFunction(ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsCleared);
         }
      }
      else if (term instanceof TypeFunctionTerm)
      {
         TypeFunctionTerm typeFuncTerm = (TypeFunctionTerm) term;
         if (typeFuncTerm.getTypeFunction() == TypeFunctionTerm.TypeFunction.IsChanged)
         {
            newTerm.setEntryAttributeFunction(ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsChanged);
         }
      }
      return newTerm;
   }

   /**
    * Only IsChanged carries into an experiment attribute term, from any of the four kinds tested
    * here. An entry attribute term with IsCleared, for instance, gives a term with no function
    * set.
    */
   private ElnExperimentAttributeFunctionTerm convertTermToElnExperimentAttributeFunction(VeloxRuleTerm term)
   {
      ElnExperimentAttributeFunctionTerm newTerm = new ElnExperimentAttributeFunctionTerm();
      if (term instanceof ElnEntryFunctionTerm)
      {
         ElnEntryFunctionTerm entryFuncTerm = (ElnEntryFunctionTerm) term;
         if (entryFuncTerm.getElnEntryFunction() == ElnEntryFunctionTerm.ElnEntryFunction.IsChanged)
         {
            newTerm.setExperimentAttributeFunction(ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction.IsChanged);
         }
      }
      else if (term instanceof ElnEntryAttributeFunctionTerm)
      {
         ElnEntryAttributeFunctionTerm entryAttrFuncTerm = (ElnEntryAttributeFunctionTerm) term;
         if (entryAttrFuncTerm.getEntryAttributeFunction() == ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsChanged)
         {
            newTerm.setExperimentAttributeFunction(ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction.IsChanged);
         }
      }
      else if (term instanceof FieldFunctionTerm)
      {
         FieldFunctionTerm fieldFuncTerm = (FieldFunctionTerm) term;
         if (fieldFuncTerm.getFieldFunction() == FieldFunctionTerm.FieldFunction.IsChanged)
         {
            newTerm.setExperimentAttributeFunction(ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction.IsChanged);
         }
      }
      else if (term instanceof TypeFunctionTerm)
      {
         TypeFunctionTerm typeFuncTerm = (TypeFunctionTerm) term;
         if (typeFuncTerm.getTypeFunction() == TypeFunctionTerm.TypeFunction.IsChanged)
         {
            newTerm.setExperimentAttributeFunction(ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction.IsChanged);
         }
      }
      return newTerm;
   }

   /**
    * IsChanged carries over from every kind tested here; IsCleared carries over only from an entry
    * attribute term. As in the other function converters, the old term's component is not copied.
    */
   private FieldFunctionTerm convertTermToFieldFunction(VeloxRuleTerm term)
   {
      FieldFunctionTerm newTerm = new FieldFunctionTerm();
      if (term instanceof ElnEntryFunctionTerm)
      {
         ElnEntryFunctionTerm entryFuncTerm = (ElnEntryFunctionTerm) term;
         if (entryFuncTerm.getElnEntryFunction() == ElnEntryFunctionTerm.ElnEntryFunction.IsChanged)
         {
            newTerm.setFieldFunction(FieldFunctionTerm.FieldFunction.IsChanged);
         }
      }
      else if (term instanceof ElnEntryAttributeFunctionTerm)
      {
         ElnEntryAttributeFunctionTerm entryAttrFuncTerm = (ElnEntryAttributeFunctionTerm) term;
         if (entryAttrFuncTerm.getEntryAttributeFunction() == ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsChanged)
         {
            newTerm.setFieldFunction(FieldFunctionTerm.FieldFunction.IsChanged);
         }
         else if (entryAttrFuncTerm.getEntryAttributeFunction() == ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsCleared)
         {
            newTerm.setFieldFunction(FieldFunctionTerm.FieldFunction.IsCleared);
         }
      }
      else if (term instanceof ElnExperimentAttributeFunctionTerm)
      {
         ElnExperimentAttributeFunctionTerm expAttrFuncTerm = (ElnExperimentAttributeFunctionTerm) term;
         if (expAttrFuncTerm.getExperimentAttributeFunction() == ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction.IsChanged)
         {
            newTerm.setFieldFunction(FieldFunctionTerm.FieldFunction.IsChanged);
         }
      }
      else if (term instanceof TypeFunctionTerm)
      {
         TypeFunctionTerm typeFuncTerm = (TypeFunctionTerm) term;
         if (typeFuncTerm.getTypeFunction() == TypeFunctionTerm.TypeFunction.IsChanged)
         {
            newTerm.setFieldFunction(FieldFunctionTerm.FieldFunction.IsChanged);
         }
      }
      return newTerm;
   }

   /**
    * Reverse of convertTermToFieldCompare. A field compare term hands its left and right
    * components to the new string compare term, and its operator is dropped. Other kinds give a
    * term with no components.
    */
   private StringCompareFunctionTerm convertTermToStringCompareFunction(VeloxRuleTerm term)
   {
      StringCompareFunctionTerm newTerm = new StringCompareFunctionTerm();
      if (term instanceof FieldCompareTerm)
      {
         FieldCompareTerm fieldCompTerm = (FieldCompareTerm)term;
         newTerm.setLeftComponent(fieldCompTerm.getLeftComponent());
         newTerm.setRightComponent(fieldCompTerm.getRightComponent());
      }
      return newTerm;
   }

   /**
    * Picks IsNew or IsChanged from whichever function the old term holds. An entry term with
    * IsBeingSubmitted, or an experiment term with IsExperimentStatusChangingTo, maps to nothing,
    * and the type term's function stays unset.
    */
   private TypeFunctionTerm convertTermToTypeFunction(VeloxRuleTerm term)
   {
      TypeFunctionTerm newTerm = new TypeFunctionTerm();
      if (term instanceof ElnEntryFunctionTerm)
      {
         ElnEntryFunctionTerm entryFuncTerm = (ElnEntryFunctionTerm) term;
         if (entryFuncTerm.getElnEntryFunction() == ElnEntryFunctionTerm.ElnEntryFunction.IsNew)
         {
            newTerm.setTypeFunction(TypeFunctionTerm.TypeFunction.IsNew);
         }
         else if (entryFuncTerm.getElnEntryFunction() == ElnEntryFunctionTerm.ElnEntryFunction.IsChanged)
         {
            newTerm.setTypeFunction(TypeFunctionTerm.TypeFunction.IsChanged);
         }
      }
      else if (term instanceof ElnExperimentFunctionTerm)
      {
         ElnExperimentFunctionTerm expFuncTerm = (ElnExperimentFunctionTerm) term;
         if (expFuncTerm.getElnExperimentFunction() == ElnExperimentFunctionTerm.ElnExperimentFunction.IsNew)
         {
            newTerm.setTypeFunction(TypeFunctionTerm.TypeFunction.IsNew);
         }
      }
      else if (term instanceof ElnEntryAttributeFunctionTerm)
      {
         ElnEntryAttributeFunctionTerm entryAttrFuncTerm = (ElnEntryAttributeFunctionTerm) term;
         if (entryAttrFuncTerm.getEntryAttributeFunction() == ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsChanged)
         {
            newTerm.setTypeFunction(TypeFunctionTerm.TypeFunction.IsChanged);
         }
      }
      else if (term instanceof ElnExperimentAttributeFunctionTerm)
      {
         ElnExperimentAttributeFunctionTerm expAttrFuncTerm = (ElnExperimentAttributeFunctionTerm) term;
         if (expAttrFuncTerm.getExperimentAttributeFunction() == ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction.IsChanged)
         {
            newTerm.setTypeFunction(TypeFunctionTerm.TypeFunction.IsChanged);
         }
      }
      else if (term instanceof FieldFunctionTerm)
      {
         FieldFunctionTerm fieldFuncTerm = (FieldFunctionTerm) term;
         if (fieldFuncTerm.getFieldFunction() == FieldFunctionTerm.FieldFunction.IsChanged)
         {
            newTerm.setTypeFunction(TypeFunctionTerm.TypeFunction.IsChanged);
         }
      }
      return newTerm;
   }

   /**
    * Translates the six statuses that the two enums share by name. None, New and Canceled appear
    * only on the experiment side and return null, which both callers treat as "leave the status
    * unset".
    */
   private ExperimentEntryStatus convertNotebookStatusToEntryStatus(NotebookExperiment.NotebookExperimentStatus status)
   {
      switch (status)
      {
         case LockedAwaitingApproval:
            return ExperimentEntryStatus.LockedAwaitingApproval;
         case LockedRejected:
            return ExperimentEntryStatus.LockedRejected;
         case UnlockedChangesRequired:
            return ExperimentEntryStatus.UnlockedChangesRequired;
         case UnlockedElnAdministrator:
            return ExperimentEntryStatus.UnlockedElnAdministrator;
         case CompletedApproved:
            return ExperimentEntryStatus.CompletedApproved;
         case Completed:
            return ExperimentEntryStatus.Completed;
         case None:
         case New:
         case Canceled:
            return null;
         default:
            // Reached only for a value not named in the cases above.
            throw new IllegalStateException("Unknown NotebookExperimentStatus: '" + status.getClass().getCanonicalName() + "' to convert to an Entry Status");
      }
   }

   /**
    * Inverse of the method above. Enabled and Disabled appear only on the entry side and return
    * null.
    */
   private NotebookExperiment.NotebookExperimentStatus convertEntryStatusToExperimentStatus(ExperimentEntryStatus status)
   {
      switch (status)
      {
         case LockedAwaitingApproval:
            return NotebookExperiment.NotebookExperimentStatus.LockedAwaitingApproval;
         case LockedRejected:
            return NotebookExperiment.NotebookExperimentStatus.LockedRejected;
         case UnlockedChangesRequired:
            return NotebookExperiment.NotebookExperimentStatus.UnlockedChangesRequired;
         case UnlockedElnAdministrator:
            return NotebookExperiment.NotebookExperimentStatus.UnlockedElnAdministrator;
         case CompletedApproved:
            return NotebookExperiment.NotebookExperimentStatus.CompletedApproved;
         case Completed:
            return NotebookExperiment.NotebookExperimentStatus.Completed;
         case Enabled:
         case Disabled:
            return null;
         default:
            throw new IllegalStateException("Unknown ExperimentEntryStatus: '" + status.getClass().getCanonicalName() + "' to convert to an Experiment Status");
      }
   }

   /**
    * Reads the optional Operator attribute, accepting AND or OR in any case. It then routes
    * LeftVeloxRuleTerm and RightVeloxRuleTerm sub-changes into the two slots. A blank or null
    * operator string keeps the current operator, as when a change edits only a sub-term.
    */
   private void handleRuleCombineTerm(RuleCombineTerm term, FullChangeInfo fullChangeInfo)
   {
      Map<String, Object> attributes = fullChangeInfo.getAttributes();
      String operatorString = getStringAttributeValue(attributes.remove("Operator"));
      if (StringUtils.isNotBlank(operatorString))
      {
         RuleCombineTerm.CombineOperator operator;
         if (StringUtils.equalsIgnoreCase(operatorString, "AND"))
         {
            operator = RuleCombineTerm.CombineOperator.AND;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "OR"))
         {
            operator = RuleCombineTerm.CombineOperator.OR;
         }
         else
         {
            throw unknownOperator(operatorString, RULE_COMBINE_TERM_TYPE_STRING);
         }
         term.setCombineOperator(operator);
      }
      // Runs after Operator has been removed, so any key still in the map is one this kind does
      // not support, and the change is rejected.
      checkNoAttributesOnType(attributes, RULE_COMBINE_TERM_TYPE_STRING);

      Multimap<String, SynergyChange> subChangesByType = fullChangeInfo.getSubChangesByType();
      // removeAll returns an empty collection when the key is absent, so a change that touches
      // only the operator leaves both slots alone. Removing the key also keeps it out of the
      // leftover check below. The left side is processed before the right.
      applyLeftVeloxRuleTermChangesToSystem(term, subChangesByType.removeAll("LeftVeloxRuleTerm"));
      applyRightVeloxRuleTermChangesToSystem(term, subChangesByType.removeAll("RightVeloxRuleTerm"));
      checkNoSubChangesOnType(subChangesByType, RULE_COMBINE_TERM_TYPE_STRING);
   }

   /**
    * Same shape as the combine handler. The six comparison operators are matched ignoring case,
    * and the component processor edits the left and right components.
    */
   private void handleFieldCompareTerm(FieldCompareTerm term, FullChangeInfo fullChangeInfo)
   {
      Map<String, Object> attributes = fullChangeInfo.getAttributes();
      String operatorString = getStringAttributeValue(attributes.remove("Operator"));
      if (StringUtils.isNotBlank(operatorString))
      {
         FieldCompareTerm.TermOperator operator;
         if (StringUtils.equalsIgnoreCase(operatorString, "EqualTo"))
         {
            operator = FieldCompareTerm.TermOperator.EqualTo;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "GreaterThan"))
         {
            operator = FieldCompareTerm.TermOperator.GreaterThan;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "LessThan"))
         {
            operator = FieldCompareTerm.TermOperator.LessThan;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "NotEqualTo"))
         {
            operator = FieldCompareTerm.TermOperator.NotEqualTo;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "GreaterThanOrEqualTo"))
         {
            operator = FieldCompareTerm.TermOperator.GreaterThanOrEqualTo;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "LessThanOrEqualTo"))
         {
            operator = FieldCompareTerm.TermOperator.LessThanOrEqualTo;
         }
         else
         {
            throw unknownOperator(operatorString, FIELD_COMPARE_TERM_TYPE_STRING);
         }
         term.setTermOperator(operator);
      }
      checkNoAttributesOnType(attributes, FIELD_COMPARE_TERM_TYPE_STRING);

      Multimap<String, SynergyChange> subChangesByType = fullChangeInfo.getSubChangesByType();
      // The LeftComponent and RightComponent keys go to the matching side. Any other key remains
      // in the multimap and trips the check below.
      veloxRuleTermComponentProcessor.applyLeftVeloxRuleTermComponentChanges(term, subChangesByType.removeAll("LeftComponent"));
      veloxRuleTermComponentProcessor.applyRightVeloxRuleTermComponentChanges(term, subChangesByType.removeAll("RightComponent"));
      checkNoSubChangesOnType(subChangesByType, FIELD_COMPARE_TERM_TYPE_STRING);
   }

   /**
    * Accepts an entry function and, separately, an entry status. Either may be absent, in which
    * case it keeps its current value. Status covers the eight entry statuses listed, including
    * Enabled and Disabled, which the conversion to experiment status drops. Sub-changes under
    * VeloxElnEntry go to the entry processor.
    */
   private void handleElnEntryFunctionTerm(ElnEntryFunctionTerm term, FullChangeInfo fullChangeInfo)
   {
      Map<String, Object> attributes = fullChangeInfo.getAttributes();
      String operatorString = getStringAttributeValue(attributes.remove("Operator"));
      if (StringUtils.isNotBlank(operatorString))
      {
         ElnEntryFunctionTerm.ElnEntryFunction operator;
         if (StringUtils.equalsIgnoreCase(operatorString, IS_NEW))
         {
            operator = ElnEntryFunctionTerm.ElnEntryFunction.IsNew;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, IS_CHANGED))
         {
            operator = ElnEntryFunctionTerm.ElnEntryFunction.IsChanged;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "IsBeingSubmitted"))
         {
            operator = ElnEntryFunctionTerm.ElnEntryFunction.IsBeingSubmitted;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "IsEntryStatusChangingTo"))
         {
            operator = ElnEntryFunctionTerm.ElnEntryFunction.IsEntryStatusChangingTo;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "IsBeingInitialized"))
         {
            operator = ElnEntryFunctionTerm.ElnEntryFunction.IsBeingInitialized;
         }
         else
         {
            throw unknownOperator(operatorString, ELN_ENTRY_FUNCTION_TERM_TYPE_STRING);
         }
         term.setElnEntryFunction(operator);
      }
      // Status is read independently of Operator, so a change can set the status without touching
      // the function.
      String statusString = getStringAttributeValue(attributes.remove("Status"));
      if (StringUtils.isNotBlank(statusString))
      {
         ExperimentEntryStatus status;
         if (StringUtils.equalsIgnoreCase(statusString, "Enabled"))
         {
            status = ExperimentEntryStatus.Enabled;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "Disabled"))
         {
            status = ExperimentEntryStatus.Disabled;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "LockedAwaitingApproval"))
         {
            status = ExperimentEntryStatus.LockedAwaitingApproval;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "LockedRejected"))
         {
            status = ExperimentEntryStatus.LockedRejected;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "UnlockedChangesRequired"))
         {
            status = ExperimentEntryStatus.UnlockedChangesRequired;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "UnlockedElnAdministrator"))
         {
            status = ExperimentEntryStatus.UnlockedElnAdministrator;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "CompletedApproved"))
         {
            status = ExperimentEntryStatus.CompletedApproved;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "Completed"))
         {
            status = ExperimentEntryStatus.Completed;
         }
         else
         {
            throw unknownStatus(statusString, ELN_ENTRY_FUNCTION_TERM_TYPE_STRING);
         }
         term.setStatus(status);
      }
      checkNoAttributesOnType(attributes, ELN_ENTRY_FUNCTION_TERM_TYPE_STRING);

      Multimap<String, SynergyChange> subChangesByType = fullChangeInfo.getSubChangesByType();
      // The entry processor receives the term and the removed VeloxElnEntry changes. When there
      // are none, it gets an empty collection.
      veloxElnEntryProcessor.applyVeloxElnEntryChangesToSystem(term, subChangesByType.removeAll("VeloxElnEntry"));
      checkNoSubChangesOnType(subChangesByType, ELN_ENTRY_FUNCTION_TERM_TYPE_STRING);
   }

   /**
    * Experiment counterpart of the entry handler, with two functions and the nine statuses listed,
    * all matched ignoring case.
    */
   private void handleElnExperimentFunctionTerm(ElnExperimentFunctionTerm term, FullChangeInfo fullChangeInfo)
   {
      Map<String, Object> attributes = fullChangeInfo.getAttributes();
      String operatorString = getStringAttributeValue(attributes.remove("Operator"));
      if (StringUtils.isNotBlank(operatorString))
      {
         ElnExperimentFunctionTerm.ElnExperimentFunction operator;
         if (StringUtils.equalsIgnoreCase(operatorString, IS_NEW))
         {
            operator = ElnExperimentFunctionTerm.ElnExperimentFunction.IsNew;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "IsExperimentStatusChangingTo"))
         {
            operator = ElnExperimentFunctionTerm.ElnExperimentFunction.IsExperimentStatusChangingTo;
         }
         else
         {
            throw unknownOperator(operatorString, ELN_EXPERIMENT_FUNCTION_TERM_TYPE_STRING);
         }
         term.setElnExperimentFunction(operator);
      }
      String statusString = getStringAttributeValue(attributes.remove("Status"));
      if (StringUtils.isNotBlank(statusString))
      {
         NotebookExperiment.NotebookExperimentStatus status;
         if (StringUtils.equalsIgnoreCase(statusString, "None"))
         {
            status = NotebookExperiment.NotebookExperimentStatus.None;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "New"))
         {
            status = NotebookExperiment.NotebookExperimentStatus.New;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "LockedAwaitingApproval"))
         {
            status = NotebookExperiment.NotebookExperimentStatus.LockedAwaitingApproval;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "LockedRejected"))
         {
            status = NotebookExperiment.NotebookExperimentStatus.LockedRejected;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "UnlockedChangesRequired"))
         {
            status = NotebookExperiment.NotebookExperimentStatus.UnlockedChangesRequired;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "UnlockedElnAdministrator"))
         {
            status = NotebookExperiment.NotebookExperimentStatus.UnlockedElnAdministrator;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "CompletedApproved"))
         {
            status = NotebookExperiment.NotebookExperimentStatus.CompletedApproved;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "Completed"))
         {
            status = NotebookExperiment.NotebookExperimentStatus.Completed;
         }
         else if (StringUtils.equalsIgnoreCase(statusString, "Canceled"))
         {
            status = NotebookExperiment.NotebookExperimentStatus.Canceled;
         }
         else
         {
            throw unknownStatus(statusString, ELN_EXPERIMENT_FUNCTION_TERM_TYPE_STRING);
         }
         term.setStatus(status);
      }
      checkNoAttributesOnType(attributes, ELN_EXPERIMENT_FUNCTION_TERM_TYPE_STRING);
      // Nothing is removed from the sub-change multimap first, because this kind defines no
      // sub-change keys. Any sub-change at all makes this check throw.
      checkNoSubChangesOnType(fullChangeInfo.getSubChangesByType(), ELN_EXPERIMENT_FUNCTION_TERM_TYPE_STRING);
   }

   /**
    * Accepts IsChanged or IsCleared. It sends VeloxTermComponent sub-changes to the component
    * processor's single-component method rather than the left and right pair.
    */
   private void handleElnEntryAttributeFunctionTerm(ElnEntryAttributeFunctionTerm term, FullChangeInfo fullChangeInfo)
   {
      Map<String, Object> attributes = fullChangeInfo.getAttributes();
      String operatorString = getStringAttributeValue(attributes.remove("Operator"));
      if (StringUtils.isNotBlank(operatorString))
      {
         ElnEntryAttributeFunctionTerm.EntryAttributeFunction operator;
         if (StringUtils.equalsIgnoreCase(operatorString, IS_CHANGED))
         {
            operator = ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsChanged;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "IsCleared"))
         {
            operator = ElnEntryAttributeFunctionTerm.EntryAttributeFunction.IsCleared;
         }
         else
         {
            throw unknownOperator(operatorString, ELN_ENTRY_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING);
         }
         term.setEntryAttributeFunction(operator);
      }
      checkNoAttributesOnType(attributes, ELN_ENTRY_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING);

      Multimap<String, SynergyChange> subChangesByType = fullChangeInfo.getSubChangesByType();
      veloxRuleTermComponentProcessor.applyVeloxRuleTermComponentChange(term, subChangesByType.removeAll("VeloxTermComponent"));
      checkNoSubChangesOnType(subChangesByType, ELN_ENTRY_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING);
   }

   /**
    * Only IsChanged is accepted as an operator here. Any other non-blank value throws, even one
    * the entry attribute handler accepts, such as IsCleared.
    */
   private void handleElnExperimentAttributeFunctionTerm(ElnExperimentAttributeFunctionTerm term, FullChangeInfo fullChangeInfo)
   {
      Map<String, Object> attributes = fullChangeInfo.getAttributes();
      String operatorString = getStringAttributeValue(attributes.remove("Operator"));
      if (StringUtils.isNotBlank(operatorString))
      {
         ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction operator;
         if (StringUtils.equalsIgnoreCase(operatorString, IS_CHANGED))
         {
            operator = ElnExperimentAttributeFunctionTerm.ExperimentAttributeFunction.IsChanged;
         }
         else
         {
            throw unknownOperator(operatorString, ELN_EXPERIMENT_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING);
         }
         term.setExperimentAttributeFunction(operator);
      }
      checkNoAttributesOnType(attributes, ELN_EXPERIMENT_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING);

      Multimap<String, SynergyChange> subChangesByType = fullChangeInfo.getSubChangesByType();
      veloxRuleTermComponentProcessor.applyVeloxRuleTermComponentChange(term, subChangesByType.removeAll("VeloxTermComponent"));
      checkNoSubChangesOnType(subChangesByType, ELN_EXPERIMENT_ATTRIBUTE_FUNCTION_TERM_TYPE_STRING);
   }

   /**
    * Four field functions can be set here. No converter maps IsBlank or IsNotBlank, so both are
    * lost when the term changes kind.
    */
   private void handleFieldFunctionTerm(FieldFunctionTerm term, FullChangeInfo fullChangeInfo)
   {
      Map<String, Object> attributes = fullChangeInfo.getAttributes();
      String operatorString = getStringAttributeValue(attributes.remove("Operator"));
      if (StringUtils.isNotBlank(operatorString))
      {
         FieldFunctionTerm.FieldFunction operator;
         if (StringUtils.equalsIgnoreCase(operatorString, IS_CHANGED))
         {
            operator = FieldFunctionTerm.FieldFunction.IsChanged;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "IsCleared"))
         {
            operator = FieldFunctionTerm.FieldFunction.IsCleared;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "IsBlank"))
         {
            operator = FieldFunctionTerm.FieldFunction.IsBlank;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "IsNotBlank"))
         {
            operator = FieldFunctionTerm.FieldFunction.IsNotBlank;
         }
         else
         {
            throw unknownOperator(operatorString, FIELD_FUNCTION_TERM_TYPE_STRING);
         }
         term.setFieldFunction(operator);
      }
      checkNoAttributesOnType(attributes, FIELD_FUNCTION_TERM_TYPE_STRING);

      Multimap<String, SynergyChange> subChangesByType = fullChangeInfo.getSubChangesByType();
      veloxRuleTermComponentProcessor.applyVeloxRuleTermComponentChange(term, subChangesByType.removeAll("VeloxTermComponent"));
      checkNoSubChangesOnType(subChangesByType, FIELD_FUNCTION_TERM_TYPE_STRING);
   }

   /**
    * Sets one of three string comparisons. The left and right components are edited through the
    * same component processor calls as in the field compare handler, which matches the component
    * copy the converters make between these two kinds.
    */
   private void handleStringCompareFunctionTerm(StringCompareFunctionTerm term, FullChangeInfo fullChangeInfo)
   {
      Map<String, Object> attributes = fullChangeInfo.getAttributes();
      String operatorString = getStringAttributeValue(attributes.remove("Operator"));
      if (StringUtils.isNotBlank(operatorString))
      {
         StringCompareFunctionTerm.StringCompareFunction operator;
         if (StringUtils.equalsIgnoreCase(operatorString, "Contains"))
         {
            operator = StringCompareFunctionTerm.StringCompareFunction.Contains;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "StartsWith"))
         {
            operator = StringCompareFunctionTerm.StringCompareFunction.StartsWith;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "EndsWith"))
         {
            operator = StringCompareFunctionTerm.StringCompareFunction.EndsWith;
         }
         else
         {
            throw unknownOperator(operatorString, STRING_COMPARE_FUNCTION_TERM_TYPE_STRING);
         }
         term.setStringCompareFunction(operator);
      }
      checkNoAttributesOnType(attributes, STRING_COMPARE_FUNCTION_TERM_TYPE_STRING);

      Multimap<String, SynergyChange> subChangesByType = fullChangeInfo.getSubChangesByType();
      veloxRuleTermComponentProcessor.applyLeftVeloxRuleTermComponentChanges(term, subChangesByType.removeAll("LeftComponent"));
      veloxRuleTermComponentProcessor.applyRightVeloxRuleTermComponentChanges(term, subChangesByType.removeAll("RightComponent"));
      checkNoSubChangesOnType(subChangesByType, STRING_COMPARE_FUNCTION_TERM_TYPE_STRING);
   }

   /**
    * Accepts five type functions. IsDeleted, Exists and DoesNotExist have no mapping in any
    * converter, so converting away from this kind drops them. VeloxType sub-changes go to the type
    * processor.
    */
   private void handleTypeFunctionTerm(TypeFunctionTerm term, FullChangeInfo fullChangeInfo)
   {
      Map<String, Object> attributes = fullChangeInfo.getAttributes();
      String operatorString = getStringAttributeValue(attributes.remove("Operator"));
      if (StringUtils.isNotBlank(operatorString))
      {
         TypeFunctionTerm.TypeFunction operator;
         if (StringUtils.equalsIgnoreCase(operatorString, IS_CHANGED))
         {
            operator = TypeFunctionTerm.TypeFunction.IsChanged;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, IS_NEW))
         {
            operator = TypeFunctionTerm.TypeFunction.IsNew;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "IsDeleted"))
         {
            operator = TypeFunctionTerm.TypeFunction.IsDeleted;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "Exists"))
         {
            operator = TypeFunctionTerm.TypeFunction.Exists;
         }
         else if (StringUtils.equalsIgnoreCase(operatorString, "DoesNotExist"))
         {
            operator = TypeFunctionTerm.TypeFunction.DoesNotExist;
         }
         else
         {
            throw unknownOperator(operatorString, TYPE_FUNCTION_TERM_TYPE_STRING);
         }
         term.setTypeFunction(operator);
      }
      checkNoAttributesOnType(attributes, TYPE_FUNCTION_TERM_TYPE_STRING);

      Multimap<String, SynergyChange> subChangesByType = fullChangeInfo.getSubChangesByType();
      veloxTypeProcessor.applyVeloxTypeChangesToSystem(term, subChangesByType.removeAll("VeloxType"));
      checkNoSubChangesOnType(subChangesByType, TYPE_FUNCTION_TERM_TYPE_STRING);
   }

   /**
    * Returns the exception instead of throwing it, so callers write throw unknownOperator(...).
    * That throw statement shows the compiler that the local operator is assigned on every path
    * that reaches its setter.
    */
   private IllegalStateException unknownOperator(String operatorString, String ruleType)
   {
      return new IllegalStateException("Unknown operator type on " + ruleType + " VeloxRuleTerm: '" + operatorString + "'");
   }

   /**
    * Status counterpart of unknownOperator, used by the two handlers that read a Status attribute.
    */
   private IllegalStateException unknownStatus(String statusString, String ruleType)
   {
      return new IllegalStateException("Unknown status on " + ruleType + " VeloxRuleTerm: '" + statusString + "'");
   }

   /**
    * Rejects any attribute left after a handler has removed the keys it knows. Only the first
    * leftover key, in the map's iteration order, appears in the message, so with two unknown keys
    * only one is reported. The throw comes after the operator and status have already been set on
    * the term.
    */
   private void checkNoAttributesOnType(Map<String, Object> attributes, String ruleType)
   {
      if (!attributes.isEmpty())
      {
         throw new IllegalStateException("Unknown attribute: '" + attributes.keySet().iterator().next() + "' on " + ruleType + " VeloxRuleTerm");
      }
   }

   /**
    * Sub-change counterpart of the attribute check. A key no handler removed, such as
    * LeftComponent sent to a type function term, makes it throw with the first such key named.
    * This happens after this handler's known sub-changes have already been applied.
    */
   private void checkNoSubChangesOnType(Multimap<String, SynergyChange> subChanges, String ruleType)
   {
      if (!subChanges.isEmpty())
      {
         throw new IllegalStateException("Unknown subChange type: '" + subChanges.keySet().iterator().next() + "' on " + ruleType + " VeloxRuleTerm");
      }
   }
}
