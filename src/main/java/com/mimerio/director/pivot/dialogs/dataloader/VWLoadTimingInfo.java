/*
 * Collects the performance output of a vwload run. Each digit-led line is kept as a Timing that
 * wraps its raw text, and the elapsed-time summary supplies the elapsed time, as printed, and the
 * records-per-second rate. The parser adds timings as it reads them, and sets the summary values
 * and the readTimingSummary flag only after the whole elapsed-time line has parsed.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

/**
 * Class VWLoadTimingInfo to represent information relating to the performance of
 * the data load performed by vwload.
 */

public class VWLoadTimingInfo
{
    private List<Timing> timings;
    /**
     * Kept as the token printed by vwload, not converted to a number.
     */
    private String elapsedTime;
    private int recordsPerSecond;
    /**
     * Tells a rate of zero read from the output apart from a rate that was never read.
     */
    private boolean readTimingSummary;
    
    public VWLoadTimingInfo()
    {
        setTimings(new ArrayList<Timing>());
    }

    /**
     * Each call appends one entry; repeated lines are kept as separate entries.
     */
    public void addTiming(String timing)
    {
        getTimings().add(new Timing(timing));
    }

    public List<Timing> getTimings()
    {
        return timings;
    }

    public void setTimings(List<Timing> timings)
    {
        this.timings = timings;
    }

    public String getElapsedTime()
    {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime)
    {
        this.elapsedTime = elapsedTime;
    }

    public int getRecordsPerSecond()
    {
        return recordsPerSecond;
    }

    public void setRecordsPerSecond(int recordsPerSecond)
    {
        this.recordsPerSecond = recordsPerSecond;
    }
    
    

	public boolean hasReadTimingSummary() {
		return readTimingSummary;
	}

	public void setReadTimingSummary(boolean readTimingSummary) {
		this.readTimingSummary = readTimingSummary;
	}



	/**
	 * A non-static inner class, so each Timing is created through an enclosing VWLoadTimingInfo,
	 * as addTiming does. The constructor keeps only the raw text; the record and rate fields stay
	 * zero until their setters are called.
	 */
	public class Timing
    {
        private String rawTiming;
        private int recordNumber;
        private int recordsRead;
        private double time;
        private double recordsPerSecond;

        public Timing(String rawTiming)
        {
            this.rawTiming = rawTiming;
        }

        public int getRecordNumber()
        {
            return recordNumber;
        }

        public void setRecordNumber(int recordNumber)
        {
            this.recordNumber = recordNumber;
        }

        public int getRecordsRead()
        {
            return recordsRead;
        }

        public void setRecordsRead(int recordsRead)
        {
            this.recordsRead = recordsRead;
        }

        public double getTime()
        {
            return time;
        }

        public void setTime(double time)
        {
            this.time = time;
        }

        public double getRecordsPerSecond()
        {
            return recordsPerSecond;
        }

        public void setRecordsPerSecond(double recordsPerSecond)
        {
            this.recordsPerSecond = recordsPerSecond;
        }

        public String getRawTiming()
        {
            return rawTiming;
        }

        public void setRawTiming(String rawTiming)
        {
            this.rawTiming = rawTiming;
        }
    }
}
