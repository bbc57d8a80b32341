/*
 * Confirms and deletes one database or installation object, such as a table, index, view,
 * procedure, user or location, then reloads the list that held it. The constructor shows the
 * object's name, puts its type into the name label, sets up delete options and removes the page
 * list rows before opening. Only tables and indexes get DeleteOptions, which carry an IF EXISTS
 * flag and a RESTRICT/CASCADE policy; the policy controls appear only when the server version
 * supports them. actionCompleted picks what to reload by the info type: the database for most
 * objects, the parent table for indexes and rules, and the installation for users, roles, groups,
 * profiles and locations.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.IIapi;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.DbEventInfo;
import com.mimerio.director.pivot.info.GroupInfo;
import com.mimerio.director.pivot.info.IndexInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.LocationInfo;
import com.mimerio.director.pivot.info.ProcedureInfo;
import com.mimerio.director.pivot.info.ProfileInfo;
import com.mimerio.director.pivot.info.RoleInfo;
import com.mimerio.director.pivot.info.RuleInfo;
import com.mimerio.director.pivot.info.SequenceInfo;
import com.mimerio.director.pivot.info.SynonymInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.director.pivot.info.ViewInfo;
import com.mimerio.object.DeleteOptions;
import com.mimerio.object.RestrictCascadePolicy;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Form;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TextInput;

public class DeleteObjectDialog extends GenericDialog
{   
    private Info<?> infoObj = null;
    private DatabaseInfo dbi = null;
    private InstanceInfo instInfo = null;
    private ContextMenuType menuType = null;
    @BXML public TextInput objectNameInput;
    @BXML public BoxPane namePane;
    @BXML public Form deleteObjectForm;
    @BXML public Checkbox ifExistsCheckbox;
    @BXML public BoxPane policyBoxPane;
    @BXML public RadioButton restrictRadioButton;
    @BXML public RadioButton cascadeRadioButton;
    /**
     * Set by configureOptions from the server version; it controls both the policy pane and
     * whether performAction sets a policy.
     */
    boolean supportRestrictCascade = false;
    /**
     * Decides both whether the IF EXISTS checkbox is visible and whether the clause is requested.
     */
    boolean supportIfExists = false;

    public DeleteObjectDialog(Info<?> info)
    {
        super(info, "dialogs/delete_object", "%deleteObjectTitle", 640, 320);

        infoObj = info;
        instInfo = info.ii;
        dbi = info.dbi;
        menuType = info.menuType;
        // The displayed name comes from the info object's toString.
        objectNameInput.setText(info.toString());
        
        // The label loaded from the layout is used as a String.format template and filled with the
        // object's type display text.
        String nameLabel = String.format(Form.getLabel(namePane), info.objectTypeDisplay);
        Form.setLabel(namePane, nameLabel);
        configureOptions();
        
        // get rid of the pageListPane (used for FKDeleteDialog)
        TablePane.RowSequence rows = navigationTablePane.getRows();
        // Both the header row and the list row are removed, leaving no page list.
        rows.remove(pageListPaneHeaderRow);
        rows.remove(pageListPaneRow);
        open();
    }

    private void configureOptions()
    {
        // Objects other than tables and indexes keep the default flags, and their option controls
        // are left untouched.
        if (!supportsDeleteOptions())
        {
            return;
        }

        IIapi.VersionInfo vInfo = infoObj.obj.instance.getVersionInfo();
        // The minimum version for RESTRICT/CASCADE differs for isVW servers; a compareVersion
        // result of 0 or more turns support on.
        if (vInfo.isVW())
        {
            supportRestrictCascade = vInfo.compareVersion(3, -1) >= 0;
        }
        else
        {
            supportRestrictCascade = vInfo.compareVersion(10, 1) >= 0;
        }

        ifExistsCheckbox.setVisible(supportIfExists);
        policyBoxPane.setVisible(supportRestrictCascade);
        // The default policy is CASCADE for tables and RESTRICT for indexes.
        if (supportRestrictCascade)
        {
            if (infoObj instanceof TableInfo)
            {
                cascadeRadioButton.setSelected(true);
            }
            else if (infoObj instanceof IndexInfo)
            {
                restrictRadioButton.setSelected(true);
            }
        }
    }
    
    //========================================================================
    // START GenericDialog overrides
    
    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        // The ViewInfo test comes first, so an object matching both ViewInfo and TableInfo gets
        // the view topic; unlisted types return null.
        if (infoObj instanceof ViewInfo)
            return HelpTopic.DELETE_A_VIEW;
        else if (infoObj instanceof TableInfo)
            return HelpTopic.DELETE_A_TABLE;
        else if (infoObj instanceof IndexInfo)
            return HelpTopic.DELETE_AN_INDEX;
        else if (infoObj instanceof ProcedureInfo)
            return HelpTopic.DELETE_A_PROCEDURE;
        else if (infoObj instanceof SequenceInfo)
            return HelpTopic.DELETE_A_SEQUENCE;
        else if (infoObj instanceof DbEventInfo)
            return HelpTopic.DELETE_AN_EVENT;
        else if (infoObj instanceof SynonymInfo)
            return HelpTopic.DELETE_A_SYNONYM;
        else if (infoObj instanceof UserInfo)
            return HelpTopic.DELETE_A_USER_GROUP_ROLE_OR_PROFILE;
        else if (infoObj instanceof GroupInfo)
            return HelpTopic.DELETE_A_USER_GROUP_ROLE_OR_PROFILE;
        else if (infoObj instanceof ProfileInfo)
            return HelpTopic.DELETE_A_USER_GROUP_ROLE_OR_PROFILE;
        else if (infoObj instanceof RoleInfo)
            return HelpTopic.DELETE_A_USER_GROUP_ROLE_OR_PROFILE;
        else if (infoObj instanceof RuleInfo)
            return HelpTopic.DELETE_A_RULE;
        else if (infoObj instanceof LocationInfo)
            return HelpTopic.ACTIAN_DIRECTOR_HELP;
        else
            return null;
    }
    
    @Override
    protected GenericDialog.ActionResult performAction()
    {
        // delete options only apply to tables and indexes
        if (supportsDeleteOptions())
        {
            DeleteOptions options = new DeleteOptions();
            // the options offered depend on the version of the server
            options.setIfExistsClause(supportIfExists && ifExistsCheckbox.isSelected());
            if (supportRestrictCascade)
            {
                // Any state other than restrict selected yields CASCADE, including neither button
                // being selected.
                RestrictCascadePolicy policy = restrictRadioButton.isSelected() ? RestrictCascadePolicy.RESTRICT : RestrictCascadePolicy.CASCADE;
                options.setPolicy(policy);
            }

            // supportsDeleteOptions guarantees that one of these two branches applies.
            if (infoObj instanceof TableInfo)
            {
                ((TableInfo)infoObj).delete(options);
            }
            else if (infoObj instanceof IndexInfo)
            {
                ((IndexInfo)infoObj).delete(options);
            }
        }
        else
        {
            // Every other type uses the info's plain delete with no options.
            infoObj.delete();
        }
        // Returns CLOSE once the delete call has returned.
        return GenericDialog.ActionResult.CLOSE;
    }
    
    @Override
    protected void actionCompleted()
    {
        // Views and tables are both reloaded through the database's table list for the current
        // menu type.
        if (infoObj instanceof TableInfo || infoObj instanceof ViewInfo)
        {
            dbi.loadTables(menuType, true);
        }
        else if (infoObj instanceof IndexInfo)
        {
            // Indexes and rules are reloaded on their parent table rather than on the database.
            IndexInfo info = (IndexInfo)infoObj;
            TableInfo tbi = info.tbi;
            tbi.loadIndexes(true);
        }
        else if (infoObj instanceof RuleInfo)
        {
            RuleInfo info = (RuleInfo)infoObj;
            TableInfo tbi = info.tbi;
            tbi.loadRules(true);
        }
        else if (infoObj instanceof ProcedureInfo)
        {
            dbi.loadProcedures(true);
        }
        else if (infoObj instanceof SequenceInfo)
        {
            dbi.loadSequences(true);
        }
        else if (infoObj instanceof DbEventInfo)
        {
            dbi.loadDbEvents(true);
        }
        else if (infoObj instanceof SynonymInfo)
        {
            dbi.loadSynonyms(true);
        }
        else if (infoObj instanceof UserInfo)
        {
            // Installation-wide objects are reloaded on the instance info rather than the
            // database.
            instInfo.loadUsers(true);
        }
        else if (infoObj instanceof ProfileInfo)
        {
            instInfo.loadProfiles(true);
        }
        else if (infoObj instanceof RoleInfo)
        {
            instInfo.loadRoles(true);
        }
        else if (infoObj instanceof GroupInfo)
        {
            instInfo.loadGroups(true);
        }
        else if (infoObj instanceof LocationInfo)
        {
            instInfo.loadLocations(true);
        }
    }
    
    /**
     * Decides both whether the option controls are configured and which delete call performAction
     * makes.
     */
    private boolean supportsDeleteOptions()
    {
        if (infoObj instanceof TableInfo || infoObj instanceof IndexInfo)
            return true;
        else
            return false;
    }
}
