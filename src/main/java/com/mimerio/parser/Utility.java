/*
 * Maps the script language's utility names to methods on InstanceObject and runs them through
 * reflection. Each constant holds its script name, the target method's name and parameter types,
 * and flags for blocking reads and cancelation. A static map built from the script names serves
 * findByName, and execute looks up the declared method by name and types, invokes it on the given
 * instance and returns its UtilityProcessHandle.
 */
package com.mimerio.parser;

import com.mimerio.AlterOptions;
import com.mimerio.BackupOptions;
import com.mimerio.CopyOptions;
import com.mimerio.CreateDBOptions4;
import com.mimerio.DestroyOptions;
import com.mimerio.ExtendOptions;
import com.mimerio.InfoOptions;
import com.mimerio.OptimizeOptions;
import com.mimerio.RestoreOptions;
import com.mimerio.StartOptions;
import com.mimerio.StatdumpOptions;
import com.mimerio.StopOptions;
import com.mimerio.SysmodOptions;
import com.mimerio.UnloadOptions;
import com.mimerio.UsermodOptions;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.VWInfoOptions3;
import com.mimerio.VWLoadOptions3_5;
import com.mimerio.VerifyOptions;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.CharUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum Utility {
    /**
     * Like STOP_INGRES, its method takes only an options object and no database name, and it is
     * marked not cancelable.
     */
    START_INGRES("start installation", "startIngres", false, false, StartOptions.class),
    STOP_INGRES("stop installation", "stopIngres", true, false, StopOptions.class),
    CREATE_DB("create database", "createDB", String.class, CreateDBOptions4.class),
    DESTROY_DB("destroy database", "destroyDatabase", String.class, DestroyOptions.class),
    /**
     * BACKUP_DB, RESTORE_DB and SYSMOD_DB are the only database utilities marked non-blocking;
     * they stay cancelable.
     */
    BACKUP_DB("backup database", "backupDatabase", false, true, String.class, BackupOptions.class),
    RESTORE_DB("restore database", "restoreDatabase", false, true, String.class, RestoreOptions.class),
    OPTIMIZE_DB("optimize database", "optimizeDatabase", String.class, OptimizeOptions.class),
    SYSMOD_DB("sysmod database", "sysmodDatabase", false, true, String.class, SysmodOptions.class),
    USERMOD_DB("usermod database", "usermodDatabase", String.class, UsermodOptions.class),
    VWLOAD("load vector data", "vwLoad", String.class, VWLoadOptions3_5.class),
    ALTER_DB("alter database", "alterDatabase", String.class, AlterOptions.class),
    EXTEND_DB("extend database", "extendDatabase", String.class, ExtendOptions.class),
    VERIFY_DB("verify database", "verifyDatabase", String.class, VerifyOptions.class),
    STATDUMP_DB("statdump database", "statdumpDatabase", String.class, StatdumpOptions.class),
    COPY_DB("copy database", "copyDatabase", String.class, CopyOptions.class),
    UNLOAD_DB("unload database", "unloadDatabase", String.class, UnloadOptions.class),
    INFO_DB("show database info", "infoDatabase", String.class, InfoOptions.class),
    VWINFO_DB("show vector info", "vwInfo", String.class, VWInfoOptions3.class);

    private String scriptName, methodName;
    private boolean blockingReads, cancelable;
    private Class<?>[] parameterTypes;
    /**
     * Filled by the static block, which runs after all constants exist; its keys are the exact
     * lower-case script names.
     */
    private static Map<String, Utility> nameMap = new HashMap<String, Utility>();

    static {
        for (Utility utility : values()) {
            nameMap.put(utility.scriptName, utility);
        }
    }

    private Utility(String name, String method, boolean blocking, boolean cancelable, Class<?>... parameterTypes) {
        this.scriptName = name;
        this.methodName = method;
        this.blockingReads = blocking;
        this.cancelable = cancelable;
        this.parameterTypes = parameterTypes;
    }

    /**
     * Shorthand for the common case, with blocking reads and cancelable both true.
     */
    private Utility(String name, String method, Class<?>... parameterTypes) {
        this(name, method, true, true, parameterTypes);
    }

    /**
     * @return the name of this utility that is used in the script language
     */
    public String getScriptName() {
        return scriptName;
    }

    /**
     * @return whether the utility uses blocking reads
     */
    public boolean useBlockingReads() {
        return blockingReads;
    }

    /**
     * @return whether the utility is cancelable
     */
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * @return the parameter types of the method that runs this utility
     */
    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    /**
     * Finds a utility from its name in the script language
     *
     * @param name this is <em>not</em> the enum name. This is the string used in the script language.
     * @return the Utility associated with the language name
     */
    public static Utility findByName(String name) {
        // Lower-casing first lets mixed-case input such as "Create Database" reach the lower-case
        // keys; a null name throws NullPointerException, and an unknown name yields null.
        String properName = CharUtil.regularizeSpaces(name.toLowerCase());
        return nameMap.get(properName);
    }

    private static UtilityProcessHandle execute(Utility utility, InstanceObject instObj, Object... parameters) throws Throwable {
        try {
            // getDeclaredMethod finds only methods declared on InstanceObject itself and needs the
            // exact parameter types, so parameterTypes must match that method's signature; the
            // lookup repeats on every call.
            Method method = InstanceObject.class.getDeclaredMethod(utility.methodName, utility.parameterTypes);
            // Arguments whose count or types disagree with parameterTypes make invoke throw
            // IllegalArgumentException, which is not caught here.
            return (UtilityProcessHandle) method.invoke(instObj, parameters);
        } catch (NoSuchMethodException nse) {
            // ignore
        } catch (IllegalAccessException iae) {
            // ignore
        } catch (InvocationTargetException ite) {
            // Unwraps the reflection wrapper so the caller receives the utility method's own
            // exception.
            throw ite.getTargetException();
        }
        // Reached only when the method is missing or inaccessible, so the caller gets null instead
        // of an exception.
        return null;
    }


    /**
     * Executes utility
     *
     * @param instObj    the Instance Object
     * @param parameters the parameters for the method that runs this utility
     * @return the UtilityProcessHandle
     */
    public UtilityProcessHandle execute(InstanceObject instObj, Object... parameters) throws Throwable {
        return execute(this, instObj, parameters);
    }
}
