/*
 * Builds and runs a modal dialog that sets how many partitions to create, an optional storage
 * location and optional custom partition names, and writes the choices into a PartitionSpecObject.
 * Construction loads the BXML layout, fills the controls from the spec object and wires the
 * listeners. In create mode the spec object is new; in edit mode it is the caller's own. The
 * spinner listener keeps the customPartitionNames list as long as the spinner value, and the table
 * edits those beans in place. On OK the controls are copied into the spec, validated and rolled
 * back if invalid; on Cancel the spec field is set to null.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.controls.DirectorTableViewRowEditor;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.ExtentObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.LocationObject;
import com.mimerio.object.PartitionSpecObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.BeanAdapter;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.SpinnerSelectionListener;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.content.NumericSpinnerData;

/**
 * The dialog registers itself as the press listener for both OK and Cancel, so buttonPressed tells
 * them apart by comparing the button with each field.
 */
public class PartitionSpecDialog implements ButtonPressListener {

    @BXML
    private PushButton okButton;
    @BXML
    private PushButton cancelButton;

    @BXML
    private Dialog dialogTemplate;

    @BXML
    private Label description;

    @BXML
    private Checkbox specifyLocationsCheckbox;
    @BXML
    private ListButton locationsList;

    @BXML
    private Checkbox overrideDefaultNamesCheckbox;
    @BXML
    private TableView partitionNamesTableView;

    @BXML
    private Spinner partitionNumberSpinner;

    @BXML
    private Border partitionNamesBorder;

    @BXML
    public BoxPane infoBoxPane;

    private Window parentWindow = null;

    public static final int UNLIMITED_PARTITIONS = -1;
    public static final int MAX_NUMBER_PARTITIONS = -1;

    /**
     * Public so callers can read the outcome once the dialog closes; after Cancel it holds null.
     */
    public PartitionSpecObject partitionSpecObject = null;

    public static enum DialogMode {
        EDIT, CREATE
    }

    public DialogMode dialogMode = DialogMode.CREATE;

    /**
     * Backing list for the names table, in partition order starting at number 1. It is shared by
     * init, the spinner listener and savePartitionSpec.
     */
    private List<PartitionNameBean> customPartitionNames = new ArrayList<PartitionNameBean>();

    private InstanceObject instanceObject = null;
    private DatabaseObject databaseObject = null;

    /**
     * Row model for the names table; the row editor finds each column's type by looking up the
     * getter named after that column.
     */
    public class PartitionNameBean {
        private int number;
        private String name;

        public PartitionNameBean(int number) {
            this.number = number;
            // The default name is "part" followed by the number, so bean 3 starts as part3.
            name = String.format("%1$s%2$s", "iipart".substring(2), number);
        }

        public PartitionNameBean(int number, String name) {
            this.number = number;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            // A rejected name only raises a warning alert and the old name stays. This setter
            // therefore never stores a null, empty or non-identifier name.
            if (!validateName(name)) {
                DialogUtil.showSimpleAlert(
                        MessageType.WARNING,
                        "%partitionSpecDialog.specifyPartitionNameWarning",
                        parentWindow);
                return;
            }

            this.name = name;
        }

        private boolean validateName(String name) {
            if (name == null || name.isEmpty()) {
                return false;
            } else if (!CharUtil.isValidIdentifier(name,false)) {
                return false;
            } else {
                return true;
            }
        }

        public int getNumber() {
            return number;
        }

        private void setNumber(int number) {
            this.number = number;
        }
    }

    /**
     * Create mode starts from a fresh PartitionSpecObject, and dialogMode keeps its CREATE
     * default.
     */
    public PartitionSpecDialog(DatabaseObject databaseObject, Window parentWindow) {
        this.parentWindow = parentWindow;
        this.partitionSpecObject = new PartitionSpecObject();

        this.databaseObject = databaseObject;
        this.instanceObject = databaseObject.instance;

        init();
    }

    /**
     * Edit mode works on the caller's spec object directly, so a confirmed OK changes that object
     * in place.
     */
    public PartitionSpecDialog(DatabaseObject databaseObject, PartitionSpecObject partitionSpecObject, Window parentWindow) {
        dialogMode = DialogMode.EDIT;

        this.parentWindow = parentWindow;
        this.partitionSpecObject = partitionSpecObject;
        this.databaseObject = databaseObject;
        this.instanceObject = databaseObject.instance;

        init();
    }

