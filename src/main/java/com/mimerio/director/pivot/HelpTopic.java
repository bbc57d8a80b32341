/*
 * Maps each help-topic constant to a string topic ID and back again. Every constant is built with
 * a title and an ID, and the constructor stores the ID in the id field that getId returns. When
 * the enum class is initialized, a static block walks all constants in declaration order and
 * records each one in the shared topicMap, keyed by its ID. It logs a localized warning when an ID
 * is already taken. fromString later reads that map to turn an ID back into its constant,
 * returning null for a null or unknown ID.
 */
package com.mimerio.director.pivot;

import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.HashMap;

/**
 * Enumeration of the online help topic names, with their actual IDs. These
 * identifiers are used to associate enumeration values corresponding to help
 * topics with specific help topic IDs.
 */
public enum HelpTopic {
    /**
     * Each constant passes a title and then a topic ID; only the ID matters for getId and
     * fromString. The first constant declares the same ID as INTRODUCTION further down. When the
     * static block reaches INTRODUCTION, the map put returns the first constant, a duplicate-ID
     * warning is logged, and INTRODUCTION replaces it as the value for that key. From then on
     * fromString of that ID yields INTRODUCTION, while the first constant still returns the same
     * string from getId.
     */
    ACTIAN_DIRECTOR_HELP("1. Introduction", "GvJZX0T2KoU_215546"), GENERAL_PAGE_NEW_DATABASE("General Page (New Database)",
        "gNZJ04za7cY_218813"), LOCATIONS_PAGE_NEW_DATABASE("Locations Page (New Database)",
                "gNZJ04za7cY_218890"), OPTIONS_PAGE_NEW_DATABASE("Options Page (New Database)", "gNZJ04za7cY_218839"),
    /**
     * Trace for an ID that is not shared: OUTPUT_LOG_NEW_DATABASE is built with
     * "gNZJ04za7cY_218912", so getId() returns that string. The static block stores the constant
     * under that key, and fromString("gNZJ04za7cY_218912") returns this same constant instance.
     */
    OUTPUT_LOG_NEW_DATABASE("Ouput Log (New Database)", "gNZJ04za7cY_218912"), ABOUT_ADMINISTRATION(
            "About Administration", "XzgNyp8Kk8g_223748"), ABOUT_BROWSING("About Browsing", "tWLdJhB67x0_218027"),
    /**
     * Declaration order fixes ordinal() and the order of values(), and the static block registers
     * constants in that order. Moving constants around can therefore change which of two constants
     * sharing an ID is left in topicMap, and so what fromString returns for that ID.
     */
    ABOUT_CONNECTION("About Connection", "irAcmmfg7H4_217386"), ABOUT_MANAGING_SERVERS_AND_TRANSACTION_LOGS(
            "About Managing Servers and Transaction Logs", "T4ysqVcWwQQ_224660"), ABOUT_STARTING_AND_STOPPING_COMPONENTS(
                    "About Starting and Stopping Components", "MGS_dQoLif8_217823"), ABOUT_USING_QUERIES(
                            "About Using Queries", "rEahm9wK8ME_222648"), ABOUT_WORKING_WITH_TABLES(
                                    "About Working with Tables", "s2eNUCEzI_I_221566"),
    /**
     * A newly added constant is reachable through fromString only if its ID differs from every
     * other constant's ID. If it repeats an ID, the constant declared later wins in the map, and
     * the earlier one can no longer be found by ID even though its getId still works.
     */
    ACCESS_LOCAL_HELP("Access Local Help", "GvJZX0T2KoU_215733"),
    ACCESS_PAGE_GROUP("Access Page (Group)", "XzgNyp8Kk8g_224002"),
    ACCESS_PAGE_ROLE("Access Page (Role)", "XzgNyp8Kk8g_224131"),
    ACCESS_PAGE_USER("Access Page (User)", "XzgNyp8Kk8g_223873"),
    /**
     * Titles such as "11. Administering Users, Groups, Roles, and Profiles" are only constructor
     * arguments. fromString compares IDs, never titles, so passing a title or its numeric prefix
     * to fromString returns null.
     */
    ADMINISTERING_USERS_GROUPS_ROLES_AND_PROFILES("11. Administering Users, Groups, Roles, and Profiles",
            "XzgNyp8Kk8g_223704"), ALTERING_DATABASES("Altering Databases", "gNZJ04za7cY_221026"),
    /**
     * Similar titles do not share IDs here. fromString("gNZJ04za7cY_221026") resolves to
     * ALTERING_DATABASES and fromString("gNZJ04za7cY_221132") resolves to ALTER_A_DATABASE, so
     * each page-level and task-level topic maps back to itself.
     */
    ALTER_A_DATABASE("Alter a Database", "gNZJ04za7cY_221132"), ALTER_DATABASE_DIALOG("Alter Database Dialog",
            "gNZJ04za7cY_221046"), ASSIGN_PRIMARY_KEYS("Assign Primary Keys", "s2eNUCEzI_I_221940"),
    ATTRIBUTE_DIALOG("Attribute Dialog", "OuW9mAAspVg_223553"), AUTOMATIC_CONNECTION("Automatic Connection",
            "irAcmmfg7H4_217469"), BACKING_UP_AND_RESTORING_DATABASES("Backing Up and Restoring Databases",
                    "gNZJ04za7cY_219013"), BACKUP_DATABASE_DIALOG("Backup Database Dialog", "gNZJ04za7cY_219028"),
    BACK_UP_A_DATABASE("Back Up a Database", "gNZJ04za7cY_219079"), BROWSE_OBJECT_PROPERTIES(
            "Browse Object Properties", "tWLdJhB67x0_218080"), BROWSING_DATABASES_AND_OBJECTS(
                    "6. Browsing Databases and Objects", "tWLdJhB67x0_217990"),
    CANCEL_A_RUNNING_QUERY("Cancel a Running Query", "rEahm9wK8ME_222949"),
    /**
     * There are two separate lookups. The built-in Enum valueOf("CHOOSE_A_DATA_SOURCE") finds a
     * constant by its Java name and throws if the name is unknown.
     * fromString("s2eNUCEzI_I_233324") finds the same constant by its ID and returns null if the
     * ID is unknown.
     */
    CHOOSE_A_DATA_SOURCE("Choose a Data Source", "s2eNUCEzI_I_233324"), CLOSE_A_DOCUMENT("Close a Document",
            "BDN88ULexC0_216051"), CLOSE_A_QUERY("Close a Query", "rEahm9wK8ME_222810"),
    COLUMNS_NODE_CONTEXT_MENU("Columns Node Context Menu", "itLCf_f_VYY_552749"),
    COLUMN_OPERATIONS("Column Operations", "s2eNUCEzI_I_221659"),
    COMPLETE_THE_WIZARD("Complete the Wizard", "s2eNUCEzI_I_233560"),
    /**
     * Renaming a constant changes its name() and toString(), which appear in the duplicate-ID
     * warning text and in any valueOf calls. Its ID does not change, so fromString results stay
     * the same.
     */
    CONFIGURATION_DIALOG_FOLDER_NODES_CONFIGURATIONS("Configuration Dialog Folder Nodes (Configurations)",
            "itLCf_f_VYY_553708"), CONFIGURATION_DIALOG_NODES_CONFIGURATIONS("Configuration Dialog Nodes (Configurations)",
                    "itLCf_f_VYY_553697"), CONFIGURE_COLUMNS("Configure Columns", "s2eNUCEzI_I_233344"),
    CONFIGURE_FOR_AUTOMATIC_RECONNECTION_AT_STARTUP("Configure for Automatic Reconnection at Startup",
            "irAcmmfg7H4_217480"), CONFIGURE_THE_DATA_MAPPINGS("Configure the Data Mappings", "s2eNUCEzI_I_233402"),
    /**
     * Editing an ID literal changes the key under which the constant is registered. The old string
     * then returns null from fromString, unless another constant happens to use it.
     */
    CONFIGURING_SERVERS("Configuring Servers", "T4ysqVcWwQQ_224685"), CONNECTING_TO_AND_DISCONNECTING_FROM_ACTIAN_DATABASE_INSTALLATIONS(
            "4. Connecting to and Disconnecting from Actian Database Installations",
            "irAcmmfg7H4_217300"),
    CONNECTING_TO_AN_ALREADY_CONNECTED_INSTALLATION("Connecting to an Already-Connected Installation",
            "irAcmmfg7H4_217444"),
    CONNECTING_TO_AN_INGRES_OR_ACTIAN_VECTOR_INSTALLATION("Connecting to an Ingres or Actian Vector Installation",
            "irAcmmfg7H4_217425"),
    CONNECTING_TO_A_DATABASE_USING_A_SERVER_CONNECTION_DEFINITION(
            "Connecting to a Database Using a Server Connection Definition", "irAcmmfg7H4_217605"),
    CONNECTION_AT_STARTUP("Connection at Startup", "irAcmmfg7H4_217456"),
    /**
     * Lookup goes through String equals and hashCode inside the HashMap, so the match is exact. A
     * different letter case, a leading or trailing space, or a missing character yields null
     * rather than a nearby topic.
     */
    CONNECTION_DIALOG("Connection Dialog", "OuW9mAAspVg_223467"), CONNECTION_ERRORS("Connection Errors",
            "irAcmmfg7H4_217551"), CONNECTION_TAB("Connection Tab", "BDN88ULexC0_216199"),
    CONNECT_TO_AN_ACTIAN_DATABASE_INSTANCE("Connect to an Actian Database Instance",
            "irAcmmfg7H4_217564"), CONNECT_TO_INSTANCE_DIALOG("Connect to Instance Dialog", "irAcmmfg7H4_217496"),
    CONSTRAINTS("Constraints", "s2eNUCEzI_I_222095"),
    CONSTRAINTS_FOLDER_CONTEXT_MENU("Constraints Folder Context Menu", "itLCf_f_VYY_552807"),
    CONSTRAINT_NODE_CONTEXT_MENU("Constraint Node Context Menu", "itLCf_f_VYY_552825"),
    CONTEXT_MENUS("Context Menus", "itLCf_f_VYY_552361"),
    CONTEXT_MENUS_FOR_CONFIGURATIONS("Context Menus for Configurations", "itLCf_f_VYY_553683"),
    CONTEXT_MENUS_FOR_NEW_TABLE_ROWS("Context Menus for New Table Rows", "itLCf_f_VYY_553659"),
    CONTEXT_MENUS_IN_THE_INSTANCE_EXPLORER("Context Menus in the Instance Explorer",
            "itLCf_f_VYY_552405"), COPY_QUERY_RESULTS("Copy Query Results", "rEahm9wK8ME_235831"),
    COPY_SETTINGS_FROM_PROPERTIES_DIALOGS("Copy Settings from Properties Dialogs", "KhH23n5WU38_234557"),
    CREATE_AN_ATTRIBUTE_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION(
            "Create an Attribute for an Existing Server Connection Definition", "OuW9mAAspVg_223590"),
    CREATE_AN_EVENT("Create an Event", "gNZJ04za7cY_219890"), CREATE_AN_INDEX("Create an Index",
            "s2eNUCEzI_I_222269"), CREATE_A_CONSTRAINT("Create a Constraint", "s2eNUCEzI_I_222127"),
    /**
     * Enum constants are single instances, so the value fromString returns is the very object
     * declared here. Callers can compare it with == against a constant such as CREATE_A_DATABASE.
     */
    CREATE_A_DATABASE("Create a Database", "gNZJ04za7cY_218915"),
    CREATE_A_FOREIGN_KEY_RELATIONSHIP("Create a Foreign Key Relationship", "s2eNUCEzI_I_222045"),
    CREATE_A_LOCATION("Create a Location", "gNZJ04za7cY_219334"), CREATE_A_NEW_CONNECTION_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION(
            "Create a New Connection for an Existing Server Connection Definition", "OuW9mAAspVg_223504"),
    CREATE_A_NEW_GROUP("Create a New Group", "XzgNyp8Kk8g_224008"),
    CREATE_A_NEW_LOGIN_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION("Create a New Login for an Existing Server Connection Definition",
            "OuW9mAAspVg_223419"), CREATE_A_NEW_PROFILE("Create a New Profile", "XzgNyp8Kk8g_224282"),
    CREATE_A_NEW_QUERY("Create a New Query", "rEahm9wK8ME_222682"), CREATE_A_NEW_USER(
            "Create a New User", "XzgNyp8Kk8g_223886"), CREATE_A_PROCEDURE("Create a Procedure",
                    "gNZJ04za7cY_219587"), CREATE_A_ROLE("Create a Role", "XzgNyp8Kk8g_224144"),
    CREATE_A_RULE("Create a Rule", "gNZJ04za7cY_220090"), CREATE_A_SEQUENCE("Create a Sequence",
            "gNZJ04za7cY_219780"), CREATE_A_SERVER_CONNECTION_DEFINITION(
                    "Create a Server Connection Definition", "OuW9mAAspVg_223212"),
    CREATE_A_SYNONYM("Create a Synonym", "gNZJ04za7cY_219967"), CREATE_A_TABLE(
            "Create a Table", "s2eNUCEzI_I_221725"), CREATE_A_TABLE_USING_A_SELECT_STATEMENT(
                    "Create a Table Using a Select Statement", "s2eNUCEzI_I_221799"), CREATE_A_VIEW(
                            "Create a View", "gNZJ04za7cY_219459"), CREATING_AND_DELETING_DATABASES(
                                    "Creating and Deleting Databases", "gNZJ04za7cY_218763"),
    CREATING_AND_MODIFYING_ATTRIBUTES_FOR_EXISTING_SERVER_CONNECTION_DEFINITIONS(
            "Creating and Modifying Attributes for Existing Server Connection Definitions",
            "OuW9mAAspVg_223539"),
    /**
     * Every constant in this list passes a non-null string literal as its ID. getId therefore
     * never returns null for them, and topicMap never holds a null key.
     */
    CREATING_AND_MODIFYING_CONNECTION_DATA("Creating and Modifying Connection Data", "OuW9mAAspVg_223453"),
    CREATING_AND_MODIFYING_DATABASE_LOCATIONS("Creating and Modifying Database Locations",
            "gNZJ04za7cY_219245"),
    CREATING_AND_MODIFYING_LOGIN_INFORMATION_FOR_SERVER_CONNECTION_DEFINITIONS(
            "Creating and Modifying Login Information for Server Connection Definitions",
            "OuW9mAAspVg_223375"), CREATING_A_DATABASE("Creating a Database", "gNZJ04za7cY_218768"),
    CREATING_PRIMARY_KEYS_FOREIGN_KEY_CONSTRAINTS_AND_INDEXES_FOR_ACTIAN_VECTOR_TABLES(
            "Creating Primary Keys, Foreign Key Constraints, and Indexes for Actian Vector Tables",
            "s2eNUCEzI_I_221934"), CREATING_SERVER_CONNECTION_DEFINITIONS(
                    "Creating Server Connection Definitions", "OuW9mAAspVg_223148"), CREATING_TABLES(
                            "Creating Tables", "s2eNUCEzI_I_221575"), CREATING_USERS_GROUPS_ROLES_AND_PROFILES(
                                    "Creating Users, Groups, Roles, and Profiles", "XzgNyp8Kk8g_223753"),
    DATABASES_FOLDER_CONTEXT_MENU("Databases Folder Context Menu", "itLCf_f_VYY_552485"),
    DATABASES_FOLDER_DATABASE_NODE("Databases Folder, Database Node", "tWLdJhB67x0_218169"),
    DATABASE_EVENT_DIALOG("Database Event Dialog", "gNZJ04za7cY_219877"),
    DATABASE_NODE_CONTEXT_MENU("Database Node Context Menu", "itLCf_f_VYY_552498"),
    DATABASE_OPERATIONS("Database Operations", "gNZJ04za7cY_218702"),
    DATABASE_PROPERTIES_DIALOG("Database Properties Dialog", "gNZJ04za7cY_221294"),
    /**
     * The static block runs once, when the HelpTopic class is first initialized. That happens on
     * the first access to any constant or to fromString. Any duplicate-ID warnings appear at that
     * moment, not when the source is compiled.
     */
    DATABASE_TAB("Database Tab", "BDN88ULexC0_216244"), DBMS_TRACE_MESSAGE_DISPLAY("DBMS Trace Message Display",
            "rEahm9wK8ME_236044"), DBMS_TRACE_OPTIONS_DIALOG("DBMS Trace Options Dialog", "irAcmmfg7H4_217716"),
    DEFAULT_CONNECTION("Default Connection", "irAcmmfg7H4_217451"),
    DELETE_AN_ATTRIBUTE_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION(
            "Delete an Attribute for an Existing Server Connection Definition", "OuW9mAAspVg_223686"),
    DELETE_AN_EVENT("Delete an Event", "gNZJ04za7cY_219915"), DELETE_AN_INDEX(
            "Delete an Index", "s2eNUCEzI_I_222316"), DELETE_A_CONNECTION_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION(
                    "Delete a Connection for an Existing Server Connection Definition",
                    "OuW9mAAspVg_223676"), DELETE_A_CONSTRAINT("Delete a Constraint",
                            "s2eNUCEzI_I_222150"), DELETE_A_DATABASE("Delete a Database",
                                    "gNZJ04za7cY_218988"), DELETE_A_FOREIGN_KEY_RELATIONSHIP(
                                            "Delete a Foreign Key Relationship", "s2eNUCEzI_I_222081"),
    DELETE_A_LOCATION("Delete a Location", "gNZJ04za7cY_219376"), DELETE_A_LOGIN_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION(
            "Delete a Login for an Existing Server Connection Definition", "OuW9mAAspVg_223666"),
    DELETE_A_PROCEDURE("Delete a Procedure", "gNZJ04za7cY_219649"), DELETE_A_RULE(
            "Delete a Rule", "gNZJ04za7cY_220126"), DELETE_A_SEQUENCE("Delete a Sequence",
                    "gNZJ04za7cY_219837"), DELETE_A_SERVER_CONNECTION_DEFINITION(
                            "Delete a Server Connection Definition", "OuW9mAAspVg_223655"),
    DELETE_A_SYNONYM("Delete a Synonym", "gNZJ04za7cY_219993"), DELETE_A_TABLE(
            "Delete a Table", "s2eNUCEzI_I_221907"), DELETE_A_USER_GROUP_ROLE_OR_PROFILE(
                    "Delete a User, Group, Role, or Profile", "XzgNyp8Kk8g_224583"), DELETE_A_VIEW(
                            "Delete a View", "gNZJ04za7cY_219499"), DELETE_DATABASE_DIALOG(
                                    "Delete Database Dialog", "gNZJ04za7cY_218976"), DELETING_A_DATABASE(
                                            "Deleting a Database", "gNZJ04za7cY_218958"),
    DELETING_SERVER_CONNECTION_DEFINITIONS("Deleting Server Connection Definitions", "OuW9mAAspVg_223625"),
    DELETING_TABLES("Deleting Tables", "s2eNUCEzI_I_221887"),
    DELETING_USERS_GROUPS_ROLES_OR_PROFILES("Deleting Users, Groups, Roles, or Profiles",
            "XzgNyp8Kk8g_224565"),
    DERIVED_PARAMETERS_CONFIGURATIONS("Derived Parameters (Configurations)", "itLCf_f_VYY_553688"),
    DIALOG_TOOLBAR("Dialog Toolbar", "BDN88ULexC0_216812"), DIRECTOR_CONSOLE_WINDOW(
            "Director Console Window", "3WMrvcRL2Jw_215847"), DISCONNECTING_FROM_AN_ACTIAN_DATABASE_INSTALLATION(
                    "Disconnecting from an Actian Database Installation", "irAcmmfg7H4_217611"),
    DISCONNECT_FROM_AN_ACTIAN_DATABASE_INSTALLATION("Disconnect from an Actian Database Installation",
            "irAcmmfg7H4_217635"), DISPLAYING_STATISTICS_AND_INFORMATION(
                    "Displaying Statistics and Information", "gNZJ04za7cY_220424"),
    DISPLAY_AND_SEARCH_LOG_FILES("Display and Search Log Files", "irAcmmfg7H4_217767"),
    DISPLAY_DATABASE_INFORMATION("Display Database Information", "gNZJ04za7cY_220681"),
    DISPLAY_DATABASE_INFORMATION_DIALOG("Display Database Information Dialog", "gNZJ04za7cY_220639"),
    DISPLAY_FORMATTING_PAGE_DISPLAY_STATISTICS_DIALOG("Display Formatting Page (Display Statistics Dialog)",
            "gNZJ04za7cY_220508"),
    DISPLAY_FORMATTING_PAGE_GENERATE_STATISTICS_DIALOG("Display Formatting Page (Generate Statistics Dialog)",
            "gNZJ04za7cY_220280"), DISPLAY_LOG_FILES("Display Log Files", "gNZJ04za7cY_239404"),
    DISPLAY_STATISTICS("Display Statistics", "gNZJ04za7cY_220570"),
    DISPLAY_STATISTICS_DIALOG("Display Statistics Dialog", "gNZJ04za7cY_220429"),
    DISPLAY_VIEW_PROPERTIES("Display View Properties", "gNZJ04za7cY_219517"),
    DOCUMENTATION("Documentation", "GvJZX0T2KoU_215693"),
    DOCUMENT_TYPES("Document Types", "BDN88ULexC0_216022"),
    ENVIRONMENT_OPTIONS_OPTIONS_DIALOG("Environment Options (Options Dialog)", "BDN88ULexC0_216924"),
    ENVIRONMENT_PAGE_OPTIONS("Environment Page Options", "irAcmmfg7H4_235410"),
    /**
     * Only a complete ID string is a key. fromString("gNZJ04za7cY_219872") returns EVENTS, but the
     * part before the last underscore on its own is not stored and gives null.
     */
    EVENTS("Events", "gNZJ04za7cY_219872"), EVENTS_FOLDER_CONTEXT_MENU(
            "Events Folder Context Menu", "itLCf_f_VYY_553105"), EVENTS_FOLDER_DATABASE_EVENT_NODE(
                    "Events Folder, Database Event Node", "tWLdJhB67x0_218365"),
    EVENT_NODE_CONTEXT_MENU("Event Node Context Menu", "itLCf_f_VYY_553118"), EXECUTE_A_QUERY(
            "Execute a Query", "rEahm9wK8ME_222905"), EXTENDING_DATABASES("Extending Databases",
                    "gNZJ04za7cY_221160"), EXTEND_A_DATABASE("Extend a Database", "gNZJ04za7cY_221252"),
    EXTEND_DATABASE_DIALOG("Extend Database Dialog", "gNZJ04za7cY_221182"),
    FAILED_IMPORT_RECORDS("Failed Import Records", "s2eNUCEzI_I_233651"),
    FILE_CHOOSER_DIALOG("File Chooser Dialog", "rEahm9wK8ME_222778"),
    FIND_OR_REPLACE_TEXT_IN_A_QUERY("Find or Replace Text in a Query", "rEahm9wK8ME_235608"),
    FOREIGN_KEYS_INDEXES_AND_CONSTRAINTS("Foreign Keys, Indexes, and Constraints",
            "s2eNUCEzI_I_221918"),
    FOREIGN_KEY_RELATIONSHIPS("Foreign Key Relationships", "s2eNUCEzI_I_221974"),
    FORMAT_OF_INSTALLATION_NAMES("Format of Installation Names", "irAcmmfg7H4_217412"),
    GENERAL_PAGE_DISPLAY_STATISTICS_DIALOG("General Page (Display Statistics Dialog)",
            "gNZJ04za7cY_220461"), GENERAL_PAGE_GENERATE_STATISTICS_DIALOG(
                    "General Page (Generate Statistics Dialog)", "gNZJ04za7cY_220203"),
    GENERAL_PAGE_GROUP("General Page (Group)", "XzgNyp8Kk8g_223991"),
    GENERAL_PAGE_OPTIONS("General Page Options", "irAcmmfg7H4_235295"),
    GENERAL_PAGE_PROFILE("General Page (Profile)", "XzgNyp8Kk8g_224239"),
    GENERAL_PAGE_ROLE("General Page (Role)", "XzgNyp8Kk8g_224088"),
    GENERAL_PAGE_USER("General Page (User)", "XzgNyp8Kk8g_223802"),
    GENERATE_STATISTICS("Generate Statistics", "gNZJ04za7cY_220353"),
    GENERATE_STATISTICS_DIALOG("Generate Statistics Dialog", "gNZJ04za7cY_220174"),
    GENERATING_STATISTICS("Generating Statistics", "gNZJ04za7cY_220154"),
    GENERIC_FOLDERS_CONTEXT_MENU("Generic Folders Context Menu", "itLCf_f_VYY_552984"),
    GETTING_HELP_FOR_DIRECTOR_CONSOLE_AND_ACTIAN_DIRECTOR("Getting Help for Director Console and Actian Director",
            "3WMrvcRL2Jw_215864"), GETTING_STARTED_WITH_DIRECTOR("3. Getting Started with Director",
                    "BDN88ULexC0_215885"), GRANTEES("Grantees", "KhH23n5WU38_224847"),
    GRANTEES_PAGE_ROLE("Grantees Page (Role)", "XzgNyp8Kk8g_224123"),
    GRANT_OR_REVOKE_ROLES_FOR_MULTIPLE_USERS("Grant or Revoke Roles for Multiple Users",
            "XzgNyp8Kk8g_224498"), GROUPS_FOLDER_CONTEXT_MENU("Groups Folder Context Menu", "itLCf_f_VYY_553238"),
    GROUP_DIALOG("Group Dialog", "XzgNyp8Kk8g_223962"), GROUP_NODE("Group Node", "tWLdJhB67x0_218443"),
    GROUP_NODE_CONTEXT_MENU("Group Node Context Menu", "itLCf_f_VYY_553251"),
    HELP_TAB("Help Tab", "BDN88ULexC0_216750"), HIDE_OR_SHOW_THE_INSTANCE_EXPLORER("Hide or Show the Instance Explorer",
            "BDN88ULexC0_215977"), HOME_TAB("Home Tab", "BDN88ULexC0_216112"),
    HOW_THE_IMPORT_WIZARD_HANDLES_NEWLY_CREATED_TABLES("How the Import Wizard Handles Newly Created Tables",
            "s2eNUCEzI_I_233640"), HOW_YOU_CAN_USE_SERVER_CONNECTION_DEFINITIONS(
                    "How You Can Use Server Connection Definitions", "OuW9mAAspVg_223139"),
    IF_YOU_ARE_UNABLE_TO_LOG_IN_TO_DIRECTOR_CONSOLE("If You Are Unable to Log in to Director Console",
            "3WMrvcRL2Jw_215828"),
    IMPORT_DATA_INTO_AN_ACTIAN_VECTOR_TABLE_WITH_THE_IMPORT_WIZARD("Import Data into an Actian Vector Table with the Import Wizard",
            "s2eNUCEzI_I_233261"), INDEXES("Indexes", "s2eNUCEzI_I_222164"),
    INDEXES_FOLDER_CONTEXT_MENU("Indexes Folder Context Menu", "itLCf_f_VYY_552851"),
    INDEX_DIALOG("Index Dialog", "s2eNUCEzI_I_222181"), INDEX_NODE_CONTEXT_MENU("Index Node Context Menu",
            "itLCf_f_VYY_552864"),
    INPUT_OUTPUT_FILES_GENERATE_STATISTICS_DIALOG("Input/Output Files (Generate Statistics Dialog)",
            "gNZJ04za7cY_220332"), INSTALLATION("Installation", "GvJZX0T2KoU_215624"),
    INSTALLATION_NODE("Installation Node", "tWLdJhB67x0_218098"),
    INSTALLATION_NODE_CONTEXT_MENU("Installation Node Context Menu", "itLCf_f_VYY_552408"),
    INSTANCE_CODE("Instance Code", "irAcmmfg7H4_217400"), INSTANCE_EXPLORER("Instance Explorer",
            "BDN88ULexC0_215943"), INSTANCE_EXPLORER_STRUCTURE("Instance Explorer Structure",
                    "tWLdJhB67x0_218037"), INSTANCE_EXPLORER_TOOLBAR("Instance Explorer Toolbar",
                            "BDN88ULexC0_216784"), INSTANCE_PROPERTIES_DIALOG("Instance Properties Dialog",
                                    "irAcmmfg7H4_235215"), INTENDED_AUDIENCE("Intended Audience", "GvJZX0T2KoU_215677"),
    INTERFACE_DESIGN("Interface Design", "BDN88ULexC0_215915"),
    INTERNET_CONNECTIVITY("Internet Connectivity", "GvJZX0T2KoU_215683"),
    INTRODUCING_ACTIAN_DIRECTOR("Introducing Actian Director", "GvJZX0T2KoU_215605"),
    /**
     * INTRODUCTION shares its ID with the first constant and is declared after it, so it is the
     * value that topicMap keeps. If it were moved above the first constant, fromString for that ID
     * would return the first constant instead.
     */
    INTRODUCTION("1. Introduction", "GvJZX0T2KoU_215546"),
    KEYS_FOLDER_CONTEXT_MENU("Keys Folder Context Menu", "itLCf_f_VYY_552763"),
    KEY_NODE_CONTEXT_MENU("Key Node Context Menu", "itLCf_f_VYY_552781"),
    LOADING_DATA_INTO_ACTIAN_VECTOR("Loading Data into Actian Vector", "s2eNUCEzI_I_222433"),
    LOAD_DATA_INTO_AN_ACTIAN_VECTOR_TABLE("Load Data into an Actian Vector Table",
            "s2eNUCEzI_I_222525"), LOAD_DATA_INTO_AN_ACTIAN_VECTOR_TABLE_DIALOG(
                    "Load Data into an Actian Vector Table Dialog", "s2eNUCEzI_I_222438"),
    LOCATIONS_FOLDER_CONTEXT_MENU("Locations Folder Context Menu", "itLCf_f_VYY_553577"),
    LOCATIONS_FOLDER_LOCATION_NODE("Locations Folder, Location Node", "tWLdJhB67x0_218550"),
    LOCATION_DIALOG("Location Dialog", "gNZJ04za7cY_219307"), LOCATION_NODE_CONTEXT_MENU(
            "Location Node Context Menu", "itLCf_f_VYY_553591"), LOGIN_DIALOG("Login Dialog",
                    "OuW9mAAspVg_223389"), LOG_IN_TO_DIRECTOR_CONSOLE("Log In to Director Console",
                            "3WMrvcRL2Jw_215807"), LOG_OUT_OF_DIRECTOR_CONSOLE("Log Out of Director Console",
                                    "3WMrvcRL2Jw_215837"), MAIN_MENU_RIBBON_TABS("Main Menu Ribbon Tabs",
                                            "BDN88ULexC0_216082"),
    MANAGEMENT_FOLDER("Management Folder", "tWLdJhB67x0_218559"),
    MANAGING_PERMISSIONS_AND_VIEWING_PROPERTIES("13. Managing Permissions and Viewing Properties",
            "KhH23n5WU38_224747"),
    MANAGING_SERVERS_AND_TRANSACTION_LOGS("12. Managing Servers and Transaction Logs",
            "T4ysqVcWwQQ_224630"),
    MANAGING_SERVER_CONNECTION_DEFINITIONS("10. Managing Server Connection Definitions",
            "OuW9mAAspVg_223060"), MENUS_AND_TOOLBARS("14. Menus and Toolbars", "itLCf_f_VYY_552336"),
    MODIFYING_SERVER_CONNECTION_DEFINITIONS("Modifying Server Connection Definitions",
            "OuW9mAAspVg_223313"), MODIFYING_SYSTEM_TABLES_AND_USER_TABLES(
                    "Modifying System Tables and User Tables", "gNZJ04za7cY_220700"),
    MODIFYING_SYSTEM_TABLES_CATALOGS("Modifying System Tables (Catalogs)", "gNZJ04za7cY_220706"),
    MODIFYING_USERS_GROUPS_ROLES_OR_PROFILES("Modifying Users, Groups, Roles, or Profiles",
            "XzgNyp8Kk8g_224331"), MODIFYING_USER_TABLES_CATALOGS_AND_SECONDARY_INDEXES(
                    "Modifying User Tables (Catalogs and Secondary Indexes)", "gNZJ04za7cY_220783"),
    MODIFY_AN_ATTRIBUTE_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION(
            "Modify an Attribute for an Existing Server Connection Definition", "OuW9mAAspVg_223608"),
    MODIFY_A_CONNECTION_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION(
            "Modify a Connection for an Existing Server Connection Definition", "OuW9mAAspVg_223521"),
    MODIFY_A_GROUP("Modify a Group", "XzgNyp8Kk8g_224401"), MODIFY_A_LOCATION("Modify a Location",
            "gNZJ04za7cY_219358"), MODIFY_A_LOGIN_FOR_AN_EXISTING_SERVER_CONNECTION_DEFINITION(
                    "Modify a Login for an Existing Server Connection Definition", "OuW9mAAspVg_223436"),
    MODIFY_A_PROCEDURE("Modify a Procedure", "gNZJ04za7cY_219624"),
    MODIFY_A_PROFILE("Modify a Profile", "XzgNyp8Kk8g_224524"), MODIFY_A_ROLE("Modify a Role",
            "XzgNyp8Kk8g_224432"), MODIFY_A_SEQUENCE("Modify a Sequence", "gNZJ04za7cY_219810"),
    MODIFY_A_SIMPLE_SERVER_CONNECTION_DEFINITION("Modify a Simple Server Connection Definition",
            "OuW9mAAspVg_223349"), MODIFY_A_USER("Modify a User", "XzgNyp8Kk8g_224338"),
    MODIFY_PERMISSIONS("Modify Permissions", "KhH23n5WU38_225022"),
    MODIFY_SERVER_CONNECTION_DEFINITION_DIALOG("Modify Server Connection Definition Dialog",
            "OuW9mAAspVg_223336"), MODIFY_SYSTEM_TABLES("Modify System Tables", "gNZJ04za7cY_220753"),
    MODIFY_SYSTEM_TABLES_DIALOG("Modify System Tables Dialog", "gNZJ04za7cY_220716"),
    MODIFY_USER_TABLES("Modify User Tables", "gNZJ04za7cY_220851"),
    MODIFY_USER_TABLES_DIALOG("Modify User Tables Dialog", "gNZJ04za7cY_220793"),
    MONITOR_IMPORT_EXECUTION("Monitor Import Execution", "s2eNUCEzI_I_233604"),
    MOVE_AN_INSTANCE_UP_OR_DOWN_IN_THE_INSTANCE_EXPLORER("Move an Instance Up or Down in the Instance Explorer",
            "irAcmmfg7H4_217682"), MULTIPLE_DOCUMENT_INTERFACE("Multiple Document Interface",
                    "BDN88ULexC0_216005"), NEW_CONSTRAINT_DIALOG("New Constraint Dialog",
                            "s2eNUCEzI_I_222106"), NEW_DATABASE_DIALOG("New Database Dialog",
                                    "gNZJ04za7cY_218789"), NEW_FOREIGN_KEY_DIALOG("New Foreign Key Dialog",
                                            "s2eNUCEzI_I_221989"), NEW_RULE_DIALOG("New Rule Dialog",
                                                    "gNZJ04za7cY_220040"), NEW_SERVER_CONNECTION_DEFINITION_DIALOG(
                                                            "New Server Connection Definition Dialog", "OuW9mAAspVg_223163"),
    NEW_TABLE_FROM_SELECT_DIALOG("New Table from Select Dialog", "s2eNUCEzI_I_221837"),
    NEW_TABLE_INTERFACE("New Table Interface", "s2eNUCEzI_I_221601"),
    NEW_VIEW_DIALOG("New View Dialog", "gNZJ04za7cY_219401"),
    NON_BROWSABLE_OBJECTS("Non-browsable Objects", "tWLdJhB67x0_218093"),
    OBJECT_NAMING_RULES("Object Naming Rules", "gNZJ04za7cY_218753"),
    OBJECT_OWNERSHIP_AND_GRANTING_OBJECT_PERMISSIONS("Object Ownership and Granting Object Permissions",
            "KhH23n5WU38_224840"), OBJECT_PERMISSIONS("Object Permissions", "KhH23n5WU38_224805"),
    OBJECT_TYPES_WITH_PERMISSIONS("Object Types with Permissions", "KhH23n5WU38_224816"),
    OPEN_AN_EXISTING_QUERY("Open an Existing Query", "rEahm9wK8ME_222746"),
    OPTIONS_DIALOG("Options Dialog", "BDN88ULexC0_216909"),
    OPTIONS_PAGE_DISPLAY_STATISTICS_DIALOG("Options Page (Display Statistics Dialog)",
            "gNZJ04za7cY_220489"), OPTIONS_PAGE_GENERATE_STATISTICS_DIALOG(
                    "Options Page (Generate Statistics Dialog)", "gNZJ04za7cY_220243"),
    OPTIONS_PAGE_PROFILE("Options Page (Profile)", "XzgNyp8Kk8g_224273"),
    OPTIONS_PAGE_ROLE("Options Page (Role)", "XzgNyp8Kk8g_224135"),
    OPTIONS_PAGE_USER("Options Page (User)", "XzgNyp8Kk8g_223877"),
    OUTPUT_FILE_PAGE_DISPLAY_STATISTICS_DIALOG("Output File Page (Display Statistics Dialog)",
            "gNZJ04za7cY_220560"), OUTPUT_LOG_GENERATE_STATISTICS_DIALOG(
                    "Output Log (Generate Statistics Dialog)", "gNZJ04za7cY_220348"),
    OUTPUT_LOG_PAGE_DISPLAY_STATISTICS_DIALOG("Output Log Page (Display Statistics Dialog)",
            "gNZJ04za7cY_220565"), OUTPUT_LOG_PAGE_OPTIONS("Output Log Page Options", "irAcmmfg7H4_217745"),
    PARTITION_SPECIFICATION_DIALOG("Partition Specification Dialog", "s2eNUCEzI_I_237265"),
    PARTITION_THE_TABLE("Partition the Table", "s2eNUCEzI_I_236478"),
    PATH_NOTATION_IN_THIS_GUIDE("Path Notation in This Guide", "GvJZX0T2KoU_215745"),
    PERMISSIONS_DIALOG("Permissions Dialog", "KhH23n5WU38_224879"),
    PRIVILEGES_PAGE_PROFILE("Privileges Page (Profile)", "XzgNyp8Kk8g_224253"),
    PRIVILEGES_PAGE_ROLE("Privileges Page (Role)", "XzgNyp8Kk8g_224103"),
    PRIVILEGES_PAGE_USER("Privileges Page (User)", "XzgNyp8Kk8g_223841"),
    PROCEDURES("Procedures", "gNZJ04za7cY_219548"), PROCEDURES_FOLDER_PROCEDURE_NODE(
            "Procedures Folder, Procedure Node", "tWLdJhB67x0_218338"),
    PROCEDURE_DIALOG("Procedure Dialog", "gNZJ04za7cY_219554"),
    PROCEDURE_FOLDER_CONTEXT_MENU("Procedure Folder Context Menu", "itLCf_f_VYY_552997"),
    PROCEDURE_NODE_CONTEXT_MENU("Procedure Node Context Menu", "itLCf_f_VYY_553010"),
    PROFILES_FOLDER_CONTEXT_MENU("Profiles Folder Context Menu", "itLCf_f_VYY_553343"),
    PROFILE_DIALOG("Profile Dialog", "XzgNyp8Kk8g_224211"), PROFILE_NODE("Profile Node", "tWLdJhB67x0_218469"),
    PROFILE_NODE_CONTEXT_MENU("Profile Node Context Menu", "itLCf_f_VYY_553356"),
    QUERY_DOCUMENT_TOOLBAR("Query Document Toolbar", "BDN88ULexC0_216829"),
    QUERY_EXECUTION_OPTIONS_OPTIONS_DIALOG("Query Execution Options (Options Dialog)",
            "BDN88ULexC0_216983"),
    QUERY_OPTIONS_DIALOG("Query Options Dialog", "rEahm9wK8ME_222709"),
    QUERY_RESULTS_OPTIONS_OPTIONS_DIALOG("Query Results Options (Options Dialog)", "BDN88ULexC0_217017"),
    QUERY_STATUS_BAR_FIELDS("Query Status Bar Fields", "rEahm9wK8ME_222727"),
    QUERY_TAB("Query Tab", "BDN88ULexC0_216647"), RECORDING_QUERIES("Recording Queries",
            "rEahm9wK8ME_222964"), REMOVE_AN_ACTIAN_DATABASE_INSTALLATION(
                    "Remove an Actian Database Installation", "irAcmmfg7H4_217668"),
    REMOVING_AN_ACTIAN_DATABASE_INSTALLATION("Removing an Actian Database Installation", "irAcmmfg7H4_217651"),
    RESTORE_A_DATABASE("Restore a Database", "gNZJ04za7cY_219208"), RESTORE_DATABASE_DIALOG(
            "Restore Database Dialog", "gNZJ04za7cY_219118"), ROLES_FOLDER_CONTEXT_MENU(
                    "Roles Folder Context Menu", "itLCf_f_VYY_553285"), ROLES_PAGE_USER("Roles Page (User)",
                            "XzgNyp8Kk8g_223865"), ROLE_DIALOG("Role Dialog", "XzgNyp8Kk8g_224047"),
    ROLE_NODE("Role Node", "tWLdJhB67x0_218456"), ROLE_NODE_CONTEXT_MENU("Role Node Context Menu",
            "itLCf_f_VYY_553303"), RULES_FOLDER_CONTEXT_MENU("Rules Folder Context Menu",
                    "itLCf_f_VYY_552890"), RULES_NODE_CONTEXT_MENU("Rules Node Context Menu",
                            "itLCf_f_VYY_552906"), RUNNING_A_SCRIPT_FROM_A_CONTROL_FILE(
                                    "Running a Script from a Control File", "OuW9mAAspVg_223282"),
    RUN_A_SCRIPT("Run a Script", "OuW9mAAspVg_223292"), SAVE_AN_UNSAVED_DOCUMENT(
            "Save an Unsaved Document", "BDN88ULexC0_216064"), SAVE_A_QUERY("Save a Query",
                    "rEahm9wK8ME_222791"), SAVE_A_TABLE("Save a Table", "s2eNUCEzI_I_221783"),
    SAVE_QUERY_RESULTS("Save Query Results", "rEahm9wK8ME_235921"),
    SECURITY_FOLDER_AT_DATABASE_LEVEL("Security Folder at Database Level", "tWLdJhB67x0_218385"),
    SECURITY_FOLDER_AT_INSTALLATION_LEVEL("Security Folder at Installation Level",
            "tWLdJhB67x0_218408"), SELECT_A_DOCUMENT("Select a Document", "BDN88ULexC0_216042"),
    SELECT_LOCATIONS_DIALOG("Select Locations Dialog", "s2eNUCEzI_I_237235"),
    SEQUENCES("Sequences", "gNZJ04za7cY_219687"), SEQUENCES_FOLDER_CONTEXT_MENU(
            "Sequences Folder Context Menu", "itLCf_f_VYY_553051"), SEQUENCES_FOLDER_SEQUENCE_NODE(
                    "Sequences Folder, Sequence Node", "tWLdJhB67x0_218354"),
    SEQUENCES_NODE_CONTEXT_MENU("Sequences Node Context Menu", "itLCf_f_VYY_553064"),
    SEQUENCE_DIALOG("Sequence Dialog", "gNZJ04za7cY_219692"),
    SERVERS_FOLDER_CONTEXT_MENU("Servers Folder Context Menu", "itLCf_f_VYY_553627"),
    SERVER_CONNECTION_DEFINITIONS_FOLDER("Server Connection Definitions Folder",
            "tWLdJhB67x0_218485"), SERVER_CONNECTION_DEFINITIONS_FOLDER_CONTEXT_MENU(
                    "Server Connection Definitions Folder Context Menu", "itLCf_f_VYY_553393"),
    SERVER_CONNECTION_DEFINITION_ATTRIBUTES_CONTEXT_MENU("Server Connection Definition Attributes Context Menu",
            "itLCf_f_VYY_553536"),
    SERVER_CONNECTION_DEFINITION_CONNECTION_DATA_CONTEXT_MENU(
            "Server Connection Definition Connection Data Context Menu", "itLCf_f_VYY_553501"),
    SERVER_CONNECTION_DEFINITION_LOGIN_CONTEXT_MENU("Server Connection Definition Login Context Menu",
            "itLCf_f_VYY_553460"), SERVER_CONNECTION_DEFINITION_NODE_CONTEXT_MENU(
                    "Server Connection Definition Node Context Menu", "itLCf_f_VYY_553418"),
    SERVER_CONNECTION_DEFINITION_VNODE("Server Connection Definition (vnode)",
            "tWLdJhB67x0_218492"), SETTING_DBMS_TRACE_OPTIONS_FOR_AN_INSTALLATION(
                    "Setting DBMS Trace Options for an Installation", "irAcmmfg7H4_217702"),
    SETTING_DBMS_TRACE_OPTIONS_FOR_DATABASES("Setting DBMS Trace Options for Databases",
            "gNZJ04za7cY_221508"), SETTING_OPTIONS_FOR_DIRECTOR("Setting Options for Director",
                    "BDN88ULexC0_216864"), SET_AN_INSTALLATION_PASSWORD(
                            "Set an Installation Password", "irAcmmfg7H4_217691"),
    SET_A_SERVER_STARTUP_COUNT("Set a Server Startup Count", "T4ysqVcWwQQ_224725"),
    SET_CONNECTION_AND_STARTUP_OPTIONS("Set Connection and Startup Options", "BDN88ULexC0_217208"),
    SET_DBMS_TRACE_OPTIONS("Set DBMS Trace Options", "irAcmmfg7H4_217750"), SET_PERMISSIONS_FOR_OBJECTS(
            "Set Permissions for Objects", "KhH23n5WU38_224966"),
    SET_THE_FIRST_N_ROWS_TO_SELECT_IN_THE_INSTANCE_EXPLORER("Set the First <n> Rows to Select in the Instance Explorer",
            "BDN88ULexC0_217088"), SET_THE_MAXIMUM_NUMBER_OF_ROWS_TO_RETURN_WHEN_EXECUTING_A_QUERY(
                    "Set the Maximum Number of Rows to Return When Executing a Query",
                    "BDN88ULexC0_217229"), SET_THE_SIZE_OF_SUPPORT_LOG_FILES(
                            "Set the Size of Support Log Files", "BDN88ULexC0_217102"),
    SET_THE_USER_INTERFACE_LANGUAGE("Set the User Interface Language", "BDN88ULexC0_217195"),
    SET_WHETHER_TO_PROMPT_BEFORE_DISCONNECTING_THE_INSTANCE_EXPLORER(
            "Set Whether to Prompt Before Disconnecting the Instance Explorer", "BDN88ULexC0_217065"),
    SET_WHETHER_TO_SHOW_ADVANCED_CONNECT_OPTIONS("Set Whether to Show Advanced Connect Options",
            "BDN88ULexC0_217078"),
    SPECIFY_DEFAULT_OUTPUT_FORMAT_AND_LOCATION_FOR_QUERY_RESULTS("Specify Default Output Format and Location for Query Results",
            "BDN88ULexC0_217258"), SPECIFY_FONTS_USED_IN_QUERIES_AND_RESULTS(
                    "Specify Fonts Used in Queries and Results", "BDN88ULexC0_217122"),
    SPECIFY_LOCATIONS("Specify Locations", "s2eNUCEzI_I_237436"), SPECIFY_OUTPUT_FORMAT_FOR_QUERY_RESULTS(
            "Specify Output Format for Query Results", "rEahm9wK8ME_222855"),
    SPECIFY_RUNTIME_SET_OPTIONS("Specify Runtime SET Options", "BDN88ULexC0_217244"),
    SPECIFY_THE_DATA_DESTINATION("Specify the Data Destination", "s2eNUCEzI_I_233371"),
    STARTING_AND_STOPPING_ACTIAN_DATABASE_INSTANCES_AND_COMPONENTS("5. Starting and Stopping Actian Database Instances and Components",
            "MGS_dQoLif8_217793"), STARTUP_ERRORS("Startup Errors", "MGS_dQoLif8_217874"),
    START_AND_STOP_COMPONENTS_USING_THE_CONTEXT_MENU("Start and Stop Components Using the Context Menu",
            "itLCf_f_VYY_552369"), START_AND_STOP_SERVERS("Start and Stop Servers", "T4ysqVcWwQQ_224698"),
    START_AN_INSTANCE("Start an Instance", "MGS_dQoLif8_217892"), START_A_LOCAL_MANAGEMENT_SERVER_WINDOWS_ONLY(
            "Start a Local Management Server (Windows Only)", "irAcmmfg7H4_217556"), START_A_STOPPED_SERVER(
                    "Start a Stopped Server", "MGS_dQoLif8_217910"),
    START_CONFIRMATION_AND_PROGRESS_DIALOG("Start Confirmation and Progress Dialog", "MGS_dQoLif8_217879"),
    START_OPERATIONS("Start Operations", "MGS_dQoLif8_217837"),
    START_OR_STOP_RECORDING_QUERIES("Start or Stop Recording Queries", "rEahm9wK8ME_223012"),
    START_RECORDING_QUERIES_DIALOG("Start Recording Queries Dialog", "rEahm9wK8ME_222985"),
    START_THE_IMPORT_WIZARD("Start the Import Wizard", "s2eNUCEzI_I_233307"),
    STATE_INDICATORS("State Indicators", "MGS_dQoLif8_217851"), STOPPING_ERRORS("Stopping Errors",
            "MGS_dQoLif8_217926"), STOP_AN_INSTANCE("Stop an Instance", "MGS_dQoLif8_217958"),
    STOP_A_RUNNING_SERVER("Stop a Running Server", "MGS_dQoLif8_217978"),
    STOP_CONFIRMATION_AND_PROGRESS_DIALOG("Stop Confirmation and Progress Dialog", "MGS_dQoLif8_217931"),
    STOP_OPERATIONS("Stop Operations", "MGS_dQoLif8_217920"), SYNONYMS("Synonyms", "gNZJ04za7cY_219949"),
    SYNONYMS_FOLDER_CONTEXT_MENU("Synonyms Folder Context Menu", "itLCf_f_VYY_553151"),
    SYNONYMS_FOLDER_SYNONYM_NODE("Synonyms Folder, Synonym Node", "tWLdJhB67x0_218375"),
    SYNONYM_DIALOG("Synonym Dialog", "gNZJ04za7cY_219954"),
    SYNONYM_NODE_CONTEXT_FOLDER("Synonym Node Context Folder", "itLCf_f_VYY_553164"),
    SYNTAX_COLORING("Syntax Coloring", "BDN88ULexC0_217141"),
    SYSTEM_TABLE_NODE_CONTEXT_MENU("System Table Node Context Menu", "itLCf_f_VYY_552727"),
    TABLES_FOLDER_CONTEXT_MENU("Tables Folder Context Menu", "itLCf_f_VYY_552652"),
    TABLES_FOLDER_TABLE_NODE("Tables Folder, Table Node", "tWLdJhB67x0_218220"),
    TABLE_NODE_CONTEXT_MENU("Table Node Context Menu", "itLCf_f_VYY_552673"),
    TABLE_PROPERTIES("Table Properties", "s2eNUCEzI_I_221623"), TABLE_PROPERTIES_DIALOG(
            "Table Properties Dialog", "s2eNUCEzI_I_222342"), TESTING_A_SERVER_CONNECTION_DEFINITION(
                    "Testing a Server Connection Definition", "OuW9mAAspVg_223243"),
    TEST_A_SERVER_CONNECTION_DEFINITION("Test a Server Connection Definition", "OuW9mAAspVg_223269"),
    TOOLBARS("Toolbars", "BDN88ULexC0_216768"), USERS_FOLDER_CONTEXT_MENU("Users Folder Context Menu",
            "itLCf_f_VYY_553191"), USER_DIALOG("User Dialog", "XzgNyp8Kk8g_223772"),
    USER_NODE_AT_INSTALLATION_LEVEL("User Node at Installation Level", "tWLdJhB67x0_218431"),
    USER_NODE_CONTEXT_MENU("User Node Context Menu", "itLCf_f_VYY_553204"),
    USING_DIRECTOR_CONSOLE("2. Using Director Console", "3WMrvcRL2Jw_215770"),
    USING_QUERIES("9. Using Queries", "rEahm9wK8ME_222541"), USING_RULES("Using Rules", "gNZJ04za7cY_220029"),
    VERIFYING_DATABASES("Verifying Databases", "gNZJ04za7cY_220880"),
    VERIFY_A_DATABASE("Verify a Database", "gNZJ04za7cY_220999"),
    VERIFY_DATABASE_DIALOG("Verify Database Dialog", "gNZJ04za7cY_220903"),
    VIEWING_DATABASE_PROPERTIES("Viewing Database Properties", "gNZJ04za7cY_221282"),
    VIEWING_INSTANCE_PROPERTIES("Viewing Instance Properties", "irAcmmfg7H4_235179"),
    VIEWING_OR_MODIFYING_PERMISSIONS("Viewing or Modifying Permissions", "KhH23n5WU38_225001"),
    VIEWING_PROPERTIES("Viewing Properties", "KhH23n5WU38_225059"),
    VIEWING_PROPERTIES_FOR_OBJECTS("Viewing Properties for Objects", "KhH23n5WU38_225095"),
    VIEWING_PROPERTIES_FOR_USERS_GROUPS_ROLES_OR_PROFILES("Viewing Properties for Users, Groups, Roles, or Profiles",
            "XzgNyp8Kk8g_224598"), VIEWING_TABLE_PROPERTIES("Viewing Table Properties",
                    "s2eNUCEzI_I_222326"), VIEWS_FOLDER_CONTEXT_MENU("Views Folder Context Menu",
                            "itLCf_f_VYY_552932"), VIEWS_FOLDER_VIEW_NODE("Views Folder, View Node",
                                    "tWLdJhB67x0_218310"), VIEW_DATABASE_PROPERTIES("View Database Properties",
                                            "gNZJ04za7cY_221490"), VIEW_EVENT_PROPERTIES("View Event Properties",
                                                    "gNZJ04za7cY_219931"),
    VIEW_HADOOP_INSTANCE_PROPERTIES("View Hadoop Instance Properties", "T4ysqVcWwQQ_234123"),
    VIEW_INSTALLATION_PROPERTIES("View Installation Properties", "irAcmmfg7H4_235522"),
    VIEW_NODE_CONTEXT_MENU("View Node Context Menu", "itLCf_f_VYY_552945"),
    VIEW_PERMISSIONS("View Permissions", "KhH23n5WU38_225009"), VIEW_PROCEDURE_PROPERTIES(
            "View Procedure Properties", "gNZJ04za7cY_219666"),
    VIEW_PROPERTIES_DIALOG("View Properties Dialog", "KhH23n5WU38_225067"),
    VIEW_PROPERTIES_FOR_USERS_PROFILES_GROUPS_OR_ROLES("View Properties for Users, Profiles, Groups, or Roles",
            "XzgNyp8Kk8g_224618"), VIEW_RULE_PROPERTIES("View Rule Properties", "gNZJ04za7cY_220140"),
    VIEW_SEQUENCE_PROPERTIES("View Sequence Properties", "gNZJ04za7cY_219853"),
    VIEW_SYNONYM_PROPERTIES("View Synonym Properties", "gNZJ04za7cY_220010"),
    VIEW_TABLE_PROPERTIES("View Table Properties", "s2eNUCEzI_I_222410"), VWLOAD_ESCAPE_SEQUENCES(
            "vwload Escape Sequences", "s2eNUCEzI_I_233659"), WORKING_WITH_DATABASES(
                    "7. Working with Databases", "gNZJ04za7cY_218581"),
    WORKING_WITH_PROCEDURES_SEQUENCES_EVENTS_AND_SYNONYMS("Working with Procedures, Sequences, Events, and Synonyms",
            "gNZJ04za7cY_219539"), WORKING_WITH_TABLES("8. Working with Tables",
                    "s2eNUCEzI_I_221515"), WORKING_WITH_VIEWS("Working with Views", "gNZJ04za7cY_219394"),
    /**
     * The semicolon closes the constant list; the field, map, static block and methods must follow
     * it. Java initializes static members in textual order, so every constant above is constructed
     * before topicMap is created and before the static block fills it.
     */
    YOUR_SUPPORT_OPTIONS("Your Support Options", "GvJZX0T2KoU_215755");

