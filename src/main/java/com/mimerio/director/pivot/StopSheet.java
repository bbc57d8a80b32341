package com.mimerio.director.pivot;

import com.mimerio.StopOptions;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.query.QueryConnection;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.Meter;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TaskAdapter;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.Window;

/**
 * Class that handles the window for stopping a database instance and the ingstop
 * invocation.
 */
public class StopSheet implements ButtonPressListener {

    /**
     * Instance information
     */
    private InstanceInfo info;

    /**
     * Ingstop preferences
     */
    private StopOptions options;

    /**
     * Indicates if the stop sheet should display a 'STOP' button.
     */
    private boolean hasStopButton;

    /**
     * StopSheet window.
     */
    private Window window;

    /**
     * Same layout as StartSheet, plus the advanced stop option controls.
     */
    @BXML
    public Label    instanceTitle;
    @BXML
    public Label    startStopLabel;
    @BXML
    public Meter    meter;
    @BXML
    public PushButton stopButton;
    @BXML
    public PushButton closeButton;
    @BXML
    public TextArea consoleLogDisplay;
    @BXML
    public BoxPane advancedOptions;
    @BXML
    public RadioButton normal;
    @BXML
    public RadioButton forceAndKill;
    @BXML
    public RadioButton force;
    @BXML
    public RadioButton kill;
    @BXML
    public RadioButton immediate;
    /**
     * Constructor to initialize a new StopSheet.
     *
     * @param ii            instance object to be stopped
     * @param options       ingstop preferences
     * @param hasStopButton whether to display the Stop button
     */
    public StopSheet(InstanceInfo ii, StopOptions options, boolean hasStopButton)
    {
        this.info = ii;
        this.options = options;
        this.hasStopButton = hasStopButton;

        window = (Window) AppUtil.readObject("start_stop", this);

        startStopLabel.setText(Intl.getString("startStop.stop"));
        instanceTitle.setText(ii.toString());

        // Register an action listener for the 'STOP' and 'CLOSE' buttons
        stopButton.getButtonPressListeners().add(this);
        closeButton.getButtonPressListeners().add(this);

        // Install text operation handlers for all text areas in the window
        TextOperations.registerContainer(window);
        TextOperations.register(window);

        // Show the desired controls in the initial pop-up state
        setInitialState();

        window.open(AppUtil.getMainWindow());

        // Launch the ingstop task immediately if no 'STOP' button is shown
        if (!hasStopButton) {
            performAction();
        }
    }

    /**
     * Constructor to initialize a new StopSheet for normal operation.
     *
     * @param ii       instance object to be stopped
     */
    public StopSheet(InstanceInfo ii) {
        // Unlike StartSheet, the plain constructor shows the Stop button and waits for the user
        // instead of stopping at once.
        this(ii, new StopOptions(), true);
    }

    /**
     * Perform the instance 'STOP' action.
     */
    private void performAction() {
        // Set the controls in the 'running' state
        setRunningState();
        // Disconnect all ISELs before stopping instance
        QueryConnection.disconnectAll();
        // update StopOptions as per user selection
        if (this.hasStopButton) {
           // forceAndKill sets both flags. 'normal' is never read: force and kill are false unless
           // their own buttons are selected.
           if (this.forceAndKill.isSelected()) {
              options.force = true;
              options.kill  = true;
           } else {
              options.force = this.force.isSelected();
              options.kill  = this.kill.isSelected();
           }
           // immediate is taken from its own button, independent of the force/kill choice.
           options.immediate = this.immediate.isSelected();
        }
        IngstopTask stopTask = new IngstopTask(info, options, consoleLogDisplay, meter);
        TaskListener<Integer> taskListener = new TaskListener<Integer>() {
            @Override
            public void taskExecuted(Task<Integer> task) {
                boolean succeeded = false;
                Integer ingstopExitValue = task.getResult();
                // An exit value of 0 is success. A null result counts as failure.
                if (ingstopExitValue != null && ingstopExitValue.intValue() == 0)  {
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
        stopTask.execute(new TaskAdapter<>(taskListener));
    }

    /**
     * Set the pop-up to the initial stopState, Only show the 'STOP' button if specified with entry to StopSheet.
     *
     */
    private void setInitialState() {
        if (hasStopButton) {
            stopButton.setVisible(true);
            // Display Stop advanced options
            advancedOptions.setVisible(true);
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
        closeButton.setEnabled(false);
        if (hasStopButton) {
            stopButton.setEnabled(false);
        }
    }

    /**
     * Set the pop-up to the completed state:
     *    - set progress meter to full
     *    - enable 'CLOSE' button
     *    - enable 'STOP' button
     *
     *    @param succeeded true if INGRES shutdown succeeded
     */
    private void setCompletedState(boolean succeeded) {
        meter.setPercentage(1.0f);
        info.setInstanceState(false);
        InstanceInfo.enableStartStopActions(info);
        closeButton.setEnabled(true);
        // Only enable stop button if specified on entry
        if (hasStopButton && !succeeded) {
            stopButton.setEnabled(true);
        }
    }

    @Override
    public void buttonPressed(Button button) {
        if (button.equals(stopButton)) {
            performAction();
        } else if (button.equals(closeButton)) {
            // Undoes the registration made in the constructor before the window goes away.
            TextOperations.unregister(window);
            window.close();
        }
    }
}
