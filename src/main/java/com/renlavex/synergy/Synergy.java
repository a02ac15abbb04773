package com.renlavex.synergy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.std.UntypedObjectDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.synergy.diff.Differentiator;
import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.pojo.change.processor.ignorable.IgnorableChangeProcessor;
import com.renlavex.synergy.pojo.chart.VeloxChartPojo;
import com.renlavex.synergy.pojo.chart.VeloxChartSeriesPojo;
import com.renlavex.synergy.pojo.chart.VeloxDashboardPojo;
import com.renlavex.synergy.pojo.datatype.DataTypeDefinitionPojo;
import com.renlavex.synergy.pojo.datatype.DataTypeHierarchyPojo;
import com.renlavex.synergy.pojo.datatype.DataTypeLayoutComponentPojo;
import com.renlavex.synergy.pojo.datatype.DataTypeLayoutPojo;
import com.renlavex.synergy.pojo.datatype.DataTypeTabDefinitionPojo;
import com.renlavex.synergy.pojo.datatype.FieldDefinitionPositionPojo;
import com.renlavex.synergy.pojo.datatype.TabLayoutDefinitionPojo;
import com.renlavex.synergy.pojo.datatype.VeloxFieldDefinitionPojo;
import com.renlavex.synergy.pojo.eln.EnbDataTypeDefinitionPojo;
import com.renlavex.synergy.pojo.eln.EnbFieldSetPojo;
import com.renlavex.synergy.pojo.eln.StaticAttachmentFilePojo;
import com.renlavex.synergy.pojo.eln.TemplateGroupAssignmentPojo;
import com.renlavex.synergy.pojo.eln.VeloxPredefinedFieldPojo;
import com.renlavex.synergy.pojo.group.DataFieldAccessPojo;
import com.renlavex.synergy.pojo.group.DataTypeAccessPojo;
import com.renlavex.synergy.pojo.group.UserGroupDataTypeLayoutPojo;
import com.renlavex.synergy.pojo.group.UserGroupFunctionPojo;
import com.renlavex.synergy.pojo.group.UserGroupPojo;
import com.renlavex.synergy.pojo.group.UserGroupPrivilegesPojo;
import com.renlavex.synergy.pojo.homepage.HomepageComponentPojo;
import com.renlavex.synergy.pojo.homepage.HomepageLayoutPojo;
import com.renlavex.synergy.pojo.homepage.HomepageOuterTabPojo;
import com.renlavex.synergy.pojo.homepage.HomepageTabDefinitionPojo;
import com.renlavex.synergy.pojo.picklist.PickListConfigPojo;
import com.renlavex.synergy.pojo.picklist.PickListEntryPojo;
import com.renlavex.synergy.pojo.report.CustomReportPojo;
import com.renlavex.synergy.pojo.report.ReportColumnPojo;
import com.renlavex.synergy.pojo.report.ReportTermPojo;
import com.renlavex.synergy.pojo.rule.VeloxActionDetailPojo;
import com.renlavex.synergy.pojo.rule.VeloxActionPojo;
import com.renlavex.synergy.pojo.rule.VeloxRulePojo;
import com.renlavex.synergy.pojo.rule.term.LeftVeloxRuleTermPojo;
import com.renlavex.synergy.pojo.rule.term.RightVeloxRuleTermPojo;
import com.renlavex.synergy.pojo.rule.term.VeloxRuleTermPojo;
import com.renlavex.synergy.pojo.rule.term.component.LeftVeloxTermComponentPojo;
import com.renlavex.synergy.pojo.rule.term.component.RightVeloxTermComponentPojo;
import com.renlavex.synergy.pojo.rule.term.component.VeloxTermComponentPojo;
import com.renlavex.synergy.pojo.rule.term.component.VeloxTypePojo;
import com.renlavex.synergy.pojo.script.VeloxScriptPojo;
import com.renlavex.synergy.pojo.script.VeloxScriptProjectPojo;
import com.renlavex.synergy.pojo.template.NotebookExperimentTabPojo;
import com.renlavex.synergy.pojo.template.TemplateEntryOptionPojo;
import com.renlavex.synergy.pojo.template.TemplateEntryPojo;
import com.renlavex.synergy.pojo.template.TemplateExperimentPojo;
import com.renlavex.synergy.pojo.template.TemplateOptionPojo;
import com.renlavex.synergy.pojo.theme.ColorRampEntryPojo;
import com.renlavex.synergy.pojo.theme.FieldMapEntryPojo;
import com.renlavex.synergy.pojo.theme.SystemThemePojo;
import com.renlavex.synergy.pojo.theme.ThemeAttributeMapPojo;
import com.renlavex.synergy.pojo.veloxicon.TagPojo;
import com.renlavex.synergy.pojo.veloxicon.TagsPojo;
import com.renlavex.synergy.pojo.veloxicon.VeloxIconPojo;
import com.renlavex.synergy.pojo.webhook.VeloxWebhookPojo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Class to represent a Velox Synergy file and include convenience methods for parsing and comparing a current synergy file
 * against a "new" file.
 */
