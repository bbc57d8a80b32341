package com.mimerio.object;

import com.mimerio.util.Logging;

/**
 * Object features/capabilities which are available depending on the state of
 * those objects or the DBMS instance.  Features provide a semantic check on
 * an object-by-object basis rather than a version number check.
 */
public enum Feature implements Available {
	HADOOP(){
		public boolean isAvailable(Object obj) {
			InstanceObject instObj = getInstanceObject(obj);
			if (instObj != null) {
				return instObj.isOnHadoop();
			}
			return false;
		}
	},
	VECTOR(){
		public boolean isAvailable(Object obj) {
			InstanceObject instObj = getInstanceObject(obj);
			if (instObj != null) {
				return instObj.isVW();
			}
			return false;
		}
	},
	RANDOM_SEQ() {
		public boolean isAvailable(Object obj) {
			InstanceObject instObj = getInstanceObject(obj);
			if (instObj != null) {
				return SequenceObject.supportsRandomSequences(instObj);
			}
			return false;
		}
	},
	MODIFY_PRIV() {
		public boolean isAvailable(Object obj) {
			// modify privilege needs version 11, or version 4 for Vector
			InstanceObject instObj = getInstanceObject(obj);
			if (instObj != null) {
				// Example: Vector needs 4.0.0 or later; other instances need 11.0.0 or later.
				int minVersion = instObj.isVW() ? 4 : 11;
				return instObj.checkRawVersioningMet(minVersion, 0, 0);
			}
			return false;
		}
	},
	OLD_HADOOP_VARS() {
	    // only available in Vector versions before 4.2
		public boolean isAvailable(Object obj) {
			InstanceObject instObj = getInstanceObject(obj);
			if (instObj != null) {
				Logging.Debug("version: %1$s", instObj.getVersionInfo());
				// Example: Vector 4.1 gives true, Vector 4.2.0 gives false, and non-Vector always
				// gives false.
				return  instObj.isVW() && instObj.getVersionInfo().compareVersion(4,2,0)<0;
			}
			return false;
		}
	};

	/**
	 * Only DBMSObject and InstanceObject resolve. Anything else, null included, yields null, so
	 * every feature reports false.
	 */
	private static InstanceObject getInstanceObject(Object obj) {
		if (obj instanceof DBMSObject) {
			return ((DBMSObject)obj).instance;
		} else if (obj instanceof InstanceObject) {
			return (InstanceObject)obj;
		}
		return null;
	}

}
