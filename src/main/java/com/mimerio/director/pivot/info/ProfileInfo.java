/*
 * Tree and property-grid entry for a profile under an instance. Unlike the database-level entries,
 * it gets its instance and object assigned after the name-only constructor and is not added to any
 * list. The property dialog holds just one grid page, built from the annotated getters of this
 * object. Expiry and audit values are worked out on the profile object rather than read as stored
 * flags.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogPropertyGridPage;
import com.mimerio.object.Privilege;
import com.mimerio.object.ProfileObject;

import java.util.List;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class ProfileInfo extends Info<ProfileObject> {
    public TreeNode node = null;

    public ProfileInfo() {
        super("%profileObjectName");
    }

    public ProfileInfo(InstanceInfo ii, ProfileObject pObj) {
        // this() sets only the display name. The instance, object and menu type are then assigned
        // directly.
        this();
        this.ii = ii;
        obj = pObj;
        this.menuType = ContextMenuType.PROFILE;
    }

    public void loadTree(TreeBranch profilesBranch) {
        node = loadNode("anonymus_16.gif", profilesBranch);
    }

    @Override
    public void delete() {
        obj.delete();
    }

    @Browsable(false)
    public String getOwner() {
        return obj.owner;
    }

    @Override
    protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
        propertyPages.add(new GenericDialogPropertyGridPage(this));
    }
    
    @Category("%profileInfoPropertyGrid.groupDefaultsCategory")
    @DisplayName("%profileInfoPropertyGrid.defaultGroupDisplayName")
    @Description("%profileInfoPropertyGrid.defaultGroupDescription")
    public String getDefaultGroup() {
        return obj.defaultGroup;
    }
    
    @Category("%profileInfoPropertyGrid.groupExpiryCategory")
    @DisplayName("%profileInfoPropertyGrid.groupExpiresDisplayName")
    @Description("%profileInfoPropertyGrid.groupExpiresDescription")
    public boolean getUserExpires() {
        return obj.hasExpireDate();
    }
    
    @Category("%profileInfoPropertyGrid.groupExpiryCategory")
    @DisplayName("%profileInfoPropertyGrid.groupExpiryDateDisplayName")
    @Description("%profileInfoPropertyGrid.groupExpiryDateDescription")
    public String getExpiryDate() {
        return obj.expireDate;
    }
    
    @Category("%securityAuditPropertyGrid.securityAuditCategory")
    @DisplayName("%securityAuditPropertyGrid.auditAllEventsDisplayName")
    @Description("%securityAuditPropertyGrid.auditAllEventsDescription")
    public boolean getAuditAllEvents() {
        return obj.isPrivilegeGranted(Privilege.AUDIT_ALL);
    }
    
    @Category("%securityAuditPropertyGrid.securityAuditCategory")
    @DisplayName("%securityAuditPropertyGrid.auditQueryTextDisplayName")
    @Description("%securityAuditPropertyGrid.auditQueryTextDescription")
    public boolean getAuditQueryText() {
        return obj.isPrivilegeGranted(Privilege.AUDIT_QUERYTEXT);
    }
}
