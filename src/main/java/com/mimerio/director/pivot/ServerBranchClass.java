package com.mimerio.director.pivot;

import com.mimerio.IngresServer;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.EnumSet;

import org.apache.pivot.wtk.content.TreeNode;
import org.apache.pivot.wtk.media.Image;

/**
 * List of possible Ingres system and user processes designated by an Ingres instance.
 */
public enum ServerBranchClass {
       /**
        * Declaration order matters. Tree branches follow it, and gatewayServerSet is the range
        * ORACLE..RMS, so a constant inserted inside that range becomes a gateway. FOLDER_CLOSED
        * and FOLDER_OPEN have no startup class and serve only as icon sources for folder branches.
        */
       FOLDER_CLOSED(null            , null            , null                ,
                     ContextMenuType.SERVERS_FOLDER, "folder_16"                   , false),
       FOLDER_OPEN  (null            , null            , null                ,
                     ContextMenuType.SERVERS_FOLDER, "file_16"                     , false),
       BRIDGE       (IngresServer.BRIDGE, IngresServer.BRIDGE  , "bridgeServerName" ,
                     ContextMenuType.SERVER        , "bridge_16"                   , true),
       INGRES       (IngresServer.INGRES, IngresServer.INGRES  , "ingresServerName" ,
                     ContextMenuType.SERVER        , "database3_16"                , true),
       DASVR        (IngresServer.DASVR , IngresServer.DASVR   , "dasServerName"    ,
                     ContextMenuType.SERVER        , "das_16"                      , true),
       COMSVR       (IngresServer.COMSVR, IngresServer.COMSVR  , "netServerName"    ,
                     ContextMenuType.SERVER        , "net_16"                      , true),
       STAR         (IngresServer.STAR  , IngresServer.STAR    , "starServerName"   ,
                     ContextMenuType.SERVER        , "star"                        , false),
       /**
        * The running class is null, so this entry never lists running servers itself. It labels
        * the common gateway folder.
        */
       GATEWAY      (IngresServer.INGRES, null                 , "gatewayServerName",
                     ContextMenuType.SERVER        , "database3_16"                , false),
       ORACLE       (IngresServer.ORACLE, IngresServer.ORACLE  , "oracleServerName" ,
                     ContextMenuType.SERVER        , "database3_16"                , false),
       DB2UDB       (IngresServer.DB2UDB, IngresServer.DB2UDB  , "db2udbServerName" ,
                     ContextMenuType.SERVER        , "database3_16"                , false),
       MSSQL        (IngresServer.MSSQL , IngresServer.MSSQL   , "mssqlServerName"  ,
                     ContextMenuType.SERVER        , "database3_16"                , false),
       INFORMIX     (IngresServer.INFORMIX, IngresServer.INFORMIX, "informixServerName",
                     ContextMenuType.SERVER        , "database3_16"                , false),
       SYBASE       (IngresServer.SYBASE, IngresServer.SYBASE  , "sybaseServerName" ,
                     ContextMenuType.SERVER        , "database3_16"                , false),
       RDB          (IngresServer.RDB   , IngresServer.RDB     , "rdbServerName"    ,
                     ContextMenuType.SERVER        , "database3_16"                , false),
       RMS          (IngresServer.RMS   , IngresServer.RMS     , "rmsServerName"    ,
                     ContextMenuType.SERVER        , "database3_16"                , false),
       /**
        * This entry and IUSVR read the INGRES startup count. RunningServers clamps that count to
        * one for both.
        */
       IINMSVR      (IngresServer.INGRES, IngresServer.IINMSVR , "nameServerName"   ,
                     ContextMenuType.SERVER        , "book_16"                     , true),
       RMCMD        (IngresServer.RMCMD , IngresServer.RMCMD   , "rmcmdServerName"  ,
                     ContextMenuType.SERVER        , "rmcmd-16"                    , false),
       IUSVR        (IngresServer.INGRES, IngresServer.IUSVR   , "recoveryServerName",
                     ContextMenuType.SERVER        , "recovery_16"                 , true),
       /**
        * An explicit suffix given without a dot is normalized by the constructor, e.g. "png"
        * becomes ".png".
        */
       VECTORWISE   (null                   , null           , "vectorServerName"  ,
                     ContextMenuType.VECTORWISE    , "server_lightning", "png"     , false),
       HADOOP       (null                   , null           , "hadoopNamenodeFolder",
                     ContextMenuType.HADOOP_NAMENODE, "hadoop-logo-16x16", "png"   , false),
       /**
        * With no startup class, both transaction log entries are skipped when the server tree is
        * built.
        */
       TRANSACT     (null                   , null           , "primaryTransactionLog",
                     ContextMenuType.LOG           , "transact-16"                 , true),
       TRANSACT2    (null                   , null           , "dualTransactionLog",
                     ContextMenuType.LOG           , "transact-16"                 , true);

    /**
     * IngresServer constants to be used when used during instance server status operations
     */
    private IngresServer startupClass = null;
    private IngresServer runningClass = null;

    /**
     * String label to be used when used during instance server status operations
     */
    private String labelName = null;

    /**
     * Branch context menu type associated with the tree list entry
     */
    private ContextMenuType menuType = null;

