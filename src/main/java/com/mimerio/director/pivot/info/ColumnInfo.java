/*
 * Wraps one ColumnObject for the table tree and its property dialog. The two-argument constructor
 * binds it to a TableInfo and appends it to that table's column list, loadTree attaches a tree
 * node under a column branch, and addPropertyGridPages supplies the dialog pages. Almost every
 * other method is a read-only getter that returns a field of the wrapped object, or of its column
 * type and data type. Each getter carries category, display-name, description, sort-order or
 * Browsable annotations, and the property grid page receives this object. Two getters derive their
 * result from the key sequence instead of passing a field straight through.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.PropertySortOrder;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogColumnLocationsPage;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogPropertyGridPage;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.DefaultType;

import java.util.List;

import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class ColumnInfo extends Info<ColumnObject> {

    /**
     * Owning table, set only by the two-argument constructor, so it stays null for instances built
     * with the no-argument constructor.
     */
    public TableInfo tbi;
    /**
     * Tree entry for this column, created by loadTree and null until that method has run.
     */
    public TreeNode node = null;

    /**
     * Passes only the display-name key to the superclass: no table, database or column object is
     * supplied, and the instance is not added to any table's column list.
     */
    public ColumnInfo() {
        super("%columnObjectName");
    }

    /**
     * The database reference is read from tbi.dbi, so tbi must be non-null. As a side effect the
     * new instance is appended to tbi.columns, so constructing twice for the same column lists it
     * twice.
     */
    public ColumnInfo(TableInfo tbi, ColumnObject cObj) {
        super("%columnObjectName", tbi.dbi, cObj);
        this.tbi = tbi;
        this.menuType =  ContextMenuType.COLUMN;
        tbi.columns.add(this);
    }

    /**
     * Does not call the superclass version. The pages are the property grid over this object, then
     * a column locations page only when the instance object reached through ii reports that it
     * supports locations, in that order.
     */
    @Override
    protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
        propertyPages.add(new GenericDialogPropertyGridPage(this));
        if (ii.getInstanceObject().supportsLocations()) {
            propertyPages.add(new GenericDialogColumnLocationsPage(this));
        }
    }

    /**
     * Keeps the node returned by loadNode so this column's tree entry can be reached later; a
     * second call replaces the stored node.
     */
    public void loadTree(TreeBranch colBranch) {
        node = loadNode("column_16.gif", colBranch);
    }

    /**
     * CategorySortOrder appears only on this getter, and PropertySortOrder values 1, 2 and 3 are
     * placed on the name, owner and type-string getters.
     */
    @Override
    @Category("%columnInfoPropertyGrid.generalCategory")
    @CategorySortOrder(1)
    @PropertySortOrder(1)
    @DisplayName("%columnInfoPropertyGrid.columnNameDisplayName")
    @Description("%columnInfoPropertyGrid.columnNameDescription")
    public String getName() {
        return obj.name;
    }

    @Override
    @Category("%columnInfoPropertyGrid.generalCategory")
    @PropertySortOrder(2)
    @DisplayName("%columnInfoPropertyGrid.columnOwnerDisplayName")
    @Description("%columnInfoPropertyGrid.columnOwnerDescription")
    public String getOwner() {
        return obj.owner;
    }

    /**
     * Overrides the superclass getter to return the type name stored on the column object, and is
     * marked Browsable(false).
     */
    @Override
    @Browsable(false)
    public String getObjectTypeName() {
        return obj.objectTypeName;
    }

    /**
     * Relies on the column type's toString, so a null columnType makes this getter throw
     * NullPointerException.
     */
    @Category("%columnInfoPropertyGrid.generalCategory")
    @PropertySortOrder(3)
    @DisplayName("%columnInfoPropertyGrid.columnTypeStringDisplayName")
    @Description("%columnInfoPropertyGrid.columnTypeStringDescription")
    public String getColumnTypeString() {
        return obj.columnType.toString();
    }

    @Category("%columnInfoPropertyGrid.dataTypeCategory")
    @DisplayName("%columnInfoPropertyGrid.columnTypeHasTZDisplayName")
    @Description("%columnInfoPropertyGrid.columnTypeHasTZDescription")
    @Browsable(false)
    public boolean getColumnTypeHasTZ() {
        return obj.columnType.hasTZ();
    }

    /**
     * This and every getColumnTypeDataType getter below chain through columnType.getDataType(), so
     * each needs both the column type and its data type to be non-null.
     */
    @Category("%columnInfoPropertyGrid.dataTypeCategory")
    @DisplayName("%columnInfoPropertyGrid.acceptsScaleDisplayName")
    @Description("%columnInfoPropertyGrid.acceptsScaleDescription")
    @Browsable(false)
    public boolean getColumnTypeDataTypeAcceptsScale() {
        return obj.columnType.getDataType().acceptsScale();

    }

    /**
     * Unlike most neighbouring data-type getters, this one is not marked Browsable(false) and is
     * filed under the general category; getColumnTypeDataTypeHasLength is set up the same way.
     */
    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.defaultLengthDisplayName")
    @Description("%columnInfoPropertyGrid.defaultLengthDescription")
    public int getColumnTypeDataTypeDefaultLength() {
        return obj.columnType.getDataType().defaultLength();
    }

    @Category("%columnInfoPropertyGrid.dataTypeCategory")
    @DisplayName("%columnInfoPropertyGrid.defaultScaleDisplayName")
    @Description("%columnInfoPropertyGrid.defaultScaleDescription")
    @Browsable(false)
    public int getColumnTypeDataTypeDefaultScale() {
        return obj.columnType.getDataType().defaultScale();
    }

    @Category("%columnInfoPropertyGrid.dataTypeCategory")
    @DisplayName("%columnInfoPropertyGrid.dataTypeDisplayName")
    @Description("%columnInfoPropertyGrid.dataTypeDescription")
    @Browsable(false)
    public String getColumnTypeDataTypeName() {
        return obj.columnType.getDataType().getName();
    }

    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.hasLengthDisplayName")
    @Description("%columnInfoPropertyGrid.hasLengthDescription")
    public boolean getColumnTypeDataTypeHasLength() {
            return obj.columnType.getDataType().hasLength();
    }

    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.supportsTZDisplayName")
    @Description("%columnInfoPropertyGrid.supportsTZDescription")
    @Browsable(false)
    public boolean getColumnTypeDataTypeHasTZ() {
        return obj.columnType.getDataType().hasTZ();
    }

    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.isCharDisplayName")
    @Description("%columnInfoPropertyGrid.isCharNameDescription")
    @Browsable(false)
    public boolean getColumnTypeDataTypeIsChar() {
        return obj.columnType.getDataType().isChar();
    }

    @Category("%columnInfoPropertyGrid.columnTypeCategory")
    @DisplayName("%columnInfoPropertyGrid.isLongDisplayName")
    @Description("%columnInfoPropertyGrid.isLongDescription")
    @Browsable(false)
    public boolean getColumnTypeDataTypeIsLong() {
        return obj.columnType.getDataType().isLong();
    }

    @Category("%columnInfoPropertyGrid.columnTypeCategory")
    @DisplayName("%columnInfoPropertyGrid.isDateDisplayName")
    @Description("%columnInfoPropertyGrid.isDateDescription")
    @Browsable(false)
    public boolean getColumnTypeDataTypeIsDate() {
        return obj.columnType.getDataType().isDate();
    }

    @Category("%columnInfoPropertyGrid.columnTypeCategory")
    @DisplayName("%columnInfoPropertyGrid.isNumericDisplayName")
    @Description("%columnInfoPropertyGrid.isNumericDescription")
    @Browsable(false)
    public boolean getColumnTypeDataTypeIsNumeric() {
        return obj.columnType.getDataType().isNumeric();
    }

    @Category("%columnInfoPropertyGrid.columnTypeCategory")
    @DisplayName("%columnInfoPropertyGrid.lengthOptionalDisplayName")
    @Description("%columnInfoPropertyGrid.lengthOptionalDescription")
    @Browsable(false)
    public boolean getColumnTypeDataTypeLengthOptional() {
            return obj.columnType.getDataType().lengthOptional();
    }

    /**
     * Reads isGeos from the column type itself rather than from its data type, as
     * getColumnTypeHasTZ does.
     */
    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.isGeosDisplayName")
    @Description("%columnInfoPropertyGrid.isGeosDescription")
    public boolean getIsGeos() {
        return obj.columnType.isGeos();
    }

    @Category("%columnInfoPropertyGrid.defaultCategory")
    @DisplayName("%columnInfoPropertyGrid.defaultTypeDisplayName")
    @Description("%columnInfoPropertyGrid.defaultTypeDescription")
    @Browsable(false)
    public DefaultType getDefaultType() {
        return obj.defaultType;
    }


    /**
     * Reads defaultValue, while getColumnDefaultValue reads column_default_val. Both use the same
     * display-name and description keys, but only this one is marked Browsable(false).
     */
    @Category("%columnInfoPropertyGrid.defaultCategory")
    @DisplayName("%columnInfoPropertyGrid.defaultValueDisplayName")
    @Description("%columnInfoPropertyGrid.defaultValueDescription")
    @Browsable(false)
    public String getDefaultValue() {
            return obj.defaultValue;
    }

    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.isNullableDisplayName")
    @Description("%columnInfoPropertyGrid.isNullableDescription")
    public boolean getNullable() {
            return obj.nullable;
    }

    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.tableNameDisplayName")
    @Description("%columnInfoPropertyGrid.tableNameDescription")
    @Browsable(false)
    public String getTableName() {
            return obj.table_name;
    }

    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.tableOwnerDisplayName")
    @Description("%columnInfoPropertyGrid.tableOwnerDescription")
    @Browsable(false)
    public String getTableOwner() {
            return obj.table_owner;
    }

    /**
     * Returns the boxed Short unchanged, so a null collation id is passed on as null rather than
     * converted to a number.
     */
    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.collationIdDisplayName")
    @Description("%columnInfoPropertyGrid.collationIdDescription")
    public Short getCollationID() {
            return obj.column_collid;
    }

    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.columnSequenceDisplayName")
    @Description("%columnInfoPropertyGrid.columnSequenceDescription")
    public int getColumnSequence() {
            return obj.column_sequence;
    }

    /**
     * Raw key sequence that both getSortDirection and getKeySequenceDisplayName test against zero.
     */
    @Browsable(false)
    public int getKeySequence() {
            return obj.key_sequence;
    }

    /**
     * A sort direction is returned only for key columns. With a key sequence of 2 this returns
     * obj.sort_direction, while 0 or any negative value returns the empty string whatever
     * direction is stored.
     */
    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.sortDirectionDisplayName")
    @Description("%columnInfoPropertyGrid.sortDirectionDescription")
    public String getSortDirection() {
            if (getKeySequence() > 0)
                    return obj.sort_direction;
            else
                    return "";
    }

    @Browsable(false)
    public int getColumnIngDataType() {
        return obj.column_ingdatatype;
    }

    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.internalDataTypeDisplayName")
    @Description("%columnInfoPropertyGrid.internalDataTypeDescription")
    @Browsable(false)
    public String getColumnInternalDatatype() {
        return obj.column_internal_datatype;
    }

    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.internalLengthDisplayName")
    @Description("%columnInfoPropertyGrid.internalLengthDescription")
    @Browsable(false)
    public int getColumnInternalLength() {
        return obj.column_internal_length;
    }

    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.internalIngresTypeDisplayName")
    @Description("%columnInfoPropertyGrid.internalIngresTypeDescription")
    @Browsable(false)
    public Short getColumnInternalIngtype() {
        return obj.column_internal_ingtype;
    }

    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.systemMaintainedDisplayName")
    @Description("%columnInfoPropertyGrid.systemMaintainedDescription")
    public boolean isColumnSystemMaintained() {
            return obj.column_system_maintained;
    }

    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.updateableDisplayName")
    @Description("%columnInfoPropertyGrid.updateableDescription")
    public boolean isColumnUpdateable() {
            return obj.column_updateable;
    }

    /**
     * Shares its display-name and description keys with getHasDefault. That getter returns the
     * boolean column_defaults, while this one returns the string column_has_default and is marked
     * Browsable(false).
     */
    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.hasDefaultDisplayName")
    @Description("%columnInfoPropertyGrid.hasDefaultDescription")
    @Browsable(false)
    public String getColumnHasDefault() {
            return obj.column_has_default;
    }

    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.defaultValueDisplayName")
    @Description("%columnInfoPropertyGrid.defaultValueDescription")
    public String getColumnDefaultValue() {
            return obj.column_default_val;
    }

    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.securityAuditKeyDisplayName")
    @Description("%columnInfoPropertyGrid.securityAuditKeyDescription")
    public boolean isSecurityAuditKey() {
            return obj.security_audit_key;
    }

    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.alwaysIdentityDisplayName")
    @Description("%columnInfoPropertyGrid.alwaysIdentityDescription")
    public boolean isColumnAlwaysIdent() {
            return obj.column_always_ident;
    }

    @Category("%columnInfoPropertyGrid.miscellaneousCategory")
    @DisplayName("%columnInfoPropertyGrid.byDefaultIdentityDisplayName")
    @Description("%columnInfoPropertyGrid.byDefaultIdentityDescription")
    public boolean isColumnByDefaultIdent() {
            return obj.column_bydefault_ident;
    }

    // Secure column info
    @Category("%columnInfoPropertyGrid.columnEncryptionCategory")
    @DisplayName("%columnInfoPropertyGrid.encryptedDisplayName")
    @Description("%columnInfoPropertyGrid.encryptedDescription")
    public boolean isColumnEncrypted() {
            return obj.column_encrypted;
    }

    @Category("%columnInfoPropertyGrid.columnEncryptionCategory")
    @DisplayName("%columnInfoPropertyGrid.widthDisplayName")
    @Description("%columnInfoPropertyGrid.widthDescription")
    public int getColumnEncryptionWidth() {
            return obj.column_encrypt_width;
    }

    /**
     * The salt field is passed through the inherited convertToButtonState, so the grid receives a
     * Button.State rather than the raw field; getColumnEncryptCRC does the same for the CRC field.
     */
    @Category("%columnInfoPropertyGrid.columnEncryptionCategory")
    @DisplayName("%columnInfoPropertyGrid.saltDisplayName")
    @Description("%columnInfoPropertyGrid.saltDescription")
    public Button.State getColumnEncryptionSalt() {
            return convertToButtonState(obj.column_encrypt_salt);
    }

    @Category("%columnInfoPropertyGrid.columnEncryptionCategory")
    @DisplayName("%columnInfoPropertyGrid.crcDisplayName")
    @Description("%columnInfoPropertyGrid.crcDescription")
    public Button.State getColumnEncryptCRC() {
            return convertToButtonState(obj.column_encrypt_crc);
    }

    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.hasDefaultDisplayName")
    @Description("%columnInfoPropertyGrid.hasDefaultDescription")
    public boolean getHasDefault() {
            return obj.column_defaults;
    }

    /**
     * Converts the key sequence to text: 3 becomes "3", and 0 or a negative value becomes an empty
     * string, so non-key columns get "" rather than "0".
     */
    @Category("%columnInfoPropertyGrid.generalCategory")
    @DisplayName("%columnInfoPropertyGrid.keySequenceDisplayName")
    @Description("%columnInfoPropertyGrid.keySequenceDescription")
    public String getKeySequenceDisplayName() {
        if (getKeySequence() > 0)
            return String.valueOf(getKeySequence());
        else
            return "";
    }

    /**
     * Uses the shared general category key instead of the column-specific general key used by the
     * getters above; getColumnLength does the same.
     */
    @Category("%propertyGridGeneralCategory")
    @DisplayName("%columnInfoPropertyGrid.commentDisplayName")
    @Description("%columnInfoPropertyGrid.commentDescription")
    public String getLongRemark() {
           return obj.long_remark;
    }

    @Category("%propertyGridGeneralCategory")
    @DisplayName("%columnInfoPropertyGrid.columnLengthDisplayName")
    @Description("%columnInfoPropertyGrid.columnLengthDescription")
    public int getColumnLength() {
        return obj.column_length;
    }

}