    public void init() {
        // Reading the BXML fills the @BXML fields, so it has to happen before any of them is used
        // below.
        dialogTemplate  = (Dialog)AppUtil.readObject("dialogs/partition_spec_dialog", this, PartitionSpecDialog.class);

        okButton.getButtonPressListeners().add(this);
        cancelButton.getButtonPressListeners().add(this);

        int SPINNER_MAX_BOUND = Integer.MAX_VALUE;

        // The spinner offers 1 up to Integer.MAX_VALUE, which matches the later check that the
        // number is at least 1.
        partitionNumberSpinner.setSpinnerData( (List)new NumericSpinnerData(1, SPINNER_MAX_BOUND) );
        partitionNumberSpinner.setSelectedItem(partitionSpecObject.getNumber());
        // The listener is added only after the initial selection. Added earlier, that selection
        // would fill the names list before the loop below adds its own beans, leaving duplicates.
        partitionNumberSpinner.getSpinnerSelectionListeners().add(spinnerSelectionListener);

        specifyLocationsCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                boolean selected = button.isSelected();

                locationsList.setVisible(selected);
            }
        });

        overrideDefaultNamesCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                boolean selected = button.isSelected();

                partitionNamesBorder.setVisible(selected);
            }
        });

        dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter(){
            @Override
            public Vote previewDialogClose(Dialog dialog, boolean modalResult) {
                return Vote.APPROVE;
            }
        });

        // With no stored names, default beans numbered from 1 are built, e.g. number 4 gives part1
        // to part4. Otherwise the stored names are numbered in list order and the override box is
        // ticked.
        if (partitionSpecObject.getNames() == null || partitionSpecObject.getNames().size()<=0) {
            for (int i = 0; i < partitionSpecObject.getNumber(); i++) {
                customPartitionNames.add(new PartitionNameBean(i + 1));
            }
        } else {
            int i = 0;
            for (String name : partitionSpecObject.getNames()) {
                i++;
                customPartitionNames.add(new PartitionNameBean(i, name));
            }
            // press() toggles the box and fires its listener, which makes the names border visible
            // just as a user click would.
            overrideDefaultNamesCheckbox.press();
        }

        partitionNamesTableView.setTableData(customPartitionNames);
        partitionNamesTableView.setRowEditor(new PartitionNameRowEditor());

        // Called for its effect on instanceObject.locations, which the loop below reads.
        instanceObject.getLocations(false);
        List<String> availableLocations = new ArrayList<String>();

        // add the Select option
        String select = Intl.getString("partitionSpecDialog.select") ;
        // The placeholder sits at index 0; validation treats a ticked location box with index 0 as
        // no location chosen.
        availableLocations.add(select);

        // Only locations with data usage are offered.
        for (LocationObject location : instanceObject.locations) {
            if (!location.isDataUsage())
                continue;

            availableLocations.add(location.name);
        }

        // get the names of the database's data extents
        java.util.List<String> allowedLocations = new java.util.ArrayList<String>();

        try {
            databaseObject.getExtents(false);
            if (databaseObject.extentsList != null) {
                for (ExtentObject extent : databaseObject.extentsList) {
                    if (extent.isData()) {
                        allowedLocations.add(extent.name.trim());
                    }
                }
            }

            // The placeholder is added in lower case next to the trimmed data extent names, and
            // the list goes to the filter together with the info pane.
            allowedLocations.add(select.toLowerCase());
            locationsList.setDisabledItemFilter(new LocationFilter(allowedLocations, infoBoxPane));
            // The info pane shows when the counts differ. For example, three data locations plus
            // the placeholder make 4 items, while two data extents plus the placeholder make 3.
            if (allowedLocations != null && availableLocations != null
                    && allowedLocations.size() != availableLocations.getLength()) {
                infoBoxPane.setVisible(true);
            }
        } catch (Exception e) {
        }

        locationsList.setListData(availableLocations);
        if (availableLocations.getLength() > 0) {
            locationsList.setSelectedIndex(0);
        }

        description.setText(Intl.getString("partitionSpecDialog.description"));

        // A stored location ticks the box, which shows the list, and then selects that name.
        String locationName = partitionSpecObject.getLocationName();
        if (locationName != null && !locationName.isEmpty()) {
            specifyLocationsCheckbox.press();
            locationsList.setSelectedItem(locationName);
        }
    }

    public void open(Window parent, DialogCloseListener dialogCloseListener) {
        DialogUtil.openChildDialog(dialogTemplate, parent, dialogCloseListener, true);
        dialogTemplate.requestFocus();
    }

    @Override
    public void buttonPressed(Button button) {
        if (button == okButton) {

            // Values are saved before validation. When validation fails the previous values are
            // put back while the dialog stays open.
            int previousNumber = partitionSpecObject.getNumber();
            String previousLocationName = partitionSpecObject.getLocationName();
            java.util.List<String> previousNames = partitionSpecObject.getNames();
            // savePartitionSpec writes straight into the spec, so the three values saved above are
            // the only way to undo it.
            savePartitionSpec();

            try {
                validatePartitionSpecification();
            } catch (Exception e) {
                partitionSpecObject.setNumber(previousNumber);
                partitionSpecObject.setLocationName(previousLocationName);
                partitionSpecObject.setNames(previousNames);
                // The alert shows the localized message carried by the validation exception.
                DialogUtil.showSimpleAlert(MessageType.ERROR, e.getMessage(), parentWindow);

                return;
            }

            dialogTemplate.close(true);
        } else if (button == cancelButton) {
            // Nulling the field tells callers that nothing was chosen. Cancel never runs
            // savePartitionSpec, so an edit-mode object keeps its values.
            partitionSpecObject = null;
            dialogTemplate.close(false);
        }
    }

    private void savePartitionSpec() {
        // The spinner item's text is parsed back to an int.
        partitionSpecObject.setNumber(Integer.parseInt(partitionNumberSpinner.getSelectedItem().toString()));

        if (specifyLocationsCheckbox.isSelected()) {
            partitionSpecObject.setLocationName(locationsList.getSelectedItem().toString());
        } else {
            partitionSpecObject.setLocationName(null);
        }

        // Names are copied in table order; with the box cleared they become null, which validation
        // treats as not given.
        if (overrideDefaultNamesCheckbox.isSelected()) {
            java.util.List<String> partitionNames = new java.util.ArrayList<String>();
            for (PartitionNameBean bean : customPartitionNames) {
                partitionNames.add(bean.name);
            }
            partitionSpecObject.setNames(partitionNames);
        } else {
            partitionSpecObject.setNames(null);
        }
    }

    /**
     * The list grows by appending default beans numbered from the current length plus one, and
     * shrinks by trimming from the end, so names typed for lower numbers survive. For example,
     * going from 3 to 5 adds part4 and part5, and going back to 2 removes entries 3 to 5.
     */
    SpinnerSelectionListener spinnerSelectionListener = new SpinnerSelectionListener.Adapter() {
        @Override
        public void selectedIndexChanged(Spinner spnr, int i) {
            int n = Integer.parseInt(spnr.getSelectedItem().toString());
            int length = customPartitionNames.getLength();

            if (n > length) // The spinner was increased
            {
                while (customPartitionNames.getLength() < n) {
                    customPartitionNames.add(new PartitionNameBean(customPartitionNames.getLength() + 1));
                }
            }
            else if (n < length) // The spinner was decreased
            {
                while (customPartitionNames.getLength() > n) {
                    customPartitionNames.remove(customPartitionNames.getLength() - 1, 1);
                }
            }

            partitionNamesTableView.setTableData(customPartitionNames);
        }
    };

    /**
     * Checks the spec already saved from the controls, plus the live location controls. The name
     * count must equal the number, so 3 names with number 4 fail. When both checks fail, the
     * location message wins because it is assigned last.
     */
    public void validatePartitionSpecification() throws Exception {
        String exceptionMsg = null;

        if (partitionSpecObject == null || partitionSpecObject.getNumber() < 1
                || (partitionSpecObject.getNames() != null
                        && partitionSpecObject.getNames().size() != partitionSpecObject.getNumber())) {
            exceptionMsg = "partitionSpecDialog.invalidPartitionSpecification";
        }

        if (specifyLocationsCheckbox.isSelected() && locationsList.getSelectedIndex() == 0) {
            exceptionMsg = "partitionSpecDialog.selectLocationError";
        }

        if (exceptionMsg != null) {
            throw new Exception(Intl.getString(exceptionMsg));
        }
    }

    /**
     * Builds cell editors once, from the columns already defined in the table.
     */
    private class PartitionNameRowEditor extends DirectorTableViewRowEditor {
        public PartitionNameRowEditor() {
            TableView.ColumnSequence columns = partitionNamesTableView.getColumns();

            for (TableView.Column column : columns) {
                String columnName = column.getName();

                Component cellEditor = null;

                // A column named name resolves to getName, whose String return type gets a
                // TextInput bound to that property; columns of other types get no editor.
                Method method = BeanAdapter.getGetterMethod(PartitionNameBean.class, columnName);
                Type columnType = method.getGenericReturnType();

                if (columnType.equals(String.class)) {
                    TextInput editorTextInput = new TextInput();
                    editorTextInput.setTextKey(columnName);
                    cellEditor = editorTextInput;
                }

                if (cellEditor != null) {
                    getCellEditors().put(columnName, cellEditor);
                }
            }
        }
    }

    /**
     * Returns true after OK passed validation and closed the dialog with a true result.
     */
    public boolean getResult() {
        return dialogTemplate.getResult();
    }
}
