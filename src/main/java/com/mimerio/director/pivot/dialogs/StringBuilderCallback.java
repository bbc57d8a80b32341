package com.mimerio.director.pivot.dialogs;

import com.mimerio.UtilityOutputHandler;

/**
 * This class stores the output text of a command line utility.
 * It is provided to the {@link UtilityOutputHandler} as a callback
 * and keeps the text until it is displayed in the UI.
 */
public final class StringBuilderCallback implements UtilityOutputHandler.LogTextCallback {
	
	// Holds copy of all output text.
    private StringBuilder builder = new StringBuilder();
    
    @Override
    public void displayNextText(String nextText) {
    	// Append text as it arrives 
        builder.append(nextText);    
    }
    
    // Clears stored output.
    public void clear() {
        // Setting the length to 0 empties the text. Output received after this starts from an
        // empty buffer.
        builder.setLength(0); 
    }
    
    // Returns all text received via the output callback.
    public String getText() {
        // Returns all text received since creation or since the last clear.
        return builder.toString();
    }
}
