/*
 * Background Pivot task that stops a server instance or a single server, streams the process
 * output into a TextArea, and advances a Meter as the running-server count falls. It mirrors the
 * start task. execute queues the initial meter value, records the running count and the target,
 * then runs the stop through UtilityOutputHandler with a callback that re-queries on every second
 * call. Each drop queues a UI-thread update of the meter and server tree. A final check follows
 * process exit, and the instance is unloaded in finally.
 */
package com.mimerio.director.pivot;

import com.mimerio.StopOptions;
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

public class IngstopTask extends Task<Integer> {

    /**
     * No initial delay here: calls 2, 4, 6 and so on re-query the server list.
     */
    private static final int CALLBACK_MODULO = 2;
    private static final double INITIAL_METER_VALUE = 0.02;

    private Runnable progressCallback = new Runnable() {

        int callbackCounter = 0;

        @Override()
        public void run() {
            callbackCounter++;
            if ((callbackCounter % CALLBACK_MODULO) != 0) {
                return;
            }

            if (serverCountHasChanged()) {
                refreshMeterAndServersTree();
            }
        }
    };

    private final InstanceInfo ii;
    private final StopOptions options;
    private final TextArea consoleLogText;
    private final Meter meter;
    private RunningServers rs;
    private int serversNowRunning;
    private int serversToStop;
    private int serversStopped;

    public IngstopTask(InstanceInfo ii, StopOptions options, TextArea consoleLogText, Meter meter) {
        this.ii = ii;
        this.options = options;
        this.consoleLogText = consoleLogText;
        this.meter = meter;
    }

    @Override()
    public Integer execute() throws TaskExecutionException {
        InstanceObject instObj = ii.getInstanceObject();
        try {

            initializeMeter();

            initializeServerCounts();

            UtilityProcessHandle processHandle = instObj.stopIngres(options);

            // Shadows the StopOptions field; only the progress callback is set, and the other
            // handler options keep their defaults.
            UtilityOutputHandler.Options options = new UtilityOutputHandler.Options();
            options.progressCallback = progressCallback;

            UtilityOutputHandler uoh = new UtilityOutputHandler(instObj.getInst(), processHandle, new TextAreaCallback(consoleLogText), options);

            int exitValue = uoh.showProcessOutput();

            // Final poll after the stop process exits, so a last drop still updates the meter.
            if (serverCountHasChanged()) {
                refreshMeterAndServersTree();
            }

            return exitValue;
        }
        finally {
            if (instObj != null)
                instObj.unloadInstance(false);
        }
    }


	/**
	 * The baseline is always the current running count. With a server and connectId the target is
	 * 1, with a server but no connectId it is 4, and otherwise it is every server now running.
	 */
	private void initializeServerCounts() {
		rs = new RunningServers(ii, ii.getInstanceName());
		rs.getDataModel(false);
	
		serversNowRunning = rs.getNumberofRunningServers();
		if (options != null && options.server != null) {
		    if (options.connectId != null) {
				serversToStop = 1;
			} else {
				serversToStop = 4;
			}
		} else {
		    serversToStop = serversNowRunning;
		}
		serversStopped = 0;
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
        // Only decreases count; if servers appear during the stop, this returns false and the
        // baseline stays as it was.
        if (newServersNowRunning < serversNowRunning) {
            serversStopped += (serversNowRunning - newServersNowRunning);
            serversNowRunning = newServersNowRunning;
            return true;
        }
        return false;
	}

	private void refreshMeterAndServersTree() {
        final double meterValue = nextMeterValue();
        Logging.Debug("IngstopTask: serversStopped = %1$d, meterValue = %2$f", serversStopped, meterValue);
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
            	meter.setPercentage(meterValue);
                ii.loadServers(true);
            }
        });
	}

	/**
	 * Example: 3 running and a whole-instance stop; a poll seeing 1 running gives
	 * serversStopped=2, so the meter is 2/3, about 0.67. With nothing running the target of 0 is
	 * treated as 1.
	 */
	private double nextMeterValue() {
		double totalToStop = (serversToStop >= 1) ? serversToStop : 1.0;
		double totalNowStopped = (serversStopped >= 0) ? serversStopped : 0;
		double meterValue = 1.0;
		if (totalNowStopped < totalToStop) {
		    meterValue = totalNowStopped / totalToStop;
		}
		return Math.max(meterValue, INITIAL_METER_VALUE);
	}

}
