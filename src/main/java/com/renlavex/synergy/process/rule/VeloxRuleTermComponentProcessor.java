/*
 * Applies change records to the component slots of rule terms: the field of a field-function term,
 * the attribute of an ELN entry or experiment attribute term, and the left and right sides of a
 * compare term. Each apply method walks its changes in order and splits each one into attributes
 * and sub-changes through the inherited separateSubChangesAndAttributes. On NEW it builds a
 * component with createTermComponent, on DELETED it clears the slot, and on CHANGED it passes the
 * current component to changeTermComponent. Both builders consume the attributes and sub-changes
 * they understand by removing them from the maps, then throw if anything is left over. Nested
 * VeloxType and VeloxElnEntry sub-changes are handed to the two helper processors held in fields.
 */
package com.renlavex.synergy.process.rule;

import com.google.common.collect.Multimap;
import com.renlavex.api.rulesengine.DateMacro;
import com.renlavex.api.rulesengine.components.DateMacroComponent;
import com.renlavex.api.rulesengine.components.ElnEntryAttribute;
import com.renlavex.api.rulesengine.components.ElnExperimentAttribute;
import com.renlavex.api.rulesengine.components.NumberFormulaComponent;
import com.renlavex.api.rulesengine.components.RawValueComponent;
import com.renlavex.api.rulesengine.components.StringFormulaComponent;
import com.renlavex.api.rulesengine.components.VeloxElnEntry;
import com.renlavex.api.rulesengine.components.VeloxElnEntryAttribute;
import com.renlavex.api.rulesengine.components.VeloxElnExperimentAttribute;
import com.renlavex.api.rulesengine.components.VeloxField;
import com.renlavex.api.rulesengine.components.VeloxTermComponent;
import com.renlavex.api.rulesengine.components.VeloxType;
import com.renlavex.api.rulesengine.terms.CompareTerm;
import com.renlavex.api.rulesengine.terms.ElnEntryAttributeFunctionTerm;
import com.renlavex.api.rulesengine.terms.ElnExperimentAttributeFunctionTerm;
import com.renlavex.api.rulesengine.terms.FieldFunctionTerm;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VeloxRuleTermComponentProcessor extends SynergyChangeProcessor {

  /**
   * Builds the VeloxType for formula and field components from a single VeloxType sub-change.
   */
  private final VeloxTypeProcessor veloxTypeProcessor;
  /**
   * Builds the VeloxElnEntry for ELN entry attribute components from a single VeloxElnEntry
   * sub-change.
   */
  private final VeloxElnEntryProcessor veloxElnEntryProcessor;

  /**
   * Both helper processors are built from the same context that is passed to the superclass, and
   * any failure while constructing them propagates to the caller.
   */
  public VeloxRuleTermComponentProcessor(ExemplarContext exemplarContext) throws Throwable {
    super(exemplarContext);
    veloxTypeProcessor = new VeloxTypeProcessor(exemplarContext);
    veloxElnEntryProcessor = new VeloxElnEntryProcessor(exemplarContext);
  }

  public void applyVeloxRuleTermComponentChange(FieldFunctionTerm term,
      Collection<SynergyChange> changes) {
    // Changes are applied one after another to the same term, so a later change in the batch acts
    // on the slot as earlier ones left it; if one change throws, the earlier ones stay applied.
    for (SynergyChange change : changes) {
      FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
      switch (fullChangeInfo.getChangeType()) {
        case NEW: //New VeloxRuleTerm Component
          // The builder picks the component class from the VeloxTermType attribute, so a
          // well-formed change can still yield some other class; only a VeloxField fits this term,
          // and anything else stops the batch with an exception.
          VeloxTermComponent newComponent = createTermComponent(fullChangeInfo);
          if (newComponent instanceof VeloxField) {
            term.setVeloxField((VeloxField) newComponent);
          } else {
            throw new IllegalStateException("Expected VeloxField Term Component under a "
                + "FieldFunctionTerm, but found: '" + newComponent.getClass().getCanonicalName()
                + "'");
          }
          break;
        case DELETED: //VeloxRuleTerm Component Deleted
          // Clearing the slot leaves the term with no field unless a later NEW change in the same
          // batch sets one.
          term.setVeloxField(null);
          break;
        case CHANGED: //VeloxRuleTerm Component Changed
          // The existing field is edited in place when the type attribute is blank or names
          // VeloxField; a different type produces a new component, which the check below then
          // rejects.
          VeloxTermComponent component = changeTermComponent(term.getVeloxField(),
              fullChangeInfo);
          if (component instanceof VeloxField) {
            term.setVeloxField((VeloxField) component);
          } else {
            throw new IllegalStateException("Expected VeloxField Term Component under a "
                + "FieldFunctionTerm, but found: '" + component.getClass().getCanonicalName() + "'");
          }
          break;
        // Change types other than NEW, DELETED and CHANGED are skipped without error, so they
        // never fail the batch.
        default:
          //No other known types to process
      }
    }
  }

  /**
   * Same flow as the field-term overload, but the slot holds an ELN entry attribute, whose
   * creation also needs exactly one VeloxElnEntry sub-change.
   */
  public void applyVeloxRuleTermComponentChange(ElnEntryAttributeFunctionTerm term,
      Collection<SynergyChange> changes) {
    for (SynergyChange change : changes) {
      FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
      switch (fullChangeInfo.getChangeType()) {
        case NEW: //New VeloxRuleTerm Component
          VeloxTermComponent newComponent = createTermComponent(fullChangeInfo);
          if (newComponent instanceof VeloxElnEntryAttribute) {
            term.setEntryAttribute((VeloxElnEntryAttribute) newComponent);
          } else {
            throw new IllegalStateException("Expected VeloxElnEntryAttribute Term Component under "
                + "a ElnEntryAttributeTerm, but found: '" + newComponent.getClass()
                .getCanonicalName() + "'");
          }
          break;
        case DELETED: //VeloxRuleTerm Component Deleted
          term.setEntryAttribute(null);
          break;
        case CHANGED: //VeloxRuleTerm Component Changed
          VeloxTermComponent component = changeTermComponent(term.getEntryAttribute(),
              fullChangeInfo);
          if (component instanceof VeloxElnEntryAttribute) {
            term.setEntryAttribute((VeloxElnEntryAttribute) component);
          } else {
            throw new IllegalStateException("Expected VeloxElnEntryAttribute Term Component under "
                + "a ElnEntryAttributeTerm, but found: '" + component.getClass().getCanonicalName()
                + "'");
          }
          break;
        default:
          //No other known types to process
      }
    }
  }

  /**
   * Same flow for experiment attribute terms; the experiment attribute component takes no
   * sub-changes, so any sub-change under a NEW one is reported as extra.
   */
  public void applyVeloxRuleTermComponentChange(ElnExperimentAttributeFunctionTerm term,
      Collection<SynergyChange> changes) {
    for (SynergyChange change : changes) {
      FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
      switch (fullChangeInfo.getChangeType()) {
        case NEW: //New VeloxRuleTerm Component
          VeloxTermComponent newComponent = createTermComponent(fullChangeInfo);
          if (newComponent instanceof VeloxElnExperimentAttribute) {
            term.setExperimentAttribute((VeloxElnExperimentAttribute) newComponent);
          } else {
            throw new IllegalStateException(
                "Expected VeloxElnExperimentAttribute Term Component under "
                    + "a ElnExperimentAttributeTerm, but found: '"
                    + newComponent.getClass().getCanonicalName() + "'");
          }
          break;
        case DELETED: //VeloxRuleTerm Component Deleted
          term.setExperimentAttribute(null);
          break;
        case CHANGED: //VeloxRuleTerm Component Changed
          VeloxTermComponent component = changeTermComponent(term.getExperimentAttribute(),
              fullChangeInfo);
          if (component instanceof VeloxElnExperimentAttribute) {
            term.setExperimentAttribute((VeloxElnExperimentAttribute) component);
          } else {
            throw new IllegalStateException(
                "Expected VeloxElnExperimentAttribute Term Component under "
                    + "a ElnExperimentAttributeTerm, but found: '"
                    + component.getClass().getCanonicalName() + "'");
          }
          break;
        default:
          //No other known types to process
      }
    }
  }

  /**
   * Unlike the typed overloads, a compare side accepts any component class, so a raw value,
   * formula, date macro, field or ELN attribute can stand on either side with no type check.
   */
  public void applyLeftVeloxRuleTermComponentChanges(CompareTerm term,
      Collection<SynergyChange> changes) {
    for (SynergyChange change : changes) {
      FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
      switch (fullChangeInfo.getChangeType()) {
        case NEW: //New VeloxRuleTerm Component
          VeloxTermComponent newComponent = createTermComponent(fullChangeInfo);
          term.setLeftComponent(newComponent);
          break;
        case DELETED: //VeloxRuleTerm Component Deleted
          term.setLeftComponent(null);
          break;
        case CHANGED: //VeloxRuleTerm Component Changed
          // A change whose VeloxTermType names another class replaces the left side outright;
          // otherwise the current component is edited and set back.
          VeloxTermComponent component = changeTermComponent(term.getLeftComponent(),
              fullChangeInfo);
          term.setLeftComponent(component);
          break;
        default:
          //No other known types to process
      }
    }
  }

  /**
   * Mirror of the left-side method that touches only the right component; the two sides are
   * independent, so each is driven by its own change collection.
   */
  public void applyRightVeloxRuleTermComponentChanges(CompareTerm term,
      Collection<SynergyChange> changes) {
    for (SynergyChange change : changes) {
      FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
      switch (fullChangeInfo.getChangeType()) {
        case NEW: //New VeloxRuleTerm Component
          VeloxTermComponent newComponent = createTermComponent(fullChangeInfo);
          term.setRightComponent(newComponent);
          break;
        case DELETED: //VeloxRuleTerm Component Deleted
          term.setRightComponent(null);
          break;
        case CHANGED: //VeloxRuleTerm Component Changed
          VeloxTermComponent component = changeTermComponent(term.getRightComponent(),
              fullChangeInfo);
          term.setRightComponent(component);
          break;
        default:
          //No other known types to process
      }
    }
  }

  /**
   * Builds a fresh component from a change. The VeloxTermType attribute selects the class, and
   * each branch removes the attributes and sub-changes it reads, so whatever remains afterwards is
   * unexpected and triggers an exception. Every path either constructs a component or throws, so
   * null is never returned.
   */
  private VeloxTermComponent createTermComponent(FullChangeInfo fullChangeInfo) {
    Map<String, Object> attributes = fullChangeInfo.getAttributes();
    // Removing the type key rather than only reading it keeps it out of the leftover check below.
    // Unlike the Raw prefix test, the switch matches exact case: 'NumberFormula' is accepted,
    // while 'numberformula' reaches default and throws; a null type string fails in the switch
    // with a NullPointerException.
    String type = getStringAttributeValue(attributes.remove("VeloxTermType"));
    Multimap<String, SynergyChange> subChanges = fullChangeInfo.getSubChangesByType();
    VeloxTermComponent termComponent;
    // The check ignores case and matches any type beginning with "Raw". The raw value is
    // stored as given, with no conversion and no sub-changes.
    if (StringUtils.startsWithIgnoreCase(type, "Raw")) {
      Object rawValue = attributes.remove("RawValue");
      termComponent = new RawValueComponent(rawValue);
    } else {
      switch (type) {
        case "StringFormula":
          String formula = getStringAttributeValue(attributes.remove("Formula"));
          // Formula and field components each require exactly one VeloxType sub-change; the helper
          // removes it so it is not counted as extra.
          termComponent = new StringFormulaComponent(makeVeloxTypeWithSubChanges(subChanges),
              formula);
          break;
        case "NumberFormula":
          String numFormula = getStringAttributeValue(attributes.remove("Formula"));
          termComponent = new NumberFormulaComponent(makeVeloxTypeWithSubChanges(subChanges),
              numFormula);
          break;
        case "DateMacro":
          String macroFormula = getStringAttributeValue(attributes.remove("Formula"));
          // RawValue is optional here. When it converts to null the one-argument constructor is
          // used; otherwise the integer is passed as well, e.g. Formula 'lastxdays' with RawValue
          // 7 gives DateMacroComponent(LastXDays, 7).
          Integer rawValue = getIntAttributeValue(attributes.remove("RawValue"));
          if (rawValue == null) {
            termComponent = new DateMacroComponent(convertDateMacroString(macroFormula));
          } else {
            termComponent = new DateMacroComponent(convertDateMacroString(macroFormula), rawValue);
          }
          break;
        case "VeloxField":
          String dataFieldName = getStringAttributeValue(attributes.remove("DataFieldName"));
          termComponent = new VeloxField(makeVeloxTypeWithSubChanges(subChanges), dataFieldName);
          break;
        case "ElnEntryAttribute":
          // For this type, the DataFieldName attribute carries the entry attribute name, e.g.
          // 'entryname' maps to ElnEntryAttribute.EntryName; the entry itself comes from the
          // single required VeloxElnEntry sub-change.
          String elnEntryAttributeString = getStringAttributeValue(
              attributes.remove("DataFieldName"));
          termComponent = VeloxElnEntryAttribute.builder()
              .entryAttribute(convertElnEntryAttributeString(elnEntryAttributeString))
              .veloxElnEntry(makeVeloxElnEntryWithSubChanges(subChanges)).build();
          break;
        case "ElnExperimentAttribute":
          String elnExperimentAttributeString = getStringAttributeValue(
              attributes.remove("DataFieldName"));
          // No sub-change is consumed for this type, so any VeloxElnEntry or VeloxType sub-change
          // sent with it is reported as extra below.
          termComponent = VeloxElnExperimentAttribute.builder()
              .experimentAttribute(convertElnExperimentAttributeString(
                  elnExperimentAttributeString)).build();
          break;
        default:
          throw new IllegalStateException("Unknown VeloxTermComponent type: '" + type + "'");
      }
    }
    // Only the first leftover key is named in the message. The component built above is discarded,
    // and the caller's slot is not updated because the exception comes before the caller's setter
    // runs.
    if (!attributes.isEmpty()) {
      throw new IllegalStateException(
          "Found extra attribute: '" + attributes.keySet().iterator().next()
              + "' under a VeloxTermComponent, type: '" + type + "'");
    }
    if (!subChanges.isEmpty()) {
      throw new IllegalStateException(
          "Found extra subChanges: '" + subChanges.keySet().iterator().next()
              + "' under a VeloxTermComponent, type: '" + type + "'");
    }
    return termComponent;
  }

  /**
   * Maps a macro name to its enum constant by case-insensitive comparison, e.g. 'thisweek' and
   * 'THISWEEK' both give ThisWeek. A null or unlisted name matches no branch and throws, quoting
   * the value.
   */
  private DateMacro convertDateMacroString(String dateMacroString) {
    if (StringUtils.equalsIgnoreCase(dateMacroString, "ThisWeek")) {
      return DateMacro.ThisWeek;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "ThisMonth")) {
      return DateMacro.ThisMonth;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "January")) {
      return DateMacro.January;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "February")) {
      return DateMacro.February;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "March")) {
      return DateMacro.March;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "April")) {
      return DateMacro.April;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "May")) {
      return DateMacro.May;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "June")) {
      return DateMacro.June;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "July")) {
      return DateMacro.July;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "August")) {
      return DateMacro.August;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "September")) {
      return DateMacro.September;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "October")) {
      return DateMacro.October;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "November")) {
      return DateMacro.November;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "December")) {
      return DateMacro.December;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "ThisYear")) {
      return DateMacro.ThisYear;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "LastYear")) {
      return DateMacro.LastYear;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "LastMonth")) {
      return DateMacro.LastMonth;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "LastXDays")) {
      return DateMacro.LastXDays;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "Today")) {
      return DateMacro.Today;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "NextMonth")) {
      return DateMacro.NextMonth;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "NextYear")) {
      return DateMacro.NextYear;
    }
    if (StringUtils.equalsIgnoreCase(dateMacroString, "NextXDays")) {
      return DateMacro.NextXDays;
    }
    throw new IllegalStateException("Unknown Date Macro: '" + dateMacroString + "'");
  }

  /**
   * Same case-insensitive lookup for ELN entry attributes, e.g. 'submitteddate' gives
   * SubmittedDate; any other name, including null, throws.
   */
  private ElnEntryAttribute convertElnEntryAttributeString(String elnEntryAttributeString) {
    if (StringUtils.equalsIgnoreCase(elnEntryAttributeString, "EntryId")) {
      return ElnEntryAttribute.EntryId;
    }
    if (StringUtils.equalsIgnoreCase(elnEntryAttributeString, "EntryName")) {
      return ElnEntryAttribute.EntryName;
    }
    if (StringUtils.equalsIgnoreCase(elnEntryAttributeString, "EntryType")) {
      return ElnEntryAttribute.EntryType;
    }
    if (StringUtils.equalsIgnoreCase(elnEntryAttributeString, "EntryDataType")) {
      return ElnEntryAttribute.EntryDataType;
    }
    if (StringUtils.equalsIgnoreCase(elnEntryAttributeString, "EntryStatus")) {
      return ElnEntryAttribute.EntryStatus;
    }
    if (StringUtils.equalsIgnoreCase(elnEntryAttributeString, "SubmittedBy")) {
      return ElnEntryAttribute.SubmittedBy;
    }
    if (StringUtils.equalsIgnoreCase(elnEntryAttributeString, "SubmittedDate")) {
      return ElnEntryAttribute.SubmittedDate;
    }
    throw new IllegalStateException("Unknown Eln Entry Attribute: '" + elnEntryAttributeString
        + "'");
  }
  
  /**
   * Case-insensitive lookup over the four experiment attributes; any other name, including null,
   * throws.
   */
  private ElnExperimentAttribute convertElnExperimentAttributeString(String
      elnExperimentAttributeString) {
    if (StringUtils.equalsIgnoreCase(elnExperimentAttributeString, "NotebookExperimentId")) {
      return ElnExperimentAttribute.NotebookExperimentId;
    }
    if (StringUtils.equalsIgnoreCase(elnExperimentAttributeString, "NotebookExperimentName")) {
      return ElnExperimentAttribute.NotebookExperimentName;
    }
    if (StringUtils.equalsIgnoreCase(elnExperimentAttributeString, "NotebookExperimentStatus")) {
      return ElnExperimentAttribute.NotebookExperimentStatus;
    }
    if (StringUtils.equalsIgnoreCase(elnExperimentAttributeString, "ApprovalDueDate")) {
      return ElnExperimentAttribute.ApprovalDueDate;
    }
    throw new IllegalStateException("Unknown Eln Experiment Attribute: '" + 
        elnExperimentAttributeString + "'");
  }

  /**
   * Requires exactly one VeloxType sub-change: more than one throws the explicit error, and none
   * makes iterator().next() throw NoSuchElementException. removeAll both returns and deletes the
   * entries, which keeps the caller's leftover check from seeing them.
   */
  private VeloxType makeVeloxTypeWithSubChanges(Multimap<String, SynergyChange> subChanges) {
    Collection<SynergyChange> typeChanges = subChanges.removeAll("VeloxType");
    if (typeChanges.size() > 1) {
      throw new IllegalStateException(
          "Not expecting more than 1 Velox Type change under new Term Component");
    }
    // The sub-change is split into attributes and sub-changes like a top-level change before the
    // type processor builds the VeloxType from it.
    FullChangeInfo typeChangeInfo = separateSubChangesAndAttributes(typeChanges.iterator().next());
    return veloxTypeProcessor.makeVeloxType(typeChangeInfo);
  }
  
  /**
   * Same contract as makeVeloxTypeWithSubChanges, but for the VeloxElnEntry key, with the entry
   * built by the ELN entry processor.
   */
  private VeloxElnEntry makeVeloxElnEntryWithSubChanges(Multimap<String, SynergyChange> subChanges) {
    Collection<SynergyChange> typeChanges = subChanges.removeAll("VeloxElnEntry");
    if (typeChanges.size() > 1) {
      throw new IllegalStateException(
          "Not expecting more than 1 Velox ELN Entry change under new Term Component");
    }
    FullChangeInfo typeChangeInfo = separateSubChangesAndAttributes(typeChanges.iterator().next());
    return veloxElnEntryProcessor.handleVeloxElnEntry(typeChangeInfo);
  }

  /**
   * Edits an existing component in place when the change keeps its class, or builds a replacement
   * through createTermComponent when VeloxTermType names a different class. Absent or blank
   * attributes leave the matching property unchanged, so a change only needs to carry what
   * differs.
   */
  private VeloxTermComponent changeTermComponent(VeloxTermComponent component,
      FullChangeInfo fullChangeInfo) {
    Map<String, Object> attributes = fullChangeInfo.getAttributes();
    // The type is read with get, not remove, because a class change hands this same change to
    // createTermComponent, which must still find VeloxTermType there.
    String type = getStringAttributeValue(attributes.get("VeloxTermType"));
    Multimap<String, SynergyChange> subChanges = fullChangeInfo.getSubChangesByType();
    //We should create a TermComponent if the component type has changed.
    if (StringUtils.isNotBlank(type)) {
      // As in createTermComponent, this prefix test ignores case.
      if (StringUtils.startsWithIgnoreCase(type, "Raw")) {
        // A null component fails every instanceof test, so a named type on an empty slot also
        // leads to creation.
        if (!(component instanceof RawValueComponent)) {
          return createTermComponent(fullChangeInfo);
        }
      } else {
        switch (type) {
          case "StringFormula":
            if (!(component instanceof StringFormulaComponent)) {
              return createTermComponent(fullChangeInfo);
            }
            break;
          case "NumberFormula":
            if (!(component instanceof NumberFormulaComponent)) {
              return createTermComponent(fullChangeInfo);
            }
            break;
          case "DateMacro":
            if (!(component instanceof DateMacroComponent)) {
              return createTermComponent(fullChangeInfo);
            }
            break;
          case "VeloxField":
            if (!(component instanceof VeloxField)) {
              return createTermComponent(fullChangeInfo);
            }
            break;
          case "ElnEntryAttribute":
            if (!(component instanceof VeloxElnEntryAttribute)) {
              return createTermComponent(fullChangeInfo);
            }
            break;
          case "ElnExperimentAttribute":
            if (!(component instanceof VeloxElnExperimentAttribute)) {
              return createTermComponent(fullChangeInfo);
            }
            break;
          // An unknown type name throws here even when the existing component could otherwise have
          // been edited.
          default:
            throw new IllegalStateException("Unknown VeloxTermComponent type: '" + type + "'");
        }
      }
    }
    // Removed now so that, on the edit path, the type key is not reported as a leftover attribute.
    attributes.remove("VeloxTermType");
    //We are modifying an existing TermComponent's attributes
    if (component instanceof RawValueComponent) {
      Object rawValue = attributes.remove("RawValue");
      // A missing or null RawValue keeps the current value, so a change cannot set a raw value to
      // null.
      if (rawValue != null) {
        ((RawValueComponent) component).setValue(rawValue);
      }
    } else if (component instanceof StringFormulaComponent) {
      String formula = getStringAttributeValue(attributes.remove("Formula"));
      // A blank formula is treated as not given, so an empty string leaves the stored formula
      // unchanged.
      if (StringUtils.isNotBlank(formula)) {
        ((StringFormulaComponent) component).setFormula(formula);
      }
      // The VeloxType sub-change is optional on edit; when present, a newly built type replaces
      // the whole current one.
      VeloxType veloxType = tryToHandleVeloxTypeFromSubChanges(subChanges);
      if (veloxType != null) {
        ((StringFormulaComponent) component).setVeloxType(veloxType);
      }
    } else if (component instanceof NumberFormulaComponent) {
      String numFormula = getStringAttributeValue(attributes.remove("Formula"));
      if (StringUtils.isNotBlank(numFormula)) {
        ((NumberFormulaComponent) component).setFormula(numFormula);
      }
      VeloxType veloxType = tryToHandleVeloxTypeFromSubChanges(subChanges);
      if (veloxType != null) {
        ((NumberFormulaComponent) component).setVeloxType(veloxType);
      }
    } else if (component instanceof DateMacroComponent) {
      String macroFormula = getStringAttributeValue(attributes.remove("Formula"));
      if (StringUtils.isNotBlank(macroFormula)) {
        ((DateMacroComponent) component).setDateMacro(convertDateMacroString(macroFormula));
      }
      // Here the presence of the key decides, not its value, so a RawValue entry holding null is
      // still converted and passed to setNumberOfDays, unlike in the raw-value branch above.
      if (attributes.containsKey("RawValue")) {
        Integer rawValue = getIntAttributeValue(attributes.remove("RawValue"));
        ((DateMacroComponent) component).setNumberOfDays(rawValue);
      }
    } else if (component instanceof VeloxField) {
      String dataFieldName = getStringAttributeValue(attributes.remove("DataFieldName"));
      if (StringUtils.isNotBlank(dataFieldName)) {
        ((VeloxField) component).setDataFieldName(dataFieldName);
      }
      VeloxType veloxType = tryToHandleVeloxTypeFromSubChanges(subChanges);
      if (veloxType != null) {
        ((VeloxField) component).setVeloxType(veloxType);
      }
    } else if (component instanceof VeloxElnEntryAttribute) {
      // As on creation, DataFieldName carries the ELN entry attribute name; a non-blank name that
      // is not recognised throws from the converter.
      String elnEntryAttributeString = getStringAttributeValue(attributes.remove(
          "DataFieldName"));
      if (StringUtils.isNotBlank(elnEntryAttributeString)) {
        ((VeloxElnEntryAttribute) component).setEntryAttribute(
            convertElnEntryAttributeString(elnEntryAttributeString));
      }
      // An optional VeloxElnEntry sub-change swaps in a newly built entry; more than one such
      // sub-change throws.
      VeloxElnEntry entry = tryToHandleVeloxElnEntryWithSubChanges(subChanges);
      if (entry != null) {
        ((VeloxElnEntryAttribute) component).setVeloxElnEntry(entry);
      }
    } else if (component instanceof VeloxElnExperimentAttribute) {
      // Only the attribute name can change; this branch reads no sub-changes, so any that are
      // present are reported as extra below.
      String elnExperimentAttributeString = getStringAttributeValue(attributes.remove(
          "DataFieldName"));
      if (StringUtils.isNotBlank(elnExperimentAttributeString)) {
        ((VeloxElnExperimentAttribute) component).setElnExperimentAttribute(
            convertElnExperimentAttributeString(elnExperimentAttributeString));
      }
    } else {
      throw new IllegalStateException("Unknown VeloxTermComponent type: '" + component.getClass()
          .getCanonicalName() + "'");
    }

    // These checks run after the setters above, so a failure here comes after the component's
    // properties have already been changed.
    if (!attributes.isEmpty()) {
      throw new IllegalStateException(
          "Found extra attribute: '" + attributes.keySet().iterator().next()
              + "' under a VeloxTermComponent, type: '" + type + "'");
    }
    if (!subChanges.isEmpty()) {
      throw new IllegalStateException(
          "Found extra subChanges: '" + subChanges.keySet().iterator().next()
              + "' under a VeloxTermComponent, type: '" + type + "'");
    }
    return component;
  }

  /**
   * Optional counterpart of makeVeloxTypeWithSubChanges: returns null when IterableUtil finds the
   * removed collection blank, builds the type when there is exactly one, and throws when there is
   * more than one.
   */
  private VeloxType tryToHandleVeloxTypeFromSubChanges(
      Multimap<String, SynergyChange> subChanges) {
    Collection<SynergyChange> typeChanges = subChanges.removeAll("VeloxType");
    if (!IterableUtil.isBlank(typeChanges)) {
      if (typeChanges.size() > 1) {
        throw new IllegalStateException(
            "Not expecting more than 1 Velox Type change under Term Component");
      }
      FullChangeInfo typeChangeInfo = separateSubChangesAndAttributes(
          typeChanges.iterator().next());
      return veloxTypeProcessor.makeVeloxType(typeChangeInfo);
    }
    return null;
  }
  
  /**
   * Optional counterpart of makeVeloxElnEntryWithSubChanges, following the same none, one or many
   * rule for the VeloxElnEntry key.
   */
  private VeloxElnEntry tryToHandleVeloxElnEntryWithSubChanges(Multimap<String, SynergyChange>
      subChanges) {
    Collection<SynergyChange> typeChanges = subChanges.removeAll("VeloxElnEntry");
    if (!IterableUtil.isBlank(typeChanges)) {
      if (typeChanges.size() > 1) {
        throw new IllegalStateException(
            "Not expecting more than 1 Velox ELN Entry change under new Term Component");
      }
      FullChangeInfo typeChangeInfo = separateSubChangesAndAttributes(typeChanges.iterator().next());
      return veloxElnEntryProcessor.handleVeloxElnEntry(typeChangeInfo);
    }
    return null;
  }
}
