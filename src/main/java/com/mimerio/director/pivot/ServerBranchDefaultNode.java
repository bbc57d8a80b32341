package com.mimerio.director.pivot;

 /**
  * Server-specific (default) top-level tree node to be added to tree node user data.
  */
public class ServerBranchDefaultNode {
    /**
     * Main context menu type associated with the tree leaf
     */
    private ContextMenuType contextMenuType;

    /**
     * Enumeration entry for server class.
     * Used to generate specific icon.
     */
    private ServerBranchClass serverBranchClass;

    /**
    * Constructor to initialize default instance object attributes.
    *
    * @param serverBranchClass
    */
   public ServerBranchDefaultNode (ServerBranchClass serverBranchClass)
   {
       // The menu type is always DEFAULT_NODE. This lets a named server branch be told apart from
       // nodes whose user data is the ServerBranchClass itself.
       this.serverBranchClass = serverBranchClass;
       this.contextMenuType = ContextMenuType.DEFAULT_NODE;
   }

   /**
    * Accessor - context menu type
    *
    * @return ContextMenuType label
    */
   public ContextMenuType getContextMenuType() { return contextMenuType; }

   /**
    * Accessor - enumeration class entry for server tree branch
    *
    * @return ServerBranchClass label
    */
   public ServerBranchClass getServerBranchClass() { return serverBranchClass; }
}