public class Synergy {
	public static final String XML_ENTITY_TAG = "SynergyData";
	@JsonProperty("VeloxRoot") private Map<String, Object> veloxRoot = new HashMap<>();

	private Map<String, Collection<? extends BaseDefinitionPojo>> components = new HashMap<>();

	/**
	 * This sets which top-level components are compared and written, and in what order. It is a
	 * subset of pojoClasses, which also lists child tags.
	 */
	private static final List<String> componentXMLTags = Arrays.asList( "DataTypeDefinition" ,
																		"PickListConfig" ,
																		"VeloxIcon" ,
																		"VeloxRule" ,
																		"HomepageLayout" ,
																		"TemplateExperiment" ,
																		"VeloxWebhook", "VeloxDashboard",
																		"VeloxPredefinedField" ,
																		"EnbFieldSet" ,
																		"CustomReport",
																		"SystemTheme",
																		"VeloxScriptProject",
																		"UserGroup",
																		"StaticAttachmentFile",
																		"TemplateGroupAssignment",
																		"EnbDataTypeDefinition");


	/**
	 * This maps each XML tag, including nested child tags, to the pojo class that represents it.
	 * The map is public and mutable.
	 */
	public static final Map<String, Class<? extends BaseDefinitionPojo>> pojoClasses = new HashMap<>();

