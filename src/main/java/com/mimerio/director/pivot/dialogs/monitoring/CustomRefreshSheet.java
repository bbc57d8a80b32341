package com.mimerio.director.pivot.dialogs.monitoring;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetStateListener;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.WindowStateListener;
import org.apache.pivot.wtk.validation.Validator;

/**
 * Dialog box for the user to configure a custom monitoring item refresh interval
 */
public class CustomRefreshSheet implements ButtonPressListener {

	/**
	 * Set once in the constructor; only the OK and Cancel buttons close it, through buttonPressed.
	 */
	private Sheet sheet;
	private MonitoringQuery query;

	@BXML
	public Label titleLabel;
	@BXML
	public PushButton cancelButton;
	@BXML
	public PushButton okButton;

	@BXML
	Label refreshLabel;
	@BXML
	TextInput refreshTextInput;
	@BXML
	ListButton refreshUnitsListButton;

	CustomRefreshValueListener textListener = new CustomRefreshValueListener();
	RefreshValueValidator validator = new RefreshValueValidator();

	private List<String> singularUnits = new ArrayList<String>();
	private List<String> pluralUnits = new ArrayList<String>();
	private List<RefreshUnit> units = new ArrayList<RefreshUnit>();
	/**
	 * Guards against re-entry: setText and setListData inside the unit handler fire the text and
	 * selection listeners again, and those events must not start a second conversion.
	 */
	private boolean inUnitChangeLogicFlag = false;
	/**
	 * Set after the first successful save, so a later close request is approved without saving the
	 * query again.
	 */
	private boolean alreadyValidated = false;

	public CustomRefreshSheet(Window parentWindow, MonitoringQuery query, WindowStateListener listener) {
		this.query = query;

		// load dialog XML
		sheet = (Sheet) AppUtil.readObject("dialogs/monitoring/custom_refresh_sheet", this);

		// initialise dialog content
		titleLabel.setText(Intl.getString("monitoringDialog.refreshInterval"));
		cancelButton.getButtonPressListeners().add(this);
		okButton.getButtonPressListeners().add(this);

		// create list button contents; singular and plural units because of automatic grammar
		for (RefreshUnit unit : RefreshUnit.values()) {
			singularUnits.add(unit.getSingularName());
			pluralUnits.add(unit.getPluralName());
			units.add(unit);
		}

		// check whether to use singular or plural units first
		if (query.getRefreshValue() == 1) {
			refreshUnitsListButton.setListData(singularUnits);
		} else {
			refreshUnitsListButton.setListData(pluralUnits);
		}

		// Indexes the displayed names through units, which relies on the lists sharing that order.
		refreshUnitsListButton.setSelectedIndex(units.indexOf(query.getRefreshUnit()));

		// add listener to change value if unit is changed
		refreshUnitsListButton.getListButtonSelectionListeners().add(
				new ListButtonSelectionListener.Adapter() {
					@Override
					public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
						// Ignores selection events caused by this handler's own list and text
						// changes.
						if (inUnitChangeLogicFlag) {
							return;
						}

						Object selectedItem = listButton.getSelectedItem();
						// With no previous or no current item there is no pair of units to convert
						// between.
						if (previousSelectedItem == null ||
								selectedItem == null) {
							return;
						}

						// Must be set before any setText below, because the text listener swaps
						// the list data and selection, and that re-enters this handler.
						inUnitChangeLogicFlag = true;

						RefreshUnit previousUnit = RefreshUnit.fromUnitName(previousSelectedItem.toString());
						RefreshUnit currentUnit = RefreshUnit.fromUnitName(selectedItem.toString());

						// if the text input is invalid, make it valid
						if (!validate()) {
							// The text listener is detached so setText does not swap the list
							// while the list data and selection are set explicitly here.
							refreshTextInput.getTextInputContentListeners().remove(textListener);
							refreshTextInput.setText(String.valueOf(1));
							refreshUnitsListButton.setListData(singularUnits);
							refreshUnitsListButton.setSelectedIndex(units.indexOf(RefreshUnit.MINUTES));
							refreshTextInput.getTextInputContentListeners().add(textListener);
							inUnitChangeLogicFlag = false;
							return;
						}

						// convert the value to the newly selected unit
						int previousValue = Integer.valueOf(refreshTextInput.getText().trim());
						float newValue = previousValue;

						// Each case scales by the multiplier of the larger of the two units. A
						// pair with the same unit falls through to default and keeps the value.
						switch (previousUnit) {
							case MINUTES:
								switch (currentUnit) {
									case HOURS:
										newValue = previousValue / RefreshUnit.MINUTES.getMultiplier();
										break;

									case SECONDS:
										newValue = previousValue * RefreshUnit.MINUTES.getMultiplier();
										break;

									default:
										// no-op
								}
								break;

							case HOURS:
								switch (currentUnit) {
									case MINUTES:
										newValue = previousValue * RefreshUnit.MINUTES.getMultiplier();
										break;

									case SECONDS:
										newValue = previousValue * RefreshUnit.HOURS.getMultiplier();
										break;

									default:
										// no-op
								}
								break;

							case SECONDS:
								switch (currentUnit) {
									case MINUTES:
										newValue = previousValue / RefreshUnit.MINUTES.getMultiplier();
										break;

									case HOURS:
										newValue = previousValue / RefreshUnit.HOURS.getMultiplier();
										break;

									default:
										// no-op
								}
								break;
							default:
								;
								// no-op
						}

						// Math.rint rounds to the nearest integer and sends ties to the even one:
						// 2.5 becomes 2 and 3.5 becomes 4.
						int newValueInteger = (int)Math.rint(newValue);

						// Converting to a larger unit can round to 0, which the validator rejects,
						// so the result is clamped to 1.
						if (newValueInteger == 0) {
							newValueInteger = 1;
						}

						// This fires the text listener, which switches between singular and plural
						// names. The flag stops that from starting a conversion.
						refreshTextInput.setText(String.valueOf(newValueInteger));
						inUnitChangeLogicFlag = false;
					}
				}
		);

