/*
 * Runs an external utility for a dialog, streams its output into the console text area and lets
 * the user cancel. showProcessOutput puts the running process handle in the volatile
 * utilityProcess field while output is read and clears it when reading ends. cancelAction aborts
 * the current task and, when asked to kill, passes that handle to the instance API. The dialog
 * title, resolved through Intl, labels the start and end log lines.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.IIapi;
import com.mimerio.UtilityOutputHandler;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.director.pivot.TextAreaCallback;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import org.apache.pivot.util.concurrent.AbortException;

/**
 * Base class for all the utility dialogs that need to display a progress note,
 * and also support cancellation of the task
 */
public abstract class UtilityDialogBase extends GenericDialog {

    private InstanceInfo ii = null;
    /**
     * Non-null only while showProcessOutput is reading output, so cancelAction never kills a
     * process whose output has finished.
     */
    protected volatile UtilityProcessHandle utilityProcess = null;
    protected String utilityDisplayName;

    public UtilityDialogBase(InstanceInfo ii, String contentFileName, String title,
        int preferredWidth, int preferredHeight) {
        super(ii, contentFileName, title, preferredWidth, preferredHeight);
        this.ii = ii;
        setUtilityName(title);
    }

    public UtilityDialogBase(Info info, String contentFileName, String title,
        int preferredWidth, int preferredHeight) {
        super(info, contentFileName, title, preferredWidth, preferredHeight);
        this.ii = info.ii;
        setUtilityName(title);
    }

    private void setUtilityName(String title) {
        this.utilityDisplayName = Intl.getKeyString(title);
    }

    @Override
    protected boolean requiresCancellationWarning() {
        return true;
    }

    protected boolean isStartEndLoggingEnabled() {
        return true;
    }

    @Override
    public void cancelAction(boolean kill) {
        // A null task means the work has already finished, so there is nothing to abort or kill.
        if (taskInProgress == null) {
            // Task has already completed.
            return;
        }
        taskInProgress.abort();
        if (kill) {
            // Read once into a local, so the null check and the kill call use the same handle even
            // if the field is cleared in the meantime.
            UtilityProcessHandle currentHandleValue = utilityProcess;
            if (currentHandleValue != null) {
                // A failed kill is only logged; the task has already been aborted either way.
                try {
                    Logging.Debug("Attempting to kill utility: %1$s", currentHandleValue);
                    ii.getInstanceObject()
                        .getInst()
                        .UTkillProcess(currentHandleValue);
                    Logging.Debug("KILLED utility: %1$s", currentHandleValue);
                } catch (Exception ex) {
                    // Log the exception but do absolutely nothing
                    Logging.Debug("Unable to kill utility: %1$s %2$s", currentHandleValue, ex);
                }
            }
        }
    }

    /**
     * Derived classes should override this to enable non-blocking reads from the
     * utility process.
     */
    protected boolean needsNonblockingReads() {
        return false;
    }

    /**
     * @return The process exit status.
     */
    protected int showProcessOutput(UtilityProcessHandle processHandle) {
        utilityProcess = processHandle;
        try {

            IIapi inst = ii.getInstanceObject().getInst();

            // isAborted polls the dialog's task, and abort throws AbortException, which unwinds
            // the output reading out of showProcessOutput.
            UtilityOutputHandler.TaskWrapper task = new UtilityOutputHandler.TaskWrapper() {
                @Override
                public boolean isAborted() {
                    return taskInProgress.isAborted();
                }
                @Override
                public void abort() {
                    throw new AbortException();
                }
            };

            UtilityOutputHandler.Options options = new UtilityOutputHandler.Options();
            // Reads block unless a subclass overrides needsNonblockingReads.
            options.blocking = !needsNonblockingReads();
            options.task = task;

            UtilityOutputHandler uoh = new UtilityOutputHandler(inst,
                processHandle, new TextAreaCallback(consoleLogText), options,
                isStartEndLoggingEnabled(), utilityDisplayName);
            return uoh.showProcessOutput();
        } finally {
            // Cleared even when reading throws, so a later cancel cannot target a finished
            // process.
            utilityProcess = null;
        }
    }
}