	static {
		pojoClasses.put( "VeloxChart", VeloxChartPojo.class );
		pojoClasses.put( "VeloxChartSeries", VeloxChartSeriesPojo.class );
		pojoClasses.put( "VeloxDashboard", VeloxDashboardPojo.class );
		pojoClasses.put( "DataTypeDefinition", DataTypeDefinitionPojo.class );
		pojoClasses.put( "DataTypeHierarchy", DataTypeHierarchyPojo.class );
		pojoClasses.put( "DataTypeLayout", DataTypeLayoutPojo.class );
		pojoClasses.put( "DataTypeLayoutComponent", DataTypeLayoutComponentPojo.class );
		pojoClasses.put( "DataTypeTabDefinition", DataTypeTabDefinitionPojo.class );
		pojoClasses.put( "FieldDefinitionPosition", FieldDefinitionPositionPojo.class );
		pojoClasses.put( "TabLayoutDefinition", TabLayoutDefinitionPojo.class );
		pojoClasses.put( "VeloxFieldDefinition", VeloxFieldDefinitionPojo.class );
		pojoClasses.put( "EnbDataTypeDefinition", EnbDataTypeDefinitionPojo.class );
		pojoClasses.put( "EnbFieldSet", EnbFieldSetPojo.class );
		pojoClasses.put( "StaticAttachmentFile", StaticAttachmentFilePojo.class );
		pojoClasses.put( "TemplateGroupAssignment", TemplateGroupAssignmentPojo.class );
		pojoClasses.put( "VeloxPredefinedField", VeloxPredefinedFieldPojo.class );
		pojoClasses.put( "DataFieldAccess", DataFieldAccessPojo.class );
		pojoClasses.put( "DataTypeAccess", DataTypeAccessPojo.class );
		pojoClasses.put( "UserGroup", UserGroupPojo.class );
		pojoClasses.put( "UserGroupDataTypeLayout", UserGroupDataTypeLayoutPojo.class );
		pojoClasses.put( "UserGroupFunction", UserGroupFunctionPojo.class );
		pojoClasses.put( "UserGroupPrivileges", UserGroupPrivilegesPojo.class );
		pojoClasses.put( "HomepageComponent", HomepageComponentPojo.class );
		pojoClasses.put( "HomepageLayout", HomepageLayoutPojo.class );
		pojoClasses.put( "HomepageOuterTab", HomepageOuterTabPojo.class );
		pojoClasses.put( "HomepageTabDefinition", HomepageTabDefinitionPojo.class );
		pojoClasses.put( "PickListConfig", PickListConfigPojo.class );
		pojoClasses.put( "PickListEntry", PickListEntryPojo.class );
		pojoClasses.put( "CustomReport", CustomReportPojo.class );
		pojoClasses.put( "ReportColumn", ReportColumnPojo.class );
		pojoClasses.put( "ReportTerm", ReportTermPojo.class );
		pojoClasses.put( "VeloxAction", VeloxActionPojo.class );
		pojoClasses.put( "VeloxActionDetail", VeloxActionDetailPojo.class );
		pojoClasses.put( "VeloxRule", VeloxRulePojo.class );
		pojoClasses.put( "LeftVeloxRuleTerm", LeftVeloxRuleTermPojo.class );
		pojoClasses.put( "RightVeloxRuleTerm", RightVeloxRuleTermPojo.class );
		pojoClasses.put( "VeloxRuleTerm", VeloxRuleTermPojo.class );
		pojoClasses.put( "LeftComponent", LeftVeloxTermComponentPojo.class );
		pojoClasses.put( "RightComponent", RightVeloxTermComponentPojo.class );
		pojoClasses.put( "VeloxTermComponent", VeloxTermComponentPojo.class );
		pojoClasses.put( "VeloxType", VeloxTypePojo.class );
		pojoClasses.put( "VeloxScript", VeloxScriptPojo.class );
		pojoClasses.put( "VeloxScriptProject", VeloxScriptProjectPojo.class );
		pojoClasses.put( "NotebookExperimentTab", NotebookExperimentTabPojo.class );
		pojoClasses.put( "TemplateEntry", TemplateEntryPojo.class );
		pojoClasses.put( "TemplateEntryOption", TemplateEntryOptionPojo.class );
		pojoClasses.put( "TemplateExperiment", TemplateExperimentPojo.class );
		pojoClasses.put( "TemplateOption", TemplateOptionPojo.class );
		pojoClasses.put( "ColorRampEntry", ColorRampEntryPojo.class );
		pojoClasses.put( "FieldMapEntry", FieldMapEntryPojo.class );
		pojoClasses.put( "SystemTheme", SystemThemePojo.class );
		pojoClasses.put( "ThemeAttributeMap", ThemeAttributeMapPojo.class );
		pojoClasses.put( "Tag", TagPojo.class );
		pojoClasses.put( "Tags", TagsPojo.class );
		pojoClasses.put( "VeloxIcon", VeloxIconPojo.class );
		pojoClasses.put("VeloxWebhook", VeloxWebhookPojo.class);
	}



	/**
	 * Method to construct and return a new Synergy file from an input byte array.
	 * @param synergyXml to read from and use to construct a Synergy file from.
	 * @return a new Synergy file from an input byte array.
	 * @throws Exception when constructing the new Synergy file.
	 */
	public static Synergy read( byte[] synergyXml ) throws Exception {
		Synergy synergy = new Synergy();
		// Top-level elements become keys of the root map. Deeper elements go through the multimap
		// deserializer.
		synergy.veloxRoot = getObjectMapper().readValue( synergyXml, Map.class );
		// Components are extracted right after parsing, so a Synergy returned from here has an
		// entry for every compared tag.
		synergy.extractSynergyComponents();

		return synergy;
	}

	/**
	 * Method to construct a collection of changes between two sets of Synergy files.
	 * @param synergy to compare each other to, the "current" synergy file that we want to merge another synergy file into.
	 * @return a collection of changes between two sets of Synergy files.
	 */
	public Collection<SynergyChange> compareTo( Synergy synergy){
		Collection<SynergyChange> diff = new ArrayList<>();

		for (String xmlTag : componentXMLTags){
			// Both files must hold an entry for every tag. The lists are copied, so whatever the
			// comparison does to its lists leaves the stored collections unchanged.
			diff.addAll(Differentiator.findDiffInAllPojos(new ArrayList<>(components.get(xmlTag)), new ArrayList<>(synergy.components.get(xmlTag))));
		}
		
		// Ignorable changes are filtered once, over the changes from all tags together.
		diff = IgnorableChangeProcessor.removeIgnorableSynergyChanges(diff);
		
		return diff;
	}