    /**
     * Branch/leaf icon name prefix to be associated with the tree list entry
     */
    private String iconPrefix = null;

    /**
     * Indicates whether this tree object has property support.
     */
    private boolean propertySupport;

    /**
     * Branch/leaf icon file name suffix
     */
    private String iconSuffix = null;


    /**
     * Accessor - IngresServer class to be used when used during instance server status operations.
     *
     * @return ingresServer
     */
    public IngresServer getStartupClass() { return startupClass; }

   /**
    * Accessor - IngresServer class to be used when used during running server operations.
    *
    * @return ingresServer
    */
   public IngresServer getRunningClass() { return runningClass; }

   /**
    * Accessor - String label to be used when used during instance server status operations.
    *
    * @return String label
    */
   public String getLabel() { return labelName; }

   /**
    * Accessor - branch context menu type associated with the tree list entry
    *
    * @return ContextMenuType
    */
   public ContextMenuType getMenuType() { return menuType; }

   /**
    * Accessor - branch/leaf icon name prefix
    *
    * @return String name
    */
   public String getIconPrefix() { return iconPrefix; }

   /**
    * Accessor - branch/leaf icon file name suffix
    *
    * @return String name
    */
   public String getIconSuffix() { return iconSuffix; }

   /**
    * Accessor - Indicates whether this tree object has property support.
    *
    * @return boolean
    */
   public boolean hasPropertySupport() { return propertySupport; }

   /**
    * ServerBranchClass constructor - used during instance server status operation processing.
    *
    * @param startup        IngresServer constant (for startup)
    * @param running        IngresServer constant (from running server attributes)
    * @param labelKey       Resource key for String label
    */
   ServerBranchClass(IngresServer startup, IngresServer running, String labelKey,
                     ContextMenuType type, String iconPrefix,
                     boolean propertySupport)
   {
       this(startup, running, labelKey, type, iconPrefix, null, propertySupport);
   }

   /**
    * ServerBranchClass constructor - used during instance server status operation processing.
    *
    * @param startup        IngresServer constant (for startup)
    * @param running        IngresServer constant (from running server attributes)
    * @param labelKey       Resource key for String label
    */
   ServerBranchClass(IngresServer startup, IngresServer running,
                     String labelKey, ContextMenuType type, String iconPrefix,
                     String iconSuffix, boolean propertySupport)
   {
       this.startupClass = startup;
       this.runningClass = running;
       // A null key leaves the label null.
       if (labelKey != null) {
           this.labelName = Intl.getString(labelKey);
       }
       this.menuType = type;
       this.iconPrefix = iconPrefix;
       // Suffixes: null gives ".gif", ".png" is kept as is, and "png" gives ".png".
       if (iconSuffix == null) {
           this.iconSuffix = ".gif";
       } else if (iconSuffix.startsWith(".")) {
           this.iconSuffix = iconSuffix;
       } else {
           this.iconSuffix = "." + iconSuffix;
       }
       this.propertySupport = propertySupport;
   }


    /**
     * Get a set of all specified gateway server types.
     *
     * @return EnumSet<ServerBranchClass>
     */
    public static EnumSet<ServerBranchClass> gatewayServerSet() {
        // EnumSet.range is inclusive and follows declaration order: ORACLE, DB2UDB, MSSQL,
        // INFORMIX, SYBASE, RDB and RMS. Each call returns a new set.
        return EnumSet.range(ORACLE, RMS);
    }

    /**
     * Get a set of all specified single operating system process server types.
     *
     * @return EnumSet<ServerBranchClass>
     */
    public static EnumSet<ServerBranchClass> singleNodeSet() {
        // These types are shown as one node each instead of a "(default)" branch. Each call
        // returns a new set.
        return EnumSet.of(RMCMD, IINMSVR, IUSVR);
    }

    /**
     * Load server-specific icon using branch icon file name prefix and suffix
     * (enumeration-specific or default .gif), overlaid with the traffic light image if any.
     *
     * @param light   traffic light color to used for overlay
     *
     * @return Image
     */
   public Image getIcon(TrafficLight light)
   {
       // Example: prefix "bridge_16" with the default suffix gives "bridge_16.gif".
       String iconName = String.format("%1$s%2$s", this.iconPrefix,
                                                   this.iconSuffix);
       // light must not be null.
       String overlayName = light.getIconOverlay();
       Logging.Debug("ServerBranchClass(%1$s).getIcon: name='%2$s' overlay='%3$s'",
                     labelName, iconName, overlayName);
       // An empty overlay name means the plain icon is loaded with no traffic light image.
       if (overlayName.isEmpty()) {
           return AppUtil.loadImage(iconName);
       }
       return AppUtil.createOverlayImage(iconName, overlayName);
   }

   /**
    * Return a new TreeNode, with this entry's label and server-specific icon
    *
    * @param light   traffic light color to used for overlay
    *
    * @return TreeNode
    */
   public TreeNode makeNode(TrafficLight light)
   {
       TreeNode node = new TreeNode(getIcon(light), labelName);
       // The enum constant serves as user data, matching the nodes built in RunningServers.
       node.setUserData(this);
       return node;
   }
}