		// The text is set before the validator and the text listener are attached, so the initial
		// value triggers neither.
		refreshTextInput.setText(String.valueOf(query.getRefreshValue()));
		refreshTextInput.setValidator(validator);
		refreshTextInput.getTextInputContentListeners().add(textListener);

		sheet.getSheetStateListeners().add(new SheetStateListener.Adapter() {
			@Override
			public Vote previewSheetClose(Sheet sheet, boolean result) {
				// when closing the dialog, test whether there is an error to be shown
				if (result && !alreadyValidated) {
					if (!validate()) {
						// show error message
						DialogUtil.showSimpleAlert(
								MessageType.ERROR,
								"%monitoringDialog.refreshIntervalError",
								sheet
						);

						// Vetoes the close so the user can correct the value.
						return Vote.DENY;
					} else {
						save();
						alreadyValidated = true;
					}
				}

				return Vote.APPROVE;
			}
		});

		if (listener != null) {
			sheet.getWindowStateListeners().add(listener);
		}

		// open dialog box
		sheet.open(parentWindow);
	}

	/**
	 * Simple listener for the button to cancel or assume the changes depending on which button was pressed
	 *
	 * @param button The button that has been pressed
	 */
	@Override
	public void buttonPressed(Button button) {
		// Cancel closes with false, which skips validation and save. OK closes with true, which
		// previewSheetClose may veto.
		if (button.equals(cancelButton)) {
			sheet.close(false);
		} else if (button.equals(okButton)) {
			// window may be closed or not depending on the validity of the fields
			sheet.close(true);
		}
	}

	/**
	 * Applies the changes made to the query
	 */
	private void save() {
		// Called only after validate() succeeded, so parseInt cannot fail here.
		query.setRefreshValue(Integer.parseInt(refreshTextInput.getText().trim()));
		query.setRefreshUnit(RefreshUnit.fromUnitName(refreshUnitsListButton.getSelectedItem().toString()));
	}

	/**
	 * Applies all given checks from the query validator
	 *
	 * @return <code>true</code> if all fields are valid and the dialog can close, <code>false</code> otherwise
	 */
	private boolean validate() {
		if (!validator.isValid(refreshTextInput.getText())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Avoids having a plural unit if the refresh value has changed to 1
	 */
	private class CustomRefreshValueListener extends TextInputContentListener.Adapter {
		@Override
		public void textChanged(TextInput textInput) {
			// Text that is null or not a number is treated as plural.
			boolean singular = false;
			// save selected unit first (to repeat the selection after changing the text to prevent
			// that an event gets triggered to change the actual values)
			int selectedIndex = refreshUnitsListButton.getSelectedIndex();

			// only change if refresh value is 1; first check that it is a number
			try {
				String text = textInput.getText();

				if (text != null) {
					int value = Integer.parseInt(text.trim());

					if (value == 1) {
						singular = true;
					}
				}
			} catch (NumberFormatException nfe) {
				singular = false;
			}

			// change value and keep selected index
			if (singular) {
				refreshUnitsListButton.setListData(singularUnits);
			} else {
				refreshUnitsListButton.setListData(pluralUnits);
			}

			// setListData replaces the items, so the previous position is restored. Because the
			// lists share one order, the index still names the same unit.
			refreshUnitsListButton.setSelectedIndex(selectedIndex);
		}
	}

	/**
	 * A simple validator to check that the field is numeric and at least 1
	 */
	private class RefreshValueValidator implements Validator {

		@Override
		public boolean isValid(String text) {
			// Whitespace is trimmed, so " 5 " is valid. "0", "-3", "1.5" and values beyond int
			// range are invalid.
			if (text == null) {
				return false;
			}

			try {
				int value = Integer.parseInt(text.trim());

				if (value < 1) {
					return false;
				}
			} catch (NumberFormatException nfe) {
				return false;
			}

			return true;
		}
	}
}
