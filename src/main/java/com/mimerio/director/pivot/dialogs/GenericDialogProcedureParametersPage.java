/*
 * Shows a stored procedure's parameters as table rows. init wraps each parameter object in a
 * TableViewBean and gives the resulting list to the table view, whose columns read the bean's
 * getters. Each bean keeps a reference to its parameter and reads the parameter's fields on every
 * call.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.object.ColumnType;
import com.mimerio.object.DefaultType;
import com.mimerio.object.ProcedureParameterObject;

import java.util.List;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.TableView;

/**
 * View for stored procedure parameters.
 *
 */
public class GenericDialogProcedureParametersPage
    extends GenericDialogPage<List<ProcedureParameterObject>> {

    @BXML
    private TableView procParamsView;

    public GenericDialogProcedureParametersPage(
        List<ProcedureParameterObject> dataObject) {
        super(dataObject);
    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_procedure_parameters_page";
    }

    @Override
    protected void init() {
        ArrayList<TableViewBean> columns =
            new ArrayList<GenericDialogProcedureParametersPage.TableViewBean>();

        for (ProcedureParameterObject pp : getDataObject()) {
            columns.add(new TableViewBean(pp));
        }

        procParamsView.setTableData(columns);
    }

    /**
     * Bean for the table view.
     */
    public class TableViewBean {
        public TableViewBean(ProcedureParameterObject procparam) {
            parameterObject = procparam;
        }

        private ProcedureParameterObject parameterObject;

        public String getColumnName() {
            return parameterObject.name;
        }

        public ColumnType getType() {
            return parameterObject.columnType;
        }

        /**
         * Gives an empty string instead of null when the parameter has no column type, while
         * getType returns the type object as it is.
         */
        public String getColumnType() {
            return parameterObject.columnType == null ? "" : parameterObject.columnType
                .toString();
        }

        public ProcedureParameterObject.Direction getDirection() {
            return parameterObject.direction;
        }

        public boolean getAllowNulls() {
            return parameterObject.nullable;
        }

        /**
         * Reports whether the parameter has a default. The result is true for every DefaultType
         * other than NOT_DEFAULT, and also true when defaultType is null, because the comparison
         * is by reference.
         */
        public boolean getWithDefault() {
            return parameterObject.defaultType != DefaultType.NOT_DEFAULT;
        }
    }
}
