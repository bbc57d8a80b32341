/*
 * Exposes one instance's transaction log configuration as read-only getters, each marked as a
 * GENERAL server property with display name, description title, description and category keys. The
 * class comment says these members are found by introspection. The constructor fetches the
 * configuration object once from the inherited instObj, and every getter after that forwards to
 * that single object without changing the result. getData passes a refresh flag through to the
 * same object. The getters fall into three categories: general scalar settings, sixteen log file
 * slots read by index through getLog, and sixteen dual log slots read through getDualLog.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DescriptionTitle;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.ServerProperty;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.object.TransactionLogConfig;

/**
 * Wrapper for Transaction Config values. Note all the elements and attributes
 * of this class are discovered by introspection.
 */
public class TransactionLogConfigInfo extends ConfigInfo<TransactionLogConfig> {

	/**
	 * Construct a TransactionLogConfigInfo element
	 * 
	 * @param ii the instance whose transaction log configuration is wrapped
	 */
	public TransactionLogConfigInfo(InstanceInfo ii) {
		// The superclass constructor must run before the next line, which reads the inherited
		// instObj field; if instObj were null at that point, construction would fail with a
		// NullPointerException and no wrapper would exist.
		super(ii);
		// Fetches the configuration once and keeps it in the inherited configObj field for the
		// life of this wrapper; the literal false goes to getTransactionLogConfig unchanged, and
		// every getter below dereferences configObj, so all of them depend on this assignment
		// yielding a non-null object.
		configObj = instObj.getTransactionLogConfig(false);
	}

	/**
	 * Forwards the refresh flag unchanged and returns nothing, so a caller learns of trouble only
	 * through an exception the wrapped call may throw; the getters read the same configObj, so
	 * they see whatever state that object holds after this call.
	 */
	public void getData(boolean refresh) {
		configObj.getData(refresh);
	}

	/**
	 * Hands out the field reference itself rather than a copy, so anything a caller changes
	 * through the returned object is also seen by this wrapper's getters.
	 */
	public TransactionLogConfig getTransactionLogConfig() {
		return configObj;
	}

