/*
 * Background Pivot task that starts a server instance, streams the process output into a TextArea,
 * and advances a Meter as the number of running servers rises. execute first queues a 2% meter
 * value and records baseline counts from RunningServers, and only then launches the start. It
 * passes a throttled progress callback to UtilityOutputHandler. Each time a re-query finds more
 * running servers, the callback computes the new meter fraction and queues a UI-thread update of
 * the meter and server tree. One final check runs after the process ends, and the instance is
 * always unloaded.
 */
package com.mimerio.director.pivot;

import com.mimerio.StartOptions;
import com.mimerio.UtilityOutputHandler;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Logging;

import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Meter;
import org.apache.pivot.wtk.TextArea;

public class IngstartTask extends Task<Integer> {

    /**
     * Calls 1 to 20 are ignored; from then on only calls 21, 24, 27 and so on re-query the server
     * list.
     */
    private static final int CALLBACK_INITIAL_DELAY_COUNT = 21;
    private static final int CALLBACK_MODULO = 3;
    /**
     * Lower bound for every meter value, so the meter never drops back to empty.
     */
    private static final double INITIAL_METER_VALUE = 0.02;

    /**
     * The counter lives in this anonymous instance, so each task throttles on its own.
     */
    private Runnable progressCallback = new Runnable() {

        int callbackCounter = 0;

        @Override()
        public void run() {
            callbackCounter++;
            if (callbackCounter < CALLBACK_INITIAL_DELAY_COUNT) {
                return;
            }
            if ((callbackCounter % CALLBACK_MODULO) != 0) {
                return;
            }

            if (serverCountHasChanged()) {
                refreshMeterAndServersTree();
            }
        }
    };

    private final InstanceInfo ii;
    private final StartOptions options;
    private final TextArea consoleLogText;
    private final Meter meter;
    private RunningServers rs;
    private int serversNowRunning;
    private int serversToStart;
    private int serversStarted;

    public IngstartTask(InstanceInfo ii, StartOptions options, TextArea consoleLogText, Meter meter) {
        this.ii = ii;
        this.options = options;
        this.consoleLogText = consoleLogText;
        this.meter = meter;
    }

    @Override()
    public Integer execute() throws TaskExecutionException {
        InstanceObject instObj = ii.getInstanceObject();
        try {

            // The counts are taken before startIngres so that the baseline reflects the servers
            // running before the start.
            initializeMeter();

            initializeServerCounts();

            UtilityProcessHandle processHandle = instObj.startIngres(options);

            // This local shadows the StartOptions field from here on; blocking=false is set only
            // in this task, and the stop task keeps the handler's default.
            UtilityOutputHandler.Options options = new UtilityOutputHandler.Options();
            options.blocking = false;
            options.progressCallback = progressCallback;

            UtilityOutputHandler uoh = new UtilityOutputHandler(instObj.getInst(), processHandle, new TextAreaCallback(consoleLogText), options);

            int exitValue = uoh.showProcessOutput();

            // Catches servers that came up after the last sampled callback, so the meter can reach
            // its final value.
            if (serverCountHasChanged()) {
                refreshMeterAndServersTree();
            }

            return exitValue;
        }
        finally {
            // The instance is unloaded whether the start returns normally or throws.
            if (instObj != null)
                instObj.unloadInstance(false);
        }
    }


	/**
	 * For a single server the target is 1 and the baseline is the current running count. For the
	 * whole instance the target is the total server count with a baseline of 0, so servers already
	 * running count as started at the first poll.
	 */
	private void initializeServerCounts() {
		rs = new RunningServers(ii, ii.getInstanceName());
		rs.getDataModel(false);
	
		if (options != null && options.server != null) {
		    serversToStart = 1;
		    serversNowRunning = rs.getNumberofRunningServers();
		} else {
		    serversToStart = rs.getTotalNumberOfServers();
		    serversNowRunning = 0;
		}
		serversStarted = 0;
	}

	private void initializeMeter() {
		ApplicationContext.queueCallback(new Runnable() {
            @Override
			public void run() {
            	meter.setPercentage(INITIAL_METER_VALUE);
            }
		});
	}

    private boolean serverCountHasChanged() {
        rs.getDataModel(true);
        int newServersNowRunning = rs.getNumberofRunningServers();
        // Only increases count; a lower reading returns false and leaves the baseline unchanged.
        if (newServersNowRunning > serversNowRunning) {
            serversStarted += (newServersNowRunning - serversNowRunning);
            serversNowRunning = newServersNowRunning;
            return true;
        }
        return false;
	}

	private void refreshMeterAndServersTree() {
        final double meterValue = nextMeterValue();
        Logging.Debug("IngstartTask: serversStarted = %1$d, meterValue = %2$f", serversStarted, meterValue);
        // execute runs off the UI thread, so the meter and tree updates are queued to the Pivot UI
        // thread.
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
            	meter.setPercentage(meterValue);
                ii.loadServers(true);
            }
        });
	}

	/**
	 * With serversToStart=4, one started gives 0.25 and five started give 1.0. Zero started gives
	 * max(0, 0.02)=0.02, and a target below 1 is treated as 1.
	 */
	private double nextMeterValue() {
		double totalToStart = (serversToStart >= 1) ? serversToStart : 1.0;
		double totalNowStarted = (serversStarted >= 0) ? serversStarted : 0;
		double meterValue = 1.0;
		if (totalNowStarted < totalToStart) {
		    meterValue = totalNowStarted / totalToStart;
		}
		return Math.max(meterValue, INITIAL_METER_VALUE);
	}

}
