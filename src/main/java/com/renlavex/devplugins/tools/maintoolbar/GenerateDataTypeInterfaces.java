/*
 * Lists every data type in a table dialog, keeps the ones the user ticks, asks for an optional
 * package name, and builds Java interface source text of field-name constants from each kept
 * type's field definitions. If one type remains, writeIndividualFileToUser sends it straight to
 * the client as a .java file. Otherwise each interface becomes an entry in a temporary zip in the
 * app directory, which is sent to the client and then deleted. formatDescription wraps
 * descriptions for the generated doc comments, getFieldType turns field type codes into labels,
 * and getTableFieldDefinitions builds the dialog columns under the same keys the row maps use.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Lets the user pick data types and generates a Java interface of field name constants for each of them.
 * A single data type is sent as one .java file, several are sent together in a zip file.
 */
public class GenerateDataTypeInterfaces extends DefaultButtonPlugin {
	/**
	 * Platform line separator used for almost every generated line; the package line built in run
	 * uses "\n" instead.
	 */
	private static final String LF = System.getProperty( "line.separator" );
	/**
	 * Zero-width lookarounds mark word boundaries, so replaceAll inserts "_" without removing
	 * characters. For example, "DateCreated2" splits before "C" and before "2" into
	 * "Date_Created_2", which is upper-cased to the constant name DATE_CREATED_2. "SampleHTMLId"
	 * becomes "Sample_HTML_Id", because the first alternative also splits before an uppercase
	 * letter that is followed by lowercase letters.
	 */
	private static final String regexDataFieldName 		= "(?<=[A-Za-z0-9])(?=[A-Z][a-z]+)|(?<=[A-Za-z])(?=[0-9])|(?<=[a-z0-9])(?=[A-Z])";
	private static final String replacement 			= "_";
	
	/**
	 * These three keys are shared by the row maps, the dialog column definitions and the read-back
	 * of the user's choices, so they must stay in step.
	 */
	private static final String FIELD_DATA_TYPE_NAME      		= "DataTypeName";
	private static final String FIELD_DATA_TYPE_DISPLAY_NAME    = "DataTypeDisplayName";
	private static final String FIELD_SELECTED_DATA_TYPE 	    = "SelectedDataType";
	
	public GenerateDataTypeInterfaces(ManagerContext managerContext) {
		super(managerContext);
	}
	