	/**
	 * Method to extract the individual Synergy components from this Synergy file. This is used to enable later analysis
	 * and merging of individual Synergy components (e.g. datatype definitions).
	 * @throws Exception if extracting synergy components from this Synergy file.
	 */
	private void extractSynergyComponents() throws Exception {
		// Reading must run first so the SynergyData entry under the root exists. Nested maps below
		// it hold each tag's entries as lists.
		Map<String, Object> synergyData = (Map<String, Object>) veloxRoot.get(XML_ENTITY_TAG);
		// Every tag listed in componentXMLTags must be put here. compareTo copies each entry with
		// new ArrayList, which throws on a missing one.
		components = new HashMap<>();
		
		// Order matters: the data type definitions feed convertRelatedFieldNames and the user
		// groups. The field sets feed the template experiments. The template experiments feed the
		// last three extractions.
		Collection<DataTypeDefinitionPojo> dataTypeDefinitions = DataTypeDefinitionPojo.extractDataTypeDefinitions(synergyData);
		convertRelatedFieldNames(dataTypeDefinitions);
		components.put("DataTypeDefinition", dataTypeDefinitions);
		components.put("PickListConfig", PickListConfigPojo.extractPickListConfigs(synergyData));
		components.put("VeloxIcon", VeloxIconPojo.extractVeloxIcons(synergyData));
		components.put("VeloxRule", VeloxRulePojo.extractVeloxRules(synergyData));
		components.put("HomepageLayout", HomepageLayoutPojo.extractHomepageLayouts(synergyData));
		components.put("VeloxPredefinedField", VeloxPredefinedFieldPojo.extractVeloxPredefinedFields(synergyData));

		Collection<EnbFieldSetPojo> fieldSets = EnbFieldSetPojo.extractEnbFieldSets(synergyData);
		components.put("EnbFieldSet", fieldSets);
		Collection<TemplateExperimentPojo> templateExperiments = TemplateExperimentPojo.extractTemplateExperiments(synergyData, fieldSets);
		components.put("TemplateExperiment", templateExperiments);
		components.put("VeloxWebhook", VeloxWebhookPojo.extractVeloxWebhooks(synergyData));
		components.put("VeloxDashboard", VeloxDashboardPojo.extractVeloxDashboards(synergyData));
		components.put("CustomReport", CustomReportPojo.extractCustomReports(synergyData));
		components.put("SystemTheme", SystemThemePojo.extractSystemThemes(synergyData));
		components.put("VeloxScriptProject", VeloxScriptProjectPojo.extractVeloxScriptProjects(synergyData));
		components.put("UserGroup", UserGroupPojo.extractUserGroups(synergyData, dataTypeDefinitions));
		components.put("StaticAttachmentFile", StaticAttachmentFilePojo.extractStaticAttachmentFiles(synergyData, templateExperiments));
		components.put("TemplateGroupAssignment", TemplateGroupAssignmentPojo.extractTemplateGroupAssignments(synergyData, templateExperiments));
		components.put("EnbDataTypeDefinition", EnbDataTypeDefinitionPojo.extractEnbDataTypeDefinitions(synergyData, templateExperiments));
	}

	/**
	 * Method to add a collection of pojos to a particular list of components
	 * @param xmlTag to use as the key for the pojos in the components map
	 * @param pojos the list of pojos that will be identified by the xmlTag in a synergy file.
	 */
	public void addComponents( String xmlTag, Collection<? extends BaseDefinitionPojo> pojos ) {
		// This replaces any collection already held for the tag. Only tags in componentXMLTags are
		// compared or written.
		this.components.put( xmlTag, pojos );
	}
	
