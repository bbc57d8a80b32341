/*
 * Presents a database sequence in the director: construction with a DatabaseInfo sets the SEQUENCE
 * menu and appends the info to that database's sequencesList, loadTree attaches its node to a
 * caller-given branch, and delete forwards to the SequenceObject. Every annotated getter returns
 * one field of the wrapped SequenceObject unchanged, and all but getObjectTypeName are filed under
 * the same general category key for a property grid. Three of them, getIsIdentity, getIsSequential
 * and getIsUnordered, are conditioned on Feature.RANDOM_SEQ.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.IfAvailable;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.Feature;
import com.mimerio.object.SequenceObject;

import java.math.BigDecimal;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class SequenceInfo extends Info<SequenceObject> {
    
    //--------------
    // Construction
    //--------------
    
    public SequenceInfo() { 
        super("%sequenceObjectName");
    }

    /**
     * dbi is read to register this info, so it must be non-null; the default constructor skips
     * both the menu type and the registration.
     */
    public SequenceInfo(DatabaseInfo dbi, SequenceObject sObj) {
        super("%sequenceObjectName", dbi, sObj);
        menuType = ContextMenuType.SEQUENCE;
        dbi.sequencesList.add(this);
    }
    
    public void loadTree(TreeBranch sequenceBranch) {
        // The node is kept in the public node field, which stays null until this runs.
        node = loadNode("binary_field_16.gif", sequenceBranch);
    }

    //-------------------
    // Action Properties
    //-------------------
    
    @Override
    public void delete() {
        // Forwards to the wrapped SequenceObject's delete; no other state in this class changes.
        obj.delete();
    }

    //--------------------
    // Info Properties
    //--------------------
    
    @Override
    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @CategorySortOrder(1)
    @DisplayName("%sequenceInfoPropertyGrid.nameDisplayName")
    @Description("%sequenceInfoPropertyGrid.nameDescription")
    public String getName() {
        // @CategorySortOrder(1) appears only on this getter in this class; it overrides the
        // inherited name getter to read obj.name.
        return obj.name;
    }
    
    @Override
    @Browsable(false)
    public String getObjectTypeName() {
        // Marked @Browsable(false) and given no category, unlike every other getter here.
        return obj.objectTypeName;
    }
        
    //-------------------
    // Property Grid Page
    //-------------------
       
    //-----------------------------------
    // Sequence Information Property Grid
    //-----------------------------------
    
    @Override
    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.ownerDisplayName")
    @Description("%sequenceInfoPropertyGrid.ownerDescription")
    public String getOwner() {
        // Overrides the inherited owner getter so the owner can carry the general category and its
        // own display keys.
        return obj.owner;
    }
    
    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.cacheSizeDisplayName")
    @Description("%sequenceInfoPropertyGrid.cacheSizeDescription")
    public int getCacheSize() {
        // Returned as stored whether or not getIsCacheDefined is true; the flag and the size are
        // read separately.
        return obj.cacheSize;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.createDateDisplayName")
    @Description("%sequenceInfoPropertyGrid.createDateDescription")
    public String getCreateDate() {
        // Dates come back as the String held on the object; no parsing or formatting happens here.
        return obj.createDate;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.dataTypeDisplayName")
    @Description("%sequenceInfoPropertyGrid.dataTypeDescription")
    public String getDataType() {
        // The data type is a plain String from the object, not resolved against any type list
        // here.
        return obj.dataType;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.incrementValueDisplayName")
    @Description("%sequenceInfoPropertyGrid.incrementValueDescription")
    public BigDecimal getIncrementValue() {
        // The numeric values of the sequence are BigDecimal, so values outside the long range are
        // carried without loss.
        return obj.incrementValue;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isCacheDefinedDisplayName")
    @Description("%sequenceInfoPropertyGrid.isCacheDefinedDescription")
    public boolean getIsCacheDefined() {
        return obj.isCacheDefined;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isCycleDefinedDisplayName")
    @Description("%sequenceInfoPropertyGrid.isCycleDefinedDescription")
    public boolean getIsCycleDefined() {
        // Each is...Defined getter reports a flag from the SequenceObject and is independent of
        // the value getters below; none of these getters checks one against another.
        return obj.isCycleDefined;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isIdentityDisplayName")
    @Description("%sequenceInfoPropertyGrid.isIdentityDescription")
    @IfAvailable(Feature.RANDOM_SEQ)
    public boolean getIsIdentity() {
        // Like getIsSequential and getIsUnordered, this getter carries
        // @IfAvailable(Feature.RANDOM_SEQ), while the other flags have no such condition.
        return obj.isIdentity;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isIncrementDefinedDisplayName")
    @Description("%sequenceInfoPropertyGrid.isIncrementDefinedDescription")
    public boolean getIsIncrementDefined() {
        return obj.isIncrementDefined;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isMaxDefinedDisplayName")
    @Description("%sequenceInfoPropertyGrid.isMaxDefinedDescription")
    public boolean getIsMaxDefined() {
        return obj.isMaxDefined;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isMinDefinedDisplayName")
    @Description("%sequenceInfoPropertyGrid.isMinDefinedDescription")
    public boolean getIsMinDefined() {
        return obj.isMinDefined;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isOrderDefinedDisplayName")
    @Description("%sequenceInfoPropertyGrid.isOrderDefinedDescription")
    public boolean getIsOrderDefined() {
        return obj.isOrderDefined;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isRestartDefinedDisplayName")
    @Description("%sequenceInfoPropertyGrid.isRestartDefinedDescription")
    public boolean getIsRestartDefined() {
        return obj.isRestartDefined;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isSequentialDisplayName")
    @Description("%sequenceInfoPropertyGrid.isSequentialDescription")
    @IfAvailable(Feature.RANDOM_SEQ)
    public boolean getIsSequential() {
        return obj.isSequential;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isDefinedDisplayName")
    @Description("%sequenceInfoPropertyGrid.isDefinedDescription")
    public boolean getIsStartDefined() {
        return obj.isStartDefined;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.isUnorderedDisplayName")
    @Description("%sequenceInfoPropertyGrid.isUnorderedDescription")
    @IfAvailable(Feature.RANDOM_SEQ)
    public boolean getIsUnordered() {
        return obj.isUnordered;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.maxValueDisplayName")
    @Description("%sequenceInfoPropertyGrid.maxValueDescription")
    public BigDecimal getMaxValue() {
        // No check here that minValue lies below maxValue; both are returned as held by the
        // object.
        return obj.maxValue;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.minValueDisplayName")
    @Description("%sequenceInfoPropertyGrid.minValueDescription")
    public BigDecimal getMinValue() {
        return obj.minValue;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.modifyDateDisplayName")
    @Description("%sequenceInfoPropertyGrid.modifyDateDescription")
    public String getModifyDate() {
        return obj.modifyDate;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.nextValueDisplayName")
    @Description("%sequenceInfoPropertyGrid.nextValueDescription")
    public BigDecimal getNextValue() {
        // Returns the nextValue field as loaded on the object; reading it here is a field read and
        // does not advance the sequence.
        return obj.nextValue;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.startValueDisplayName")
    @Description("%sequenceInfoPropertyGrid.startValueDescription")
    public BigDecimal getStartValue() {
        return obj.startValue;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.typeLengthDisplayName")
    @Description("%sequenceInfoPropertyGrid.typeLengthDescription")
    public short getTypeLength() {
        return obj.typeLength;
    }

    @Category("%sequenceInfoPropertyGrid.generalCategory")
    @DisplayName("%sequenceInfoPropertyGrid.typePrecisionDisplayName")
    @Description("%sequenceInfoPropertyGrid.typePrecisionDescription")
    public int getTypePrecision() {
        // Precision is read as an int from the object, while the type length above comes back as a
        // short.
        return obj.typePrecision;
    }

    //------------
    // Inner Data
    //------------
    
    public TreeNode node = null;

}