	@Override
	public String getToolName() {
		return "Generate Data Type Interfaces";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() {
		// Stays null when an exception is caught below, so run then returns null rather than a
		// result.
		PluginResult result = null;
		
		try {
			// Get appropriate managers and lists
			final DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager( user );
			final DataFieldDefinitionManager dataFieldDefinitionManager = dataMgmtServer.getDataFieldDefManager( user );
			// This list is pruned in place further down until only the selected types remain, and
			// the output loop then walks it.
			final List<DataTypeDefinition> dataTypeDefinitions = dataTypeManager.getDataTypeDefinitionList();
			final List<Map<String, Object>> dataTypeValuesToDisplayList = new ArrayList<Map<String, Object>>();
			
			// Populate list to display
			for ( DataTypeDefinition dataTypeDef: dataTypeDefinitions ) {
				Map<String, Object> dataTypeValuesToDisplay = new HashMap<String, Object>();
				dataTypeValuesToDisplayList.add( dataTypeValuesToDisplay );
				
				dataTypeValuesToDisplay.put( FIELD_DATA_TYPE_DISPLAY_NAME, 	dataTypeDef.getDisplayName() );
				dataTypeValuesToDisplay.put( FIELD_DATA_TYPE_NAME, 	 		dataTypeDef.getDataTypeName() );
			}
			
			// Each returned row carries the Boolean selection column beside the name columns; a
			// null or empty list is treated as a cancel.
			List<Map<String, Object>> userSelectedDataTypeList = clientCallback.showTableEntryDialog( "Interface Generation", 
					"Please select one or more data types for which Java interfaces should be generated.", 
					getTableFieldDefinitions(), 
					dataTypeValuesToDisplayList );
			
			if( userSelectedDataTypeList == null || userSelectedDataTypeList.isEmpty() ) {
				return new PluginResult();
			}
			
			List<String> selectedDataTypes = new ArrayList<String>();
			for( Map<String, Object> userSelectedDataType: userSelectedDataTypeList ) {
				// Boolean.TRUE.equals treats a missing or null selection value as not ticked.
				if( Boolean.TRUE.equals( userSelectedDataType.get( FIELD_SELECTED_DATA_TYPE ) ) ) {
					selectedDataTypes.add( (String) userSelectedDataType.get( FIELD_DATA_TYPE_NAME ) );
				}
			}
			
			// The list is never null at this point; it is empty when no box was ticked.
			if( selectedDataTypes == null || selectedDataTypes.isEmpty() ) {
				return new PluginResult();
			}
			
			// After a removal, i-- re-examines the element that shifted into slot i. For example,
			// with [A, B, C] and only C selected: A is removed at i=0, then B, now at index 0, is
			// removed, and C stays.
			for( int i = 0; i < dataTypeDefinitions.size(); i++ ) {
				if( !selectedDataTypes.contains( dataTypeDefinitions.get( i ).getDataTypeName() ) ) {
					dataTypeDefinitions.remove( i );
					i--;
				}
			}
			
			String packageName = clientCallback.showInputDialog( "Enter a package name for these interfaces." );
			// Blank input means no package line; "com.x" becomes "package com.x;" followed by two
			// newlines and is placed before the interface text.
			packageName = StringUtils.isBlank( packageName ) ? "" : "package " + packageName + ";\n\n";
			
			// With exactly one type left, the zip path is skipped.
			if( dataTypeDefinitions.size() == 1 ) {
				writeIndividualFileToUser( dataTypeDefinitions.get( 0 ), packageName, dataFieldDefinitionManager );
				return new PluginResult( true );
			}
			
			final String pluginDirectory = ResourceLoader.getAppDirectory().getAbsolutePath();
			// createTempFile gives the zip a unique name in the app directory; the name is used
			// only locally, and the file is deleted after sending.
			final String zipFileName = File.createTempFile( "temp", ".zip", new File( pluginDirectory ) ).getAbsolutePath();
	        
	        final FileOutputStream zipFileStream = new FileOutputStream( new File( zipFileName ) );
        	final ZipOutputStream zipOutStream = new ZipOutputStream( new BufferedOutputStream( zipFileStream ) );
        	try {
        	
	        // Iterate through the dataTypeDefinitions
        	for ( DataTypeDefinition dataTypeDefinition : dataTypeDefinitions ) {
	        	// Format arguments fill, in order, the display name, the wrapped description, the
	        	// interface name "DT_" plus the type name, and the DATA_TYPE value, which is the
	        	// bare type name.
	        	StringBuilder sb = new StringBuilder( String.format( 
	        			packageName + 
	        			"/**" + LF +
        				" * <p><b>Data Type Display Name:</b> %s</p>" + LF +
        				" * <p><b>Description:</b><br>" + LF +
        				"%s</p>" + LF +
        				" */" + LF +
        				"public interface %s {" + LF + LF +
        				"\t/**" + LF +
        				"\t * The Data Type name" + LF +
        				"\t */" + LF +
        				"\tpublic static final String DATA_TYPE = \"%s\";" + LF + LF,
	        			dataTypeDefinition.getDisplayName(),
	        			formatDescription( dataTypeDefinition.getDescription(), " * " ),
	        			"DT_" + dataTypeDefinition.getDataTypeName(), dataTypeDefinition.getDataTypeName() ) );
	        	
	        	// Grab the fields for each data type
	        	for ( DataFieldDefinition dataFieldDefinition : dataFieldDefinitionManager.getDataFieldDefinitions( dataTypeDefinition.getDataTypeName() ).getDataFieldDefinitionList() ) {
	        		
	        		// Skip the related record fields
	        		if( dataFieldDefinition.dataFieldName.startsWith( "RelatedRecord" ) ) {
	        			continue;
	        		}
	        		
	        		// Add the field and a comment explaining its details
	        		sb.append( String.format( 
	        				"\t/**" + LF +
	        				"\t * <p><b>Display Name:</b> %s</p>" + LF +
	        				"\t * <p><b>Field Type:</b> %s</p>" + LF +
	        				"\t * <p><b>Description:</b><br>" + LF +
	        				"%s</p>" + LF +
	        				"\t */" + LF +
	        				"\tpublic static final String %s = \"%s\";" + LF + LF,
	        				dataFieldDefinition.displayName,
	        				getFieldType( dataFieldDefinition.dataFieldType ),
	        				formatDescription( dataFieldDefinition.description, "\t * " ),
	        				dataFieldDefinition.dataFieldName.replaceAll( regexDataFieldName, replacement ).toUpperCase(),
	        				dataFieldDefinition.dataFieldName ) );
	        	}
	        	// Closes the interface body; every field constant has already been appended above.
	        	sb.append( "}" );
	        	
	        	// Add the file to the zip as we go
	        	zipOutStream.putNextEntry( new ZipEntry( "DT_" + dataTypeDefinition.getDataTypeName() + ".java" ) );
	        	// Each entry holds one interface's text, encoded with the platform default
	        	// charset.
	        	zipOutStream.write( sb.toString().getBytes() );
	        	zipOutStream.closeEntry();
	        }
        	// Both streams must be closed before the file is read, so that buffered data is
        	// flushed and the zip's trailing directory is written; otherwise readAllBytes would
        	// see an incomplete archive.
        	zipOutStream.close();
    		zipFileStream.close();

    		// The client always receives the name "DataTypeStrings.zip", whatever the temporary
    		// file was called.
    		clientCallback.writeBytes( Files.readAllBytes( Paths.get( zipFileName ) ), "DataTypeStrings.zip" );
    		Files.delete( Paths.get( zipFileName ) );
        	} finally {
        		// The nested try closes the file stream and removes the temporary zip even if
        		// closing the zip stream throws, which covers failures part-way through the loop.
        		// A repeat close after the normal path has no effect on these streams.
        		try {
        			zipOutStream.close();
        		} finally {
        			zipFileStream.close();
        			Files.deleteIfExists( Paths.get( zipFileName ) );
        		}
        	}
    		
			// Reached only after the zip has been sent.
			result = new PluginResult( true );
		} catch ( Exception exception ) {
			// Showing and logging the error are each wrapped, so a failure in either is swallowed,
			// run still returns, and result remains null.
			try { displayError( exception.toString() ); }
			catch ( Exception e ) {}
			
			// Log the error
			try { logError( exception ); }
			catch ( ServerException e ) {}
		}
		
		return result;
	}


	/**
	 * Builds the same text as the zip loop in run for a single type and sends it as "DT_<type
	 * name>.java". Server or remote errors propagate to the catch in run.
	 */
	private void writeIndividualFileToUser( DataTypeDefinition dataTypeDefinition, String packageName, DataFieldDefinitionManager dataFieldDefinitionManager ) throws RemoteException, ServerException {
		StringBuilder sb = new StringBuilder( String.format( 
				packageName +
				"/**" + LF +
				" * <p><b>Data Type Display Name:</b> %s</p>" + LF +
				" * <p><b>Description:</b><br>" + LF +
				"%s</p>" + LF +
				" */" + LF +
				"public interface %s {" + LF + LF +
				"\t/**" + LF +
				"\t * The Data Type name" + LF +
				"\t */" + LF +
				"\tpublic static final String DATA_TYPE = \"%s\";" + LF + LF,
				dataTypeDefinition.getDisplayName(),
				formatDescription( dataTypeDefinition.getDescription(), " * " ),
				"DT_" + dataTypeDefinition.getDataTypeName(), dataTypeDefinition.getDataTypeName() ) );
		
		// Grab the fields for each data type
    	for ( DataFieldDefinition dataFieldDefinition : dataFieldDefinitionManager.getDataFieldDefinitions( dataTypeDefinition.getDataTypeName() ).getDataFieldDefinitionList() ) {
    		
    		// Skip the related record fields
    		if( dataFieldDefinition.dataFieldName.startsWith( "RelatedRecord" ) ) {
    			continue;
    		}
    		
    		// Add the field and a comment explaining its details
    		sb.append( String.format( 
    				"\t/**" + LF +
    				"\t * <p><b>Display Name:</b> %s</p>" + LF +
    				"\t * <p><b>Field Type:</b> %s</p>" + LF +
    				"\t * <p><b>Description:</b><br>" + LF +
    				"%s</p>" + LF +
    				"\t */" + LF +
    				"\tpublic static final String %s = \"%s\";" + LF + LF,
    				dataFieldDefinition.displayName,
    				getFieldType( dataFieldDefinition.dataFieldType ),
    				formatDescription( dataFieldDefinition.description, "\t * " ),
    				dataFieldDefinition.dataFieldName.replaceAll( regexDataFieldName, replacement ).toUpperCase(),
    				dataFieldDefinition.dataFieldName ) );
    	}
    	sb.append( "}" );
    	// The file name matches the interface name, for example "DT_Sample.java" for interface
    	// DT_Sample.
    	clientCallback.writeBytes( sb.toString().getBytes(), "DT_" + dataTypeDefinition.getDataTypeName() + ".java" );
	}

	/**
	 * Maps the short field type code to the label shown in each constant's comment. Codes 14 to 16
	 * and any code not listed fall to the default case and give "UNKNOWN".
	 */
	private String getFieldType( short fieldType ) {
		String type = "";
    	switch( fieldType ) {
    	case 0:
    		type = "True / False";
    		break;
    	case 1:
    		type = "Decimal";
    		break;
    	case 2:
    		type = "Enum";
    		break;
    	case 3:
    		type = "Long";
    		break;
    	case 4:
    		type = "Integer";
    		break;
    	case 5:
    		type = "Short";
    		break;
    	case 6:
    		type = "Text";
    		break;
    	case 7:
    		type = "Date";
    		break;
    	case 8:
    		type = "File";
    		break;
    	case 9: 
    		type = "Action Button";
    		break;
    	case 10:
    		type = "Selection";
    		break;
    	case 11:
    		type = "Parent Link";
    		break;
    	case 12:
    		type = "Identifier";
    		break;
    	case 13:
    		type = "Picklist";
    		break;
    	case 17:
    		type = "Auto-Accession";
    		break;
    	case 18:
    		type = "Date Range";
    		break;
    	default:
    		type = "UNKNOWN";
    	}
    	return type;
	}
    
    // Wraps the description into prefixed lines of under 80 characters, broken at spaces
    private static String formatDescription( String description, String prefix ) { 
		StringBuilder sb = new StringBuilder();	
		// Index of the cut point within the current 80-character window.
		int pos1 = 0;  
		// Line breaks are removed without inserting a space, so words on either side of a break
		// run together. A type or field without a description has none (null), read as empty.
		description = StringUtils.defaultString( description ).replaceAll( "\n|\r", "" );
		// Each pass emits one line and removes it from the front of description, so the loop ends
		// once the text is used up.
		while ( description.length() > 0 ) {
			// The shorter remainder becomes the last line and gets no trailing separator, because
			// the template adds its own after it.
			if ( description.length() < 80 ) { 
				sb.append( prefix + description.trim() ); 
				break; 
			}
			String tempStr = description.substring( 0, 80 );
			// The cut goes at the last space in the window, so words are not split.
			pos1 = tempStr.lastIndexOf( ' ' );
			// A space only at index 0, or no space at all, forces a hard cut at 80. Cutting at 0
			// would make no progress and loop forever.
			if ( pos1 <= 0 ) {
				pos1 = 80;
			}
			// For example, with 100 characters and the last space of the window at index 75: this
			// line is the first 75 characters trimmed, and the next pass starts at that space with
			// 25 characters, which are then appended as the final line.
			sb.append( prefix + tempStr.substring( 0, pos1 ).trim() + LF );
			description = description.substring( pos1 );
		}
		// Null, empty or all-space descriptions add nothing past the prefix, so they produce
		// prefix + "No description.".
		return sb.length() > prefix.length() ? sb.toString() : prefix + "No description.";
	}
    
    /**
     * Builds the three dialog columns, keyed by the same constants as the row maps, so each row's
     * values land in the matching column and the checkbox value can be read back under
     * FIELD_SELECTED_DATA_TYPE.
     */
    private DataFieldDefinitions getTableFieldDefinitions() throws RemoteException, ServerException {
		FormBuilder formBuilder = new FormBuilder(managerContext);
		Map<String, FormBuilder.FieldDefinitionValues> fieldDefs = new HashMap<String, FormBuilder.FieldDefinitionValues>();
		
		FormBuilder.FieldDefinitionValues dataTypeName = formBuilder.new FieldDefinitionValues("Data Type Name         ");
		dataTypeName.setFieldType( "String" );
		dataTypeName.setEditable(false);
		dataTypeName.setFormOrder(0);
		fieldDefs.put( FIELD_DATA_TYPE_NAME, dataTypeName );
		
		FormBuilder.FieldDefinitionValues dataTypeDisplayName = formBuilder.new FieldDefinitionValues("Data Type Display Name         ");
		dataTypeDisplayName.setFieldType( "String" );
		dataTypeDisplayName.setEditable(false);
		dataTypeDisplayName.setFormOrder(1);
		fieldDefs.put( FIELD_DATA_TYPE_DISPLAY_NAME, dataTypeDisplayName );
		
		FormBuilder.FieldDefinitionValues selected = formBuilder.new FieldDefinitionValues( "Generate Interface?" );
		selected.setFieldType("Boolean");
		// Unticked rows come back as false, and the filter in run drops them.
		selected.setDefaultValue(false);
		selected.setRequired(true);
		selected.setEditable(true);
		selected.setFormOrder(1);
		fieldDefs.put( FIELD_SELECTED_DATA_TYPE, selected );
    	
		formBuilder.addFieldDefinitions(fieldDefs, "Interface Generation");
		return formBuilder.getDataFieldDefinitions();
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		// Returning false means the tool runs without a confirmation prompt first.
		return false;
	}

}