	/**
	 * Method to change the parsed name of the selectable related fields to contain the name of the datatype instead of
	 * the id for that datatype, to more closely match the names of the data type definitions stored on the data type
	 * layout components. 
	 * @param dataTypeDefinitions to set the related field names on.
	 */
	private void convertRelatedFieldNames( Collection<DataTypeDefinitionPojo> dataTypeDefinitions ) {
		for ( DataTypeDefinitionPojo dataTypeDef : dataTypeDefinitions ) {
			Collection<DataTypeLayoutPojo> layouts = (Collection) dataTypeDef.getSubComponentByTypeClassMap().get( DataTypeLayoutPojo.class );
			// Data types without layouts are skipped, and the same holds at each level below.
			if ( IterableUtil.isBlank( layouts ) ) continue;
			
			for ( DataTypeLayoutPojo layout : layouts) {
				Collection<DataTypeTabDefinitionPojo> tabDefs = (Collection) layout.getSubComponentByTypeClassMap().get( DataTypeTabDefinitionPojo.class );
				if ( IterableUtil.isBlank( tabDefs ) ) continue;
				
				for ( DataTypeTabDefinitionPojo tabDef : tabDefs) {
					Collection<DataTypeLayoutComponentPojo> layoutComponents = (Collection) tabDef.getSubComponentByTypeClassMap().get( DataTypeLayoutComponentPojo.class );
					if ( IterableUtil.isBlank( layoutComponents ) ) continue;
					
					for ( DataTypeLayoutComponentPojo component : layoutComponents) {
						Collection<FieldDefinitionPositionPojo> fieldDefinitionPositions = (Collection) component.getSubComponentByTypeClassMap().get( FieldDefinitionPositionPojo.class );
						if ( IterableUtil.isBlank( fieldDefinitionPositions ) ) continue;
						
						for ( FieldDefinitionPositionPojo fieldDefinitionPosition : fieldDefinitionPositions ) {
							String name = fieldDefinitionPosition.getName();
							Matcher matcher = VeloxFieldDefinitionPojo.RELATED_FIELDS_PATTERN.matcher(name);
							// Only names matching the related-field pattern are renamed. Other
							// field positions are left untouched.
							if ( !matcher.matches() ) continue;
							
							String dataTypeIDString = matcher.group( 2 );
							Long dataTypeID = Long.parseLong( dataTypeIDString );
							
							DataTypeDefinitionPojo foundTypeDef = dataTypeDefinitions.stream().filter( typeDef -> {
								// Every definition must carry a numeric DataTypeId attribute. A
								// missing or non-numeric one makes parseLong throw and aborts the
								// read. The search is linear for each matching field.
								Long id = Long.parseLong( (String) typeDef.getAttributes().get( "DataTypeId" ) );
								return id.equals( dataTypeID ); 
							}).findFirst().orElse( null );
							
							// A layout field pointing at a data type that is not in this file
							// fails the whole read instead of being left unconverted.
							if ( foundTypeDef == null ) throw new IllegalStateException( "Failed to find data type definition with ID: '"
																						 + dataTypeID + "' to map for field '"
																						 + name + "' on data type layout for data type: '"
																						 + dataTypeDef.getName() + "'" );
							
							// Only the matched ID group is swapped for the data type's name.
							String newName = name.substring( 0, matcher.start( 2 ) ) + foundTypeDef.getName() + name.substring( matcher.end( 2 ) );
							fieldDefinitionPosition.setName( newName );
						}
					}
				}
			}
		}
		
	}

	/**
	 * A new mapper and date format are built on each call, so no SimpleDateFormat instance is
	 * shared between calls.
	 */
	private static ObjectMapper getObjectMapper() {
		JacksonXmlModule module = new JacksonXmlModule();
		// Lists are written and read as repeated sibling tags without a wrapping element. This
		// matches the multimap deserializer, so a file read and written back keeps its layout.
		module.setDefaultUseWrapper( false );

		ObjectMapper mapper = new XmlMapper( module );
		mapper.setDateFormat( new SimpleDateFormat( "MM-dd-yyyy HH:mm:ss" ) );
		mapper.registerModule( getMultimapModule() );
		return mapper;
	}

