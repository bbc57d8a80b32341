package com.mimerio.director.pivot;

import com.mimerio.StartOptions;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.Meter;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TaskAdapter;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.Window;

/**
 * Class that handles the window for starting a database instance and the ingstart
 * invocation.
 */
public class StartSheet implements ButtonPressListener {

    /**
     * Instance information
     */
    private InstanceInfo info;

    /**
     * Ingstart preferences
     */
    private StartOptions options;

    /**
     * Indicates if the start sheet should display a 'START' button.
     */
    private boolean hasStartButton;

    /**
     * StartSheet window.
     */
    private Window window;

    @BXML
    public Label    instanceTitle;
    @BXML
    public Label    startStopLabel;
    @BXML
    public Meter    meter;
    @BXML
    public PushButton startButton;
    @BXML
    public PushButton closeButton;
    @BXML
    public TextArea consoleLogDisplay;

    /**
     * Constructor to initialize a new StartSheet.
     *
     * @param ii             instance object to be started
     * @param options        ingstart preferences
     * @param hasStartButton whether to display the Start button
     */
    public StartSheet(InstanceInfo ii, StartOptions options, boolean hasStartButton)
    {
        this.info = ii;
        this.options = options;
        this.hasStartButton = hasStartButton;

        // The @BXML fields are null until this load binds them, so every control access must come
        // after it.
        window = (Window) AppUtil.readObject("start_stop", this);

        startStopLabel.setText(Intl.getString("startStop.start"));
        instanceTitle.setText(ii.toString());

        // Install text operation handlers for all text areas in the window
        TextOperations.registerContainer(window);
        TextOperations.register(window);

        // Register an action listener for the 'START' and 'CLOSE' buttons
        startButton.getButtonPressListeners().add(this);
        closeButton.getButtonPressListeners().add(this);

        // Show the desired controls in the initial pop-up state
        setInitialState();

        // The window is opened before any automatic start, so progress appears in a visible sheet.
        window.open(AppUtil.getMainWindow());

        // Launch the ingstart task immediately if no 'START' button is shown
        if (!hasStartButton) {
            performAction();
        }
    }

    /**
     * Constructor to initialize a new StartSheet for normal operation.
     *
     * @param ii         instance object to be started
     */
    public StartSheet(InstanceInfo ii) {
        // Without a Start button, the task starts immediately with default options.
        this(ii, new StartOptions(), false);
    }

    /**
     * Perform the instance 'START' action.
     */
    private void performAction() {
        // Set the controls in the 'running' state
        setRunningState();

        IngstartTask startTask = new IngstartTask(info, options, consoleLogDisplay, meter);
        // An exit value of 0 is success. A null result counts as failure.
        TaskListener<Integer> taskListener = new TaskListener<Integer>() {
            @Override
            public void taskExecuted(Task<Integer> task) {
                boolean succeeded = false;
                Integer ingstartExitValue = task.getResult();
                if (ingstartExitValue != null && ingstartExitValue.intValue() == 0)  {
                    succeeded = true;
                }
                setCompletedState(succeeded);
            }

            @Override
            public void executeFailed(Task<Integer> task) {
                setCompletedState(false);
                MessageDialog.showException(window, task.getFault());
            }
        };
        // TaskAdapter delivers the callbacks on the UI thread, so they may update controls.
        startTask.execute(new TaskAdapter<>(taskListener));
    }

    /**
     * Set the pop-up to the initial startState.
     *     - Only show the 'START' button if specified with entry to StartSheet.
     */
    private void setInitialState() {
        if (hasStartButton) {
            startButton.setVisible(true);
        }
    }

    /**
     * Set the pop-up to the running state:
     *    - clear informational message text area
     *    - reset progress meter
     */
    private void setRunningState() {
        consoleLogDisplay.setText("");
        meter.setPercentage(0.0f);
        // Close stays disabled while ingstart runs and is enabled again only on completion.
        closeButton.setEnabled(false);
        if (hasStartButton) {
           startButton.setEnabled(false);
        }
    }

    /**
     * Set the pop-up to the completed state:
     *    - set progress meter to full
     *    - enable 'CLOSE' button
     *    - enable 'START' button
     *
     *    @param succeeded true if INGRES startup succeeded
     */
    private void setCompletedState(boolean succeeded) {
        meter.setPercentage(1.0f);
        info.setInstanceState(false);
        InstanceInfo.enableStartStopActions(info);
        closeButton.setEnabled(true);
        // Only enable start button if specified on entry
        if (hasStartButton && !succeeded) {
           startButton.setEnabled(true);
        }
    }

    @Override
    public void buttonPressed(Button button) {
        if (button.equals(startButton)) {
            performAction();
        } else if (button.equals(closeButton)) {
            // Undoes the registration made in the constructor before the window goes away.
            TextOperations.unregister(window);
            window.close();
        }
    }
}