	/**
	 * Every getter below uses the same pattern: ServerPropertyType.GENERAL, three %-prefixed keys
	 * built from the property name, and a Category key. Renaming a getter or dropping an
	 * annotation changes what introspection finds. This is the only getter with CategorySortOrder,
	 * with the value 1.
	 */
	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFileNameDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFileNameDescriptionTitle")
	@Description("%transactionLogConfigInfo.logFileNameDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	@CategorySortOrder(1)
	public String getLogFileName() {
		// Returns the wrapped value as is, with no default or trimming applied, so a null or empty
		// name reaches the caller unchanged.
		return configObj.getLogFileName();
	}

	/**
	 * Has no CategorySortOrder, unlike getLogFileName above; within the general category, only the
	 * log file name carries an explicit order value.
	 */
	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLogNameDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLogNameDescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLogNameDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public String getDualLogName() {
		return configObj.getDualLogName();
	}

	/**
	 * Several getters from here on return boxed Integer rather than int; a null from the wrapped
	 * object passes through as null and throws only if a caller unboxes it later.
	 */
	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFilePartsDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFilePartsDescriptionTitle")
	@Description("%transactionLogConfigInfo.logFilePartsDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getLogFileParts() {
		// No range check is made here, so a part count of zero or below comes back exactly as the
		// wrapped object reports it.
		return configObj.getLogFileParts();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.archiverIntervalDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.archiverIntervalDescriptionTitle")
	@Description("%transactionLogConfigInfo.archiverIntervalDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getArchiverInterval() {
		// No unit conversion happens in this wrapper; the interval keeps whatever unit the wrapped
		// object uses.
		return configObj.getArchiverInterval();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.archiverRefreshDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.archiverRefreshDescriptionTitle")
	@Description("%transactionLogConfigInfo.archiverRefreshDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getArchiverRefresh() {
		// Reads a separate value from getArchiverInterval above; neither is derived from the other
		// in this class.
		return configObj.getArchiverRefresh();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.blockSizeDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.blockSizeDescriptionTitle")
	@Description("%transactionLogConfigInfo.blockSizeDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getBlockSize() {
		// Passed through as an Integer; this class does not check whether the block size is a
		// power of two or within a range.
		return configObj.getBlockSize();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.bufferCountDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.bufferCountDescriptionTitle")
	@Description("%transactionLogConfigInfo.bufferCountDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getBufferCount() {
		// Forwards directly; a change in the wrapped object's buffer count shows up here on the
		// next call, since nothing is cached in this class.
		return configObj.getBufferCount();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.cpIntervalDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.cpIntervalDescriptionTitle")
	@Description("%transactionLogConfigInfo.cpIntervalDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getCpInterval() {
		// Two getters report checkpoint interval values, this one and getCpIntervalMb below; each
		// calls its own method on the wrapped object.
		return configObj.getCpInterval();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.cpIntervalMbDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.cpIntervalMbDescriptionTitle")
	@Description("%transactionLogConfigInfo.cpIntervalMbDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getCpIntervalMb() {
		// Not computed from getCpInterval. If a caller needs both, it must read both, and this
		// class does not check that they agree.
		return configObj.getCpIntervalMb();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.databaseLimitDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.databaseLimitDescriptionTitle")
	@Description("%transactionLogConfigInfo.databaseLimitDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getDatabaseLimit() {
		// The database, force abort and full limits are three independent reads; no ordering among
		// them is enforced here, so a caller comparing them must do so itself.
		return configObj.getDatabaseLimit();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.forceAbortLimitDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.forceAbortLimitDescriptionTitle")
	@Description("%transactionLogConfigInfo.forceAbortLimitDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getForceAbortLimit() {
		// Same pass-through as the other limits; a null Integer is returned as null.
		return configObj.getForceAbortLimit();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.fullLimitDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.fullLimitDescriptionTitle")
	@Description("%transactionLogConfigInfo.fullLimitDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getFullLimit() {
		// Forwards directly, with no comparison to getForceAbortLimit or getDatabaseLimit.
		return configObj.getFullLimit();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.lgkMemoryLockDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.lgkMemoryLockDescriptionTitle")
	@Description("%transactionLogConfigInfo.lgkMemoryLockDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Boolean getLgkMemoryLock() {
		// Returns a boxed Boolean. A null is possible only if the wrapped object returns one, and
		// using that null directly as an if condition would throw.
		return configObj.getLgkMemoryLock();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.optimizeWritesDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.optimizeWritesescriptionTitle")
	@Description("%transactionLogConfigInfo.optimizeWritesDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Boolean getOptimizeWrites() {
		// Same boxed Boolean pass-through as getLgkMemoryLock above.
		return configObj.getOptimizeWrites();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.readbackwardBlocksDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.readbackwardBlocksDescriptionTitle")
	@Description("%transactionLogConfigInfo.readbackwardBlocksDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getReadbackwardBlocks() {
		// Backward and forward read block counts are two separate properties; no relation between
		// them is enforced in this class.
		return configObj.getReadbackwardBlocks();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.readforwardBlocksDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.readforwardBlocksDescriptionTitle")
	@Description("%transactionLogConfigInfo.readforwardBlocksDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getReadforwardBlocks() {
		// Forwards directly, so a zero or negative count is returned unchanged.
		return configObj.getReadforwardBlocks();
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.txLimitDisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.txLimitDescriptionTitle")
	@Description("%transactionLogConfigInfo.txLimitDescription")
	@Category("%transactionLogConfigInfo.generalCategory")
	public Integer getTxLimit() {
		// The last general-category getter; the getters after it move to the log file and dual log
		// categories.
		return configObj.getTxLimit();
	}

	/**
	 * The log file slots start here under logFileCategory. Each slot getter passes a fixed
	 * one-based index to getLog, so slot n matches index n, from 1 to 16; for example, getLogFile5
	 * returns getLog(5).
	 */
	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile1DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile1DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile1Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile1() {
		// Index 1 is the first slot. No getter in this class passes index 0.
		return configObj.getLog(1);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile2DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile2DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile2Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile2() {
		// The index is a literal in each method rather than a parameter, because introspection
		// finds only these no-argument getters.
		return configObj.getLog(2);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile3DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile3DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile3Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile3() {
		// Same shape as every slot getter: a literal index, with no bounds or null check added
		// here.
		return configObj.getLog(3);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile4DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile4DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile4Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile4() {
		// Whatever getLog returns for index 4, including null, reaches the caller unchanged.
		return configObj.getLog(4);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile5DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile5DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile5Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile5() {
		return configObj.getLog(5);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile6DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile6DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile6Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile6() {
		// Slot getters are independent; reading slot 6 does not depend on slots 1 to 5 having been
		// read first.
		return configObj.getLog(6);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile7DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile7DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile7Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile7() {
		return configObj.getLog(7);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile8DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile8DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile8Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile8() {
		// Forwards index 8 directly; the matching dual log entry is read by getDualLog8.
		return configObj.getLog(8);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile9DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile9DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile9Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile9() {
		return configObj.getLog(9);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile10DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile10DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile10Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile10() {
		// Two-digit indexes follow the same rule: getLogFile10 passes 10, with no offset.
		return configObj.getLog(10);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile11DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile11DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile11Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile11() {
		return configObj.getLog(11);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile12DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile12DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile12Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile12() {
		// The key names embed the same number as the index, so logFile12 keys go with getLog(12).
		return configObj.getLog(12);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile13DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile13DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile13Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile13() {
		return configObj.getLog(13);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile14DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile14DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile14Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile14() {
		// Passes 14 straight through to getLog.
		return configObj.getLog(14);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile15DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile15DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile15Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile15() {
		return configObj.getLog(15);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.logFile16DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.logFile16DescriptionTitle")
	@Description("%transactionLogConfigInfo.logFile16Description")
	@Category("%transactionLogConfigInfo.logFileCategory")
	public String getLogFile16() {
		// Index 16 is the last log slot this class exposes; any entry above 16 has no getter here,
		// so introspection of this class never finds it.
		return configObj.getLog(16);
	}

	/**
	 * The dual log slots mirror the log file slots one for one: sixteen getters under
	 * dualLogCategory, each passing a fixed index from 1 to 16, here to getDualLog instead of
	 * getLog.
	 */
	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog1DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog1DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog1Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog1() {
		// Dual slot n and log slot n use the same index, so getDualLog1 and getLogFile1 refer to
		// the same position in their two lists.
		return configObj.getDualLog(1);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog2DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog2DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog2Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog2() {
		// Forwards index 2 with no check; a missing entry comes back as whatever getDualLog
		// returns.
		return configObj.getDualLog(2);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog3DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog3DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog3Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog3() {
		return configObj.getDualLog(3);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog4DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog4DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog4Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog4() {
		// The literal index must match the number in the method name and keys; copying a getter
		// without updating all three would show one slot's value under another's label.
		return configObj.getDualLog(4);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog5DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog5DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog5Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog5() {
		return configObj.getDualLog(5);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog6DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog6DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog6Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog6() {
		// Passes 6 directly, in the same way as getLogFile6 does for getLog.
		return configObj.getDualLog(6);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog7DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog7DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog7Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog7() {
		return configObj.getDualLog(7);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog8DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog8DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog8Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog8() {
		// Reads dual slot 8; no state is shared between slot getters apart from configObj itself.
		return configObj.getDualLog(8);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog9DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog9DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog9Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog9() {
		return configObj.getDualLog(9);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog10DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog10DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog10Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog10() {
		// Two-digit index 10, passed unchanged with no offset.
		return configObj.getDualLog(10);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog11DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog11DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog11Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog11() {
		return configObj.getDualLog(11);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog12DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog12DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog12Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog12() {
		// Same pattern: literal index 12 and matching dualLog12 keys.
		return configObj.getDualLog(12);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog13DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog13DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog13Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog13() {
		return configObj.getDualLog(13);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog14DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog14DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog14Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog14() {
		// Forwards index 14 to getDualLog.
		return configObj.getDualLog(14);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog15DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog15DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog15Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog15() {
		return configObj.getDualLog(15);
	}

	@ServerProperty(ServerPropertyType.GENERAL)
	@DisplayName("%transactionLogConfigInfo.dualLog16DisplayName")
	@DescriptionTitle("%transactionLogConfigInfo.dualLog16DescriptionTitle")
	@Description("%transactionLogConfigInfo.dualLog16Description")
	@Category("%transactionLogConfigInfo.dualLogCategory")
	public String getDualLog16() {
		// The last dual slot, index 16. Nothing here loops over indexes, so adding a seventeenth
		// slot needs a new annotated getter and new property keys.
		return configObj.getDualLog(16);
	}
}
