/*
 * Builds or edits a database sequence through a dialog with a name field, data type radio buttons,
 * a precision input and a property grid of options. Both constructors set the mode and the shared
 * sequenceInfo, then call init, which loads a SequenceDialogOptions from the sequence object into
 * the grid, enables rows by mode and by each value's defined flag, and opens the dialog.
 * verifyFields rejects bad names, precision, increments and ranges. performAction writes the data
 * type, precision and options back to the sequence object and creates or modifies it.
 * actionCompleted reloads the database's sequence list after a create.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.controls.PropertyGrid;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.SequenceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.SequenceObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.awt.Color;
import java.math.BigDecimal;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

/**
 * Provides the dialog for creating or modifying a sequence.
 */
public class SequenceManagementDialog extends GenericDialog implements
		ButtonPressListener {

	/**
	 * In create mode this holds a fresh SequenceInfo with a new SequenceObject; in modify mode it
	 * is the caller's object. init reads it and performAction writes to it.
	 */
	private SequenceInfo sequenceInfo;
	protected DatabaseInfo databaseInfo = null;
	protected InstanceObject instObj;
	/**
	 * Decides which grid rows are editable, whether precision is validated, and whether
	 * performAction calls create or modify.
	 */
	private ManagementDialogMode dialogMode;
	/**
	 * Built in init from sequenceInfo.obj and set as the grid's selected object, so edits made in
	 * the grid land here.
	 */
	private SequenceDialogOptions options;

    @BXML public TextInput sequenceName;
    @BXML public PropertyGrid propertyGrid;
    @BXML public RadioButton integerButton;
    @BXML public RadioButton bigIntegerButton;
    @BXML public RadioButton decimalButton;
    @BXML public Label precisionLabel;
    @BXML public TextInput precisionInput;
    @BXML public BoxPane dataTypeBoxPane;

    /**
     * Taken from precisionInput's "disabledColor" style in init and used to grey the precision
     * label whenever precision is not editable.
     */
    private Color disabledColor;

	private static final int GENERAL_PAGE_INDEX = 0;
	private static final int OPTIONS_PAGE_INDEX = 1;

	/**
	 * Inclusive bounds for a decimal sequence's precision, checked only when creating with the
	 * decimal button selected; for example 1 and 39 pass, while 0 and 40 fail.
	 */
	private static final int MIN_DECIMAL_SEQUENCE_PRECISION = 1;
	private static final int MAX_DECIMAL_SEQUENCE_PRECISION = 39;

	/**
	 * Enumerates the property names of the sequence dialog options object.
	 * These must match the property names in SequenceDialogOptions.
	 */
	private enum OptionsProperty {
		CACHE,
		MINIMUM_VALUE,
		MAXIMUM_VALUE,
		INCREMENT,
		PRECISION,
		STARTS_WITH,
		RESTARTS_WITH,
		RESTART_DEFINED,
		DATA_TYPE,
		START_DEFINED,
		RANDOM;

		private String propertyName;

		/**
		 * Each constant stores the camel-cased form of its own name, and toString returns that
		 * stored form instead of the constant name.
		 */
		private OptionsProperty() {
			this.propertyName = CharUtil.toCamelCase(super.toString());
		}

		@Override
        public String toString() {
			return this.propertyName;
		}
	}

	/**
	 * One instance serves all three radio buttons: pressing decimal makes precision editable with
	 * a black label, and pressing any other button disables it and greys the label.
	 */
	private class SpecifyListener implements ButtonPressListener {

		@Override
		public void buttonPressed(Button button) {
			if(button.equals(decimalButton)) {
				precisionInput.setEnabled(true);
				precisionLabel.getStyles().put("color", Color.BLACK);
			}
			else {
				precisionInput.setEnabled(false);
				precisionLabel.getStyles().put("color", disabledColor);
			}
		}

	}

	/**
	 * Initializes a new instance of the SequenceManagementDialog class, which
	 * opens a dialog that allows the user to provide the settings for a new
	 * sequence.
	 *
	 * @param dbInfo The database information
	 */
	public SequenceManagementDialog(DatabaseInfo dbInfo) {
		// The title is the localized "new sequence" pattern filled with the database's
		// objectTypeDisplay; the dialog is 640 by 480.
		super(dbInfo,
				"dialogs/sequence_management_dialog",
				String.format(
    					Intl.getString("sequenceManagementDialog.newSequenceTitle"),
    					dbInfo.objectTypeDisplay),
		        640,
		        480);

		this.dialogMode = ManagementDialogMode.CREATE;
		// The new sequence object is tied to its database before anything else: owner object,
		// instance object and database real name all come from dbInfo.
		this.sequenceInfo = new SequenceInfo();
		this.sequenceInfo.obj = new SequenceObject();
		this.sequenceInfo.dbi = dbInfo;
		this.sequenceInfo.ii = dbInfo.ii;
		this.sequenceInfo.obj.ownerObj = dbInfo.obj;
		this.sequenceInfo.obj.instance = dbInfo.ii.getInstanceObject();
		this.sequenceInfo.obj.setDatabaseName(dbInfo.obj.getRealName());
		this.databaseInfo = dbInfo;
        this.instObj = this.sequenceInfo.obj.instance;
        // OK stays disabled until the name is non-empty; the listener below re-checks it on every
        // text change.
        this.okButton.setEnabled(false);

        this.sequenceName.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
			@Override
			public void textChanged(TextInput textInput) {
				String sequenceName = textInput.getText();
				okButton.setEnabled(checkSequenceName(sequenceName));
			}
		});

        // init must run last, because it reads sequenceInfo.obj and dialogMode, which are set
        // above.
        init();
	}

	/**
	 * Returns true if the specified value is a valid name for the sequence.
	 *
	 * @param sequenceName The name to be validated
	 *
	 * @return <code> true </code> if sequenceName is valid; false, otherwise.
	 */
	private boolean checkSequenceName(String sequenceName) {
		// Only null or empty names fail here; the rules enforced by
		// SequenceObject.validateSequenceName run later in verifyFields.
		return !(CharUtil.isNullOrEmpty(sequenceName));
	}

	/**
	 * Initializes a new instance of the SequenceManagementDialog class, which
	 * opens a dialog that allows the user to modify a sequence.
	 *
	 * @param seqInfo The sequence information
	 */
	public SequenceManagementDialog(SequenceInfo seqInfo) {
		super(seqInfo.dbi,
				"dialogs/sequence_management_dialog",
	    		String.format(
	    					Intl.getString("sequenceManagementDialog.modifySequenceTitle"),
	    					seqInfo.dbi.objectTypeDisplay),
			    640,
			    480);

		this.dialogMode = ManagementDialogMode.MODIFY;
		this.sequenceInfo = seqInfo;
		this.databaseInfo = seqInfo.dbi;
		this.instObj = this.databaseInfo.ii.getInstanceObject();

		// The existing name is shown but locked, so a modify cannot rename the sequence.
		this.sequenceName.setText(seqInfo.obj.name);
		this.sequenceName.setEnabled(false);

		this.dataTypeBoxPane.setEnabled(false);

		this.integerButton.setEnabled(false);
        this.bigIntegerButton.setEnabled(false);
        this.decimalButton.setEnabled(false);
        this.precisionInput.setEnabled(false); // disabled because modification does not support data type or precision modification
		this.precisionLabel.setEnabled(false);

		init();
	}

	/**
	 * Initializes the dialog for both create and modify.
	 */
	private void init() {
		// Read before any listener is attached, so the first radio press already has the grey
		// color.
		disabledColor = (Color) precisionInput.getStyles().get("disabledColor");

		// set up radio button listeners
		SpecifyListener specifyListener = new SpecifyListener();
    	this.integerButton.getButtonPressListeners().add(specifyListener);
        this.bigIntegerButton.getButtonPressListeners().add(specifyListener);
        this.decimalButton.getButtonPressListeners().add(specifyListener);

        // set up controls
    	this.precisionInput.setEnabled(false);
    	this.precisionLabel.getStyles().put("color", disabledColor);

    	// initialize the property grid
    	this.options = new SequenceDialogOptions(this.sequenceInfo.obj);
		// Copies the sequence object's current values into the options before the grid displays
		// them.
		this.options.loadFromSequenceObject();

		// Set the data type property
		switch(SequenceDataType.fromString(this.sequenceInfo.obj.dataType)) {
		case INTEGER:
			this.integerButton.setState(Button.State.SELECTED);
			break;
		case BIGINT:
			this.bigIntegerButton.setState(Button.State.SELECTED);
			break;
		case DECIMAL:
			this.decimalButton.setState(Button.State.SELECTED);
			break;
		default:
			break;
		}

    	// Set the precision input
    	this.precisionInput.setText(Integer.toString(this.sequenceInfo.obj.typePrecision));


        // Load the options object into the property grid
		this.propertyGrid.setSelectedObject(this.options);
		// Each value row is editable only while its defined flag is set; the options listener
		// added below keeps this in sync as the flags change.
		this.propertyGrid.setControlEnabled(OptionsProperty.CACHE, this.options.isCacheDefined());
		this.propertyGrid.setControlEnabled(OptionsProperty.MINIMUM_VALUE, this.options.isMinDefined());
		this.propertyGrid.setControlEnabled(OptionsProperty.MAXIMUM_VALUE, this.options.isMaxDefined());
		this.propertyGrid.setControlEnabled(OptionsProperty.INCREMENT, this.options.isIncrementDefined());

		// A create may set a start value but never a restart; a modify locks data type, precision
		// and start, and lets the restart value follow its defined flag.
		switch(this.dialogMode) {
		case CREATE:
			this.propertyGrid.setControlEnabled(OptionsProperty.STARTS_WITH, this.options.isStartDefined());
			this.propertyGrid.setControlEnabled(OptionsProperty.RESTARTS_WITH, false);
			this.propertyGrid.setControlEnabled(OptionsProperty.RESTART_DEFINED, false);
			break;
		case MODIFY:
			this.propertyGrid.setControlEnabled(OptionsProperty.DATA_TYPE, false);
			this.propertyGrid.setControlEnabled(OptionsProperty.PRECISION, false);
			this.propertyGrid.setControlEnabled(OptionsProperty.RESTARTS_WITH, this.options.isRestartDefined());
			this.propertyGrid.setControlEnabled(OptionsProperty.STARTS_WITH, false);
			this.propertyGrid.setControlEnabled(OptionsProperty.START_DEFINED, false);
			break;
		default:
			break;
        }

        // The random option is locked when the instance reports no support for random sequences.
        if (!SequenceObject.supportsRandomSequences(this.sequenceInfo.obj.instance)) {
        	this.propertyGrid.setControlEnabled(OptionsProperty.RANDOM, false); // disabled because not supported
        }

    	// These handlers repeat the enabling rules above whenever a defined flag changes; start
    	// follows its flag only in create mode and restart only in modify mode, matching the
    	// initial setup.
    	this.options.getSequenceDialogOptionsListeners().add(new SequenceDialogOptionsListener.Adapter() {

			@Override
			public void cacheDefinedChanged(Object component,
					boolean previousCacheDefined) {
				propertyGrid.setControlEnabled(OptionsProperty.CACHE, options.isCacheDefined());
			}

			@Override
			public void minDefinedChanged(Object component,
					boolean previousMinDefined) {
				propertyGrid.setControlEnabled(OptionsProperty.MINIMUM_VALUE, options.isMinDefined());
			}

			@Override
			public void maxDefinedChanged(Object component,
					boolean previousMaxDefined) {
				propertyGrid.setControlEnabled(OptionsProperty.MAXIMUM_VALUE, options.isMaxDefined());
			}

			@Override
			public void incrementDefinedChanged(Object component,
					boolean previousIncrementDefined) {
				propertyGrid.setControlEnabled(OptionsProperty.INCREMENT, options.isIncrementDefined());
			}

			@Override
			public void startDefinedChanged(Object component,
					boolean previousStartDefined) {
				switch(dialogMode) {
				case CREATE:
					propertyGrid.setControlEnabled(OptionsProperty.STARTS_WITH, options.isStartDefined());
					break;
				default:
					break;
				}
			}

			@Override
			public void restartDefinedChanged(Object component,
					boolean previousRestartDefined) {
				switch(dialogMode) {
				case MODIFY:
					propertyGrid.setControlEnabled(OptionsProperty.RESTARTS_WITH, options.isRestartDefined());
					break;
				default:
					break;
				}
			}

		});

		// The dialog is opened only after every control and listener is set up.
		open();
	}

    /*
     * (non-Javadoc)
     * @see com.mimerio.director.pivot.dialogs.GenericDialog#getHelpTopic(com.mimerio.director.pivot.DialogHelpInfo)
     */
    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
    	// Both pages map to the same help topic; any other page index throws.
    	switch(info.getPageIndex()) {
		case GENERAL_PAGE_INDEX:
			return HelpTopic.SEQUENCE_DIALOG;
		case OPTIONS_PAGE_INDEX:
			return HelpTopic.SEQUENCE_DIALOG;
		default:
			throw new IndexOutOfBoundsException();
    	}
    }

    /**
     * Validates the input.
	 * @see com.mimerio.director.pivot.dialogs.GenericDialog#verifyFields()
	 *
	 * @return True if no errors were found. Otherwise, false.
	 */
	@Override
	protected boolean verifyFields() {
		// Checks run in order and stop at the first failure, so the user sees one message at a
		// time.
		String name = this.sequenceName.getText();

		if(!checkSequenceName(name)) {
			return false;
		}

		try {
			// Any IllegalArgumentException from the name rules is shown with its own message in an
			// error dialog, and the OK action is refused.
			SequenceObject.validateSequenceName(this.instObj, name);
        } catch(IllegalArgumentException ex) {
        	new MessageDialog(getWindow(), MessageType.ERROR, ex.getMessage());
        	return false;
        }

        // Check decimal precision
		if(this.dialogMode == ManagementDialogMode.CREATE) {

        	// Validate the precision input
        	if(this.decimalButton.isSelected()) {
        		// Precision is validated only when creating a decimal sequence; text such as "abc"
        		// fails parsing, and "0" or "40" fail the range check, all with the same warning.
        		int precision;
        		try {
        			precision = Integer.parseInt(this.precisionInput.getText());
        		} catch(NumberFormatException ex) {
        			warning("%sequenceManagementDialog.precisionValidation");
        			return false;
        		}
        		if(precision < MIN_DECIMAL_SEQUENCE_PRECISION || precision > MAX_DECIMAL_SEQUENCE_PRECISION) {
        			warning("%sequenceManagementDialog.precisionValidation");
        			return false;
        		}
        	}
        }

        // Check increment
        if(this.options.isIncrementDefined() &&
     		   this.options.getIncrement() != null &&
     		   this.options.getIncrement().compareTo(BigDecimal.ZERO) == 0) {
        	// compareTo is used because BigDecimal equals also compares scale; this way an
        	// increment of 0.00 is treated as zero and rejected, just like 0.
        	warning("%sequenceManagementDialog.errorZeroIncrement");
			return false;
        }

        // Check start, min, and max
        if(this.integerButton.isSelected() ||
        		this.bigIntegerButton.isSelected() ||
        		this.decimalButton.isSelected()) {
        	// Range checks apply to integer, big integer and decimal. A start equal to min or max is
        	// allowed, but min must be strictly below max.
        	if(this.options.isStartDefined()) {
            	// A start equal to the bound passes: with start 5 and minimum 5, compareTo returns
            	// 0 and no warning is shown.
            	if(this.options.isMinDefined() &&
         			   this.options.getStartsWith().compareTo(this.options.getMinimumValue()) == -1) {
        			warning("%sequenceManagementDialog.errorStartValueLessThanMinimum");
        			return false;
				}
        		if(this.options.isMaxDefined() &&
     				this.options.getStartsWith().compareTo(this.options.getMaximumValue()) == 1) {
        			warning("%sequenceManagementDialog.errorStartValueGreaterThanMaximum");
        			return false;
				}
        	}
        	// Both bounds must be defined for this check; for example, minimum 10 with maximum 10
        	// fails as equal, and minimum 11 with maximum 10 fails as greater.
        	if(this.options.isMinDefined() && this.options.isMaxDefined()) {
				if(this.options.getMinimumValue().compareTo(this.options.getMaximumValue()) == 1) {
					warning("%sequenceManagementDialog.errorMinimumValueGreaterThanMaximumValue");
					return false;
				}
				if(this.options.getMinimumValue().compareTo(this.options.getMaximumValue()) == 0) {
					warning("%sequenceManagementDialog.errorMinimumValueEqualsMaximum");
					return false;
				}
        	}
        }

        // Check random and increment
        if(this.options.isIncrementDefined() &&
    		   this.options.isRandom()) {
        	// A random sequence cannot also have a defined increment.
        	warning("%sequenceManagementDialog.errorRandomAndIncrementSpecified");
			return false;
        }

		return true;
	}

	/**
	 * Performs the primary action of the dialog.
	 * @see com.mimerio.director.pivot.dialogs.GenericDialog#performAction()
	 *
	 * @return The resulting state of the dialog after the action is performed.
	 */
	@Override
	protected ActionResult performAction() {
		// This is the same object as this.options, read back from the grid after the user's edits.
		SequenceDialogOptions options = (SequenceDialogOptions)this.propertyGrid.getSelectedObject();

		// If no button is selected, the object's existing data type is left unchanged.
		if(this.integerButton.getState() == Button.State.SELECTED) {
			this.sequenceInfo.obj.dataType = SequenceDataType.INTEGER.toString();
		}
		else if(this.bigIntegerButton.getState() == Button.State.SELECTED) {
			this.sequenceInfo.obj.dataType = SequenceDataType.BIGINT.toString();
		}
		else if(this.decimalButton.getState() == Button.State.SELECTED) {
			this.sequenceInfo.obj.dataType = SequenceDataType.DECIMAL.toString();
		}

		// Precision is copied for every data type, not only decimal; in modify mode the text is
		// the value init loaded.
		this.sequenceInfo.obj.typePrecision = Integer.parseInt(this.precisionInput.getText());

		switch(this.dialogMode) {
		case CREATE:
			// The name is taken from the field only when creating, because modify mode locks the
			// name field.
			options.updateSequenceObject(true);
			this.sequenceInfo.obj.name = this.sequenceName.getText();
			this.sequenceInfo.obj.create();
			break;
		case MODIFY:
			options.updateSequenceObject(false);
			this.sequenceInfo.obj.modify();
			break;
		default:
			break;
		}
		// CLOSE is returned whenever create or modify returns normally; any exception they throw
		// is left to the caller.
		return ActionResult.CLOSE;
	}

	/**
	 * Updates the UI after the primary action is performed.
	 * @see com.mimerio.director.pivot.dialogs.GenericDialog#actionCompleted()
	 */
	@Override
	protected void actionCompleted() {
		switch(this.dialogMode) {
		case CREATE:

			// Refresh the sequence list
			this.databaseInfo.loadSequences(true);
			break;
		case MODIFY:
			break;
		default:
			break;
		}
	}

}
