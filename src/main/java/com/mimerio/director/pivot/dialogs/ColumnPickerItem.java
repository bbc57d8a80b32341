/*
 * Wraps one column's info as a bean for a list row, exposing its name, type, byte length,
 * nullability and a numeric type code, plus an include flag kept as a button state so a checkbox
 * can bind to it either as a boolean or as a state.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.info.ColumnInfo;
import com.mimerio.object.ColumnObject;
import com.mimerio.util.Intl;

import org.apache.pivot.wtk.Button;

/**
 * Item used in the ListView to include details about a column
 */
public class ColumnPickerItem
{
    private ColumnInfo     column;
    /**
     * Starts unselected; both pairs of include accessors read and write this one field, so a MIXED
     * state reads back as false from getIncludeColumn.
     */
    private Button.State   includeButtonState = Button.State.UNSELECTED;

    // Add an empty contructor to satisfy introspection during load (should never call this)
    public ColumnPickerItem()
    {
    }

    public ColumnPickerItem(ColumnInfo column)
    {
        this.column = column;
    }

    /**
     * The column getters read the wrapped info, so they depend on the one-argument constructor
     * having supplied it.
     */
    public String getColumnName()
    {
        return column.obj.name;
    }

    public String getColumnDataType()
    {
        return column.obj.columnType == null ? "" : column.obj.columnType.toString();
    }

    public boolean getIncludeColumn()
    {
        return (includeButtonState == Button.State.SELECTED);
    }

    public void setIncludeColumn(boolean includeColumn)
    {
        includeButtonState = (includeColumn ? Button.State.SELECTED : Button.State.UNSELECTED);
    }

    public Button.State getIncludeButtonState()
    {
        return includeButtonState;
    }

    public void setIncludeButtonState(Button.State includeButtonState)
    {
        this.includeButtonState = includeButtonState;
    }

    public String getColumnBytesString()
    {
        int columnBytes = column.obj.column_internal_length;

        // Only positive lengths are shown as numbers: 12 gives "12", while 0 or a negative length
        // gives the localized not-applicable text.
        return (columnBytes > 0 ? Integer.toString(columnBytes) :
                Intl.getString("indexRelationsDialog.notApplicable"));
    }

    public boolean getColumnAllowNulls()
    {
        return column.obj.nullable;
    }

    public int getColumnIngDataType()
    {
        return column.obj.column_ingdatatype;
    }
}
