/*
 * Groups the settings for parsing data files and previewing them as public fields that callers set
 * directly. dump turns them into aligned lines for debugging: it first joins the files with
 * commas, then writes one line per field. Fields that are not simple values are shown only as a
 * placeholder.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.dialogs.DebugConsole;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.LoadFileObject;

import java.awt.Font;
import java.nio.charset.Charset;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

public class ParseOptions {
	/**
	 * Value used in the debug dump if we dont want to display the value
	 * since the value is not a primitive or String or the value would be
	 * too long to display
	 */
    private static String NOT_SHOWN_IN_DUMP = "[Not Shown in Dump]";

	/**
	 * Package-private and starts as an empty list, so dump prints an empty file list until files
	 * are added.
	 */
	List<LoadFileObject> dataFiles = new ArrayList<LoadFileObject>();

	public char delimiter;
	public char quoteChar;
	public char escape;
	public String recordSeparator;
	public int skipRecords;
	public boolean ignoreEmptyLines;
	public Font outputFont;
	public Charset charset;
	public boolean inputFilesContainHeaderRow;

	public boolean showPreviewFileNamesInTabs;

	public int maxPreviewRows;

	public boolean showPreviewRowsLabel;

	public boolean headerRowContainsColumnNames;

	public String nullValue;

	public InstanceObject instObj;

	public DataTypeSupportInfo dataTypeSupportInfo;
	
	
	public String dump() {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		// Each file object's toString is used, with ", " placed before every entry except the
		// first.
		for( LoadFileObject fileObject : dataFiles ) {
			if( first ) {
				first = false;
			} else {
				builder.append(", ");
			}
			builder.append( fileObject.toString() );
		}
		String dataFilesString = builder.toString();
		// The builder is cleared and reused for the field lines once the joined file list has been
		// saved in dataFilesString.
		builder.setLength( 0 );
		builder.append( String.format( "dataFiles                    : %1$s\n", dataFilesString ) );
		// The char fields are formatted directly, so a character such as a tab appears as itself
		// rather than as an escape.
		builder.append( String.format( "delimiter                    : %1$s\n", delimiter ) );
		builder.append( String.format( "quoteChar                    : %1$s\n", quoteChar ) );
		builder.append( String.format( "escape                       : %1$s\n", escape ) );
		builder.append( String.format( "recordSeparator              : %1$s\n", DebugConsole.handleStringValue( recordSeparator ) ) );
		builder.append( String.format( "skipRecords                  : %1$s\n", skipRecords ) );
		builder.append( String.format( "ignoreEmptyLines             : %1$s\n", DebugConsole.handleBooleanValue( ignoreEmptyLines ) ) );
		// The font, instObj and dataTypeSupportInfo lines always print the placeholder, not the
		// value.
		builder.append( String.format( "outputFont                   : %1$s\n", NOT_SHOWN_IN_DUMP ) );
		// A null charset is printed as "null" by String.format.
		builder.append( String.format( "charset                      : %1$s\n", charset ) );
		builder.append( String.format( "inputFilesContainHeaderRow   : %1$s\n", DebugConsole.handleBooleanValue( inputFilesContainHeaderRow ) ) );
		builder.append( String.format( "showPreviewFileNamesInTabs   : %1$s\n", DebugConsole.handleBooleanValue( showPreviewFileNamesInTabs ) ) );
		builder.append( String.format( "maxPreviewRows               : %1$s\n", DebugConsole.handleIntValue( maxPreviewRows ) ) );
		builder.append( String.format( "showPreviewRowsLabel         : %1$s\n", DebugConsole.handleBooleanValue( showPreviewRowsLabel ) ) );
		builder.append( String.format( "headerRowContainsColumnNames : %1$s\n", DebugConsole.handleBooleanValue( headerRowContainsColumnNames ) ) );
		builder.append( String.format( "nullValue                    : %1$s\n", DebugConsole.handleStringValue( nullValue ) ) );
		builder.append( String.format( "instObj                      : %1$s\n", NOT_SHOWN_IN_DUMP ) );
		builder.append( String.format( "dataTypeSupportInfo          : %1$s\n", NOT_SHOWN_IN_DUMP ) );
		return builder.toString();
	}
}