    // Internal ID field
    private String id;

    // Map to keep inventory of topics by ID
    private static HashMap<String, HelpTopic> topicMap = new HashMap<String, HelpTopic>();

    static {
        // values() returns a new array of all constants in declaration order. Each constant is
        // visited exactly once, and the loop keeps going even after a duplicate is found.
        for (HelpTopic topic : values()) {
            // HashMap.put replaces any existing value and returns it. For an ID that is already
            // present, the constant declared later overwrites the earlier one, and the earlier one
            // comes back as previous.
            HelpTopic previous = topicMap.put(topic.id, topic);
            // previous is non-null only when two constants carry the same ID. Logging the warning
            // does not undo the replacement, so the later constant stays registered.
            if (previous != null) {
                // The message key receives four arguments: the clashing ID, the name of the
                // constant being added, the earlier constant's ID (equal to the first) and the
                // earlier constant's name. If formatting or logging threw here, class
                // initialization would fail with ExceptionInInitializerError and HelpTopic could
                // not be used at all.
                Logging.Warn(Intl.formatString("helpTopicDuplicateID", topic.id, topic.toString(), previous.id,
                        previous.toString()));
            }
        }
    }

    /**
     * Enum constructors are implicitly private and run once per constant during class
     * initialization. Java forbids a constructor from reading or writing a non-constant static
     * field such as topicMap, which is why each constant is registered in the static block rather
     * than here.
     */
    private HelpTopic(String displayName, String id) {
        // This is the only assignment to id, so the value getId returns is fixed at construction
        // and matches the key used in topicMap.
        this.id = id;
    }

    /**
     * Returns the ID string from the constant's declaration, for example "gNZJ04za7cY_219079" for
     * BACK_UP_A_DATABASE. This is also the string that fromString accepts to return that constant,
     * unless a later constant reuses the ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the help topic matching the desired topic ID.
     *
     * @param id
     *            the topic ID to convert to a help topic
     * @return The help topic for the specified topic ID, or null if none could
     *    be found.
     */
    public static HelpTopic fromString(String id) {
        // A null ID returns null at once without touching the map, so callers get the same null
        // result as for an unknown ID and must check for it.
        if (id != null) {
            // A plain read of the map that the static block filled during class initialization. An
            // ID that was never declared, or was overwritten by a later duplicate, returns either
            // null or the constant that won the duplicate.
            return topicMap.get(id);
        }
        // Reached only for a null argument; the result is indistinguishable from an ID that is not
        // registered.
        return null;
    }
}