	/**
	 * Method to deal with the deserialization of lists/maps in the xml file that do not have a wrapper tag and instead
	 * have tags with the same name for each entry in the list.
	 * @return custom module to use to handle this situation.
	 */
	private static com.fasterxml.jackson.databind.Module getMultimapModule() {
		SimpleModule module = new SimpleModule().addDeserializer( Object.class, new UntypedObjectDeserializer() {
			@Override
			protected Object mapObject( JsonParser jp, DeserializationContext ctxt ) throws IOException {
				JsonToken t = jp.getCurrentToken();
				// Repeated tags with the same name are collected under one key. asMap turns each
				// key into a list, so every nested value holds a list of entries, even when a tag
				// appears only once.
				Multimap<String, Object> result = ArrayListMultimap.create();

				// Ok: must point to START_OBJECT or FIELD_NAME
				if ( t == JsonToken.START_OBJECT ) {
					t = jp.nextToken();
				}
				// An empty element gives an empty map rather than entering the loop, which would
				// otherwise read a field name that does not exist.
				if ( t == JsonToken.END_OBJECT ) {
					return result.asMap();
				}

				// The parser stands on a FIELD_NAME here. The value is read after stepping onto
				// it, and the loop ends when the token after that value is END_OBJECT.
				do {
					String fieldName = jp.getCurrentName();
					jp.nextToken();
					result.put( fieldName, deserialize( jp, ctxt ) );
				} while ( jp.nextToken() != JsonToken.END_OBJECT );

				return result.asMap();
			}
		} );

		return module;
	}

	/**
	 * Method to remove/rollback a set of changes from the synergy components contained in this synergy file.
	 * @param changes to remove from the Synergy file.
	 */
	public void removeChanges( Collection<? extends SynergyChange> changes ) {
		for ( SynergyChange change : changes ) {
			// The change's tag must be a key in components. An unknown tag passes null on, and the
			// stream call then throws.
			removeChangedComponent( change, components.get( change.getSynergyComponentXmlTag() ) );
		}
	}

	/**
	 * This writes the current components back into the root map and returns the whole file as
	 * UTF-8 XML bytes.
	 */
	public byte[] constructSynergyFile() throws Exception {
		// This is the same map held in veloxRoot, so changes made here are what gets serialized
		// below. Calling this twice only overwrites the same keys again.
		Map<String, Object> synergyData = (Map<String, Object>) veloxRoot.get( XML_ENTITY_TAG );
		
		for ( String xmlTag : componentXMLTags) {
			Collection<? extends BaseDefinitionPojo> pojos = components.get( xmlTag );
			
			// putAll replaces each section read from the file with the rebuilt one. When a
			// collection is empty, that section is removed; when absent, it is left as it was read.
			if ( !IterableUtil.isBlank( pojos ) ) synergyData.putAll( BaseDefinitionPojo.constructSynergyMapFromCollection( pojos ) );
			else if ( pojos != null ) synergyData.remove( xmlTag );
		}

		ObjectMapper objectMapper = getObjectMapper();
		objectMapper.enable( SerializationFeature.INDENT_OUTPUT );
		// veloxRoot holds only the root's children, so the root element is named here.
		String xmlMain = objectMapper.writerWithDefaultPrettyPrinter().withRootName( "VeloxRoot" ).writeValueAsString( veloxRoot );

		// The mapper as configured writes no XML declaration, so one is prepended. The bytes are
		// UTF-8 to match it.
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + xmlMain).getBytes( StandardCharsets.UTF_8 );
	}

	/**
	 * Method to remove a particular change from a collection of pojos.
	 * @param change to remove from the collection.
	 * @param pojos to remove the change from.
	 */
	private void removeChangedComponent( SynergyChange change, Collection<? extends BaseDefinitionPojo> pojos ) {
		// The pojo is matched by name alone, and the first match wins.
		BaseDefinitionPojo changedPojo = pojos.stream().filter( pojo -> pojo.getName().equals( change.getChangedObjectName() ) ).findFirst().orElse( null );
		if ( changedPojo == null ) throw new UnsupportedOperationException( "Object " + change.getChangedObjectName() + " is not present in the provided list of "
				+ change.getSynergyComponentXmlTag() + " definitions for change: " + change );

		switch ( change.getChangeType() ) {
			case NEW:
				// A NEW change is undone by dropping the pojo from the stored collection, so it is
				// left out when the file is constructed.
				pojos.remove( changedPojo );
				break;

			case CHANGED:
				changedPojo.undoChange( change );
				break;

			case DELETED:
				// Rolling back a deletion always fails, whatever the component.
				throw new UnsupportedOperationException( "Change type " + change.getChangeType() + " is not currently supported on " + change.getSynergyComponentXmlTag() );

			default:
				// Any other change type is ignored.
				break;
		}
	}

	/**
	 * @param veloxRoot the veloxRoot to set
	 */
	public void setVeloxRoot( Map<String, Object> veloxRoot ) {
		// constructSynergyFile expects this map to hold a SynergyData entry.
		this.veloxRoot = veloxRoot;
	}
}
