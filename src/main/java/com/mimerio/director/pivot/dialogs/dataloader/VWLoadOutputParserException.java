package com.mimerio.director.pivot.dialogs.dataloader;

/**
 * Class VWLoadOutputParserException to represent errors encountered during parsing of
 * raw output from vwload
 */
public class VWLoadOutputParserException extends Exception
{
    /**
     * -1 means no line number is known, as with the single-argument constructor.
     */
    private int lineNumber = -1;
    /**
     * Starts equal to the message but can be replaced without changing getMessage().
     */
    private String displayMessage;
    
    public VWLoadOutputParserException(String message)
    {
        super(message);
        displayMessage = message;
    }
    
    public VWLoadOutputParserException(String message, int lineNumber)
    {
        super(message);
        this.lineNumber = lineNumber;
        displayMessage = message;
    }

    /**
     * @param lineNumber the lineNumber to set
     */
    public void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    /**
     * @return the lineNumber
     */
    public int getLineNumber()
    {
        return lineNumber;
    }
    /**
     * @return the displayMessage
     */
    public String getDisplayMessage()
    {
        return displayMessage;
    }
    
    /**
     * @param displayMessage the display message
     */
    public void setDisplayMessage(String displayMessage)
    {
        this.displayMessage = displayMessage;
    }
    

}
