/*
 * Holds everything parsed from one vwload run (summary counts, timing information, load errors and
 * parser exceptions) and turns the load errors into short user-facing messages. The parser fills
 * the lists and fields while it reads, then calls performAnalysis once at the end, which appends
 * to the friendly summaries. The summary stays null until a counts line or a parallel-mode loaded
 * line is parsed, and hasSummary reports whether it has been set.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

import java.util.HashSet;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

/**
 * Class VWLoadParseResult to represent the parsed output from vwload in an object
 * suitable for analysis.
 */
public class VWLoadParseResult 
{
    /**
     * These phrases are matched as case-sensitive substrings of each raw error text.
     */
    public static final String TRAILING_DATA_AFTER_LAST_FULL_RECORD = "Trailing data after last full record";
    public static final String CHARACTER_SET_CONVERSION_ERROR       = "Character set conversion error";
    public static final String TOO_FEW_FIELDS_ERROR       = "Too few fields";
    
    /**
     * Never cleared by performAnalysis, so each further call appends its messages again.
     */
    private List<String> friendlySummaries = null;
    private VWLoadSummary summary;
    private VWLoadTimingInfo timingInfo;
    private List<VWLoadError> errors;
    private List<VWLoadOutputParserException> parserExceptions;
    /**
     * Set by the parser when vwload reports that errors occurred; puts that message first in the
     * friendly summaries.
     */
    public boolean errorsOccurredDuringLoadingMessageEncountered = false;

    public VWLoadParseResult()
    {
        timingInfo = new VWLoadTimingInfo();
        errors = new ArrayList<VWLoadError>();
        parserExceptions = new ArrayList<VWLoadOutputParserException>();
        friendlySummaries = new ArrayList<String>();
    }

    public boolean hasSummary()
    {
        return summary != null;
    }
    
    public VWLoadSummary getSummary()
    {
        return summary;
    }

    public void setSummary(VWLoadSummary summary)
    {
        this.summary = summary;
    }

    public VWLoadTimingInfo getTimingInfo()
    {
        return timingInfo;
    }

    public List<VWLoadError> getErrors()
    {
        return errors;
    }

    public void setErrors(List<VWLoadError> errors)
    {
        this.errors = errors;
    }

    public List<VWLoadOutputParserException> getParserExceptions()
    {
        return parserExceptions;
    }

    public void setParserExceptions(List<VWLoadOutputParserException> parserExceptions)
    {
        this.parserExceptions = parserExceptions;
    }
    
    /**
     * Analyse the load errors to see if there are any common patterns and provide a summary
     * of the errors in terms of which error could be causing the problems and/or in which columns
     * the problems exist.
     */
    public void performAnalysis()
    {
        // Each flag lets its message be added at most once, in the order the patterns are first
        // met across the errors. For example, if the first error contains the too-few-fields
        // phrase and the second the charset phrase, the too-few-fields message comes first.
        boolean trailingSpacesError = false;
        boolean charsetEncodingError = false;
        boolean tooFewFieldsError = false;
        
        // Distinct non-blank column names across all errors; repeated names collapse to one.
        HashSet<String> errorCols = new HashSet<String>();
        
        // the errors-occurred message goes first in the summaries
        if(errorsOccurredDuringLoadingMessageEncountered)
        {
            friendlySummaries.add(Intl.getString("dataLoaderWizard.vwloadOutputParser.errorsEncounteredDuringLoad"));
        }
        
        for(VWLoadError error: errors)
        {
            String errCol = error.getColumn();
            if(errCol != null && !errCol.trim().isEmpty())
            {
                // we have a column error in one of the records
                errorCols.add(errCol);
            }
            
            if(!trailingSpacesError)
            {
                // spaces?
                if(error.getRawError().contains(TRAILING_DATA_AFTER_LAST_FULL_RECORD))
                {
                    friendlySummaries.add(Intl.getString("dataLoaderWizard.vwloadOutputParser.trailingDataFriendlySummary"));
                    trailingSpacesError = true;
                }
            }
            
            if(!charsetEncodingError)
            {
                // encoding?
                if(error.getRawError().contains(CHARACTER_SET_CONVERSION_ERROR))
                {
                    friendlySummaries.add(Intl.getString("dataLoaderWizard.vwloadOutputParser.charsetFriendlySummary"));
                    charsetEncodingError = true;
                }
            }
            
            if(!tooFewFieldsError)
            {
                // too few fields?
                if(error.getRawError().contains(TOO_FEW_FIELDS_ERROR))
                {
                    friendlySummaries.add(Intl.getString("dataLoaderWizard.vwloadOutputParser.tooFewFieldsFriendlySummary"));
                    tooFewFieldsError = true;
                }
            }
        }
        
        // column errors?
        boolean first = true;
        int errorsSize = errorCols.size();
        // Columns are listed only when one to four distinct names are found; with none, or five or
        // more, no column message is added.
        if(errorsSize > 0 && errorsSize < 5)
        {
            StringBuilder builder = new StringBuilder();
            for(String col: errorCols)
            {
                if(first)
                {
                    first = false;
                }
                else
                {
                    builder.append(", ");
                }
                // Each name is quoted and joined with ', ', so columns A and B give 'A', 'B';
                // HashSet iteration has no fixed order, so they may also appear as 'B', 'A'.
                builder.append(String.format("'%1$s'", col));
            }
            friendlySummaries.add(Intl.formatString("dataLoaderWizard.vwloadOutputParser.columnsInError", builder.toString()));
        }
    }

    /**
     * @return the friendlySummaries
     */
    public List<String> getFriendlySummaries()
    {
        return friendlySummaries;
    }

    /**
     * @param friendlySummaries the friendlySummaries to set
     */
    public void setFriendlySummaries(List<String> friendlySummaries)
    {
        this.friendlySummaries = friendlySummaries;
    }
}
