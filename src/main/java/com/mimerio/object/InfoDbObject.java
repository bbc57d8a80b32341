/*
 * Renders a text information report for one database from a DatabaseConfigObject and several
 * history and extent lists. Callers set config and the lists, then call infoDB. It decodes the
 * config's integer access, service and status words into enum sets through the bit-mask enums
 * DuDatabaseFlag and DscStatusFlags, and turns flags into Yes/No or enabled/disabled wording.
 * Sections follow a fixed order: header and summary, journal, dump, the two checkpoint histories,
 * cluster sections only when clustersSupported is true, then the extent directory. Each enum's
 * getEnumSet tests every constant's bit against the given word.
 */
package com.mimerio.object;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class InfoDbObject {
    /**
     * Must be set before infoDB or getDatabaseServices is called; both dereference it without a
     * null check.
     */
    public DatabaseConfigObject config;
    /**
     * In infoDB, a null list and an empty list both print "None." in their section.
     */
    public List<DumpCheckpointHistoryObject> dumpCheckpointHistory = null;
    public List<ClusterDumpHistoryObject> clusterDumpHistory = null;
    /**
     * Unlike the history lists, infoDB iterates this without a null check, so it must be set
     * before the report is built.
     */
    public List<DatabaseExtentSummaryObject> extents = null;
    public List<JournalCheckpointHistoryObject> journalCheckpointHistory = null;
    public List<JournalDumpHistoryObject> journalDumpHistory = null;
    /**
     * When false, the cluster journal and cluster dump sections are left out entirely.
     */
    public boolean clustersSupported = false;

    public String infoDB() {
        final StringBuilder sb = new StringBuilder();

        // The pattern gives weekday, month abbreviation, day, time and four-digit year for the
        // current moment, in the default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
        Date date = new Date();
        String currentDateTime = dateFormat.format(date);
        sb.append(String.format("==================%1$s Database Information=================\n\n", currentDateTime));
        sb.append(String.format("    Database : (%1$s, %2$s)\n",config.dbname,config.dbowner));
        sb.append(String.format("    ID : %1$s\n",config.getHexDbID()));
        sb.append(String.format("    Default collation : %1$s\n",config.collation));
        // Access and service words are decoded with the same enum, so each test below checks only
        // the flag that belongs to its word; for example dbaccess_num 0x00001200 yields
        // DU_PRODUCTION and DU_MUSTLOG.
        EnumSet<DuDatabaseFlag> dbAccessFlags = DuDatabaseFlag.getEnumSet(config.dbaccess_num);
        EnumSet<DuDatabaseFlag> dbServiceFlags = DuDatabaseFlag.getEnumSet(config.dbservice_num);
        EnumSet<DscStatusFlags> statuses = DscStatusFlags.getEnumSet(config.status_num);

        sb.append(String.format("    Unicode enabled : %1$s\n", dbServiceFlags.contains(DuDatabaseFlag.DU_UTYPES_ALLOWED) ? "Yes" : "No"));
        sb.append(String.format("    Always logged : %1$s\n", dbAccessFlags.contains(DuDatabaseFlag.DU_MUSTLOG) ? "Yes" : "No"));
        // Reversed sense: the flag marks missing support, so a set DU_NO_X100 prints "No" and a
        // clear one prints "Yes".
        sb.append(String.format("    X100 Supported: %1$s\n",dbServiceFlags.contains(DuDatabaseFlag.DU_NO_X100) ? "No" : "Yes"));
        sb.append(String.format("    Extents : %1$s\n", config.extent_count));
        sb.append(String.format("    Last Table Id : %1$s\n", config.last_table_id));
        sb.append(String.format("    Config File Version Id : %1$s\n", config.getConfigFileVersionID()));
        sb.append(String.format("    Database Version Id : %1$s\n", config.cat_version));
        // DU_PRODUCTION set prints DDL DISALLOWED and DU_NOBACKUP set prints ONLINE CHECKPOINT
        // DISABLED; the two are decided independently.
        sb.append(String.format("    Mode : DDL %1$s, ONLINE CHECKPOINT %2$s\n", dbAccessFlags.contains(DuDatabaseFlag.DU_PRODUCTION) ? "DISALLOWED" : "ALLOWED",
                dbAccessFlags.contains(DuDatabaseFlag.DU_NOBACKUP) ? "DISABLED" : "ENABLED"));
        sb.append(String.format("    Status : %1$s\n", config.status));
        // The cause line appears only when the valid bit is clear; for example status_num
        // 0x00000002 lacks DSC_VALID and prints it.
        if (!statuses.contains(DscStatusFlags.DSC_VALID)) {
            sb.append("               The Database is Inconsistent.\n");
            sb.append(String.format("                   Cause of Inconsistency:  %1$s\n", config.inconsistent));
        }

        // Any nonzero jnl_checkpoint counts as checkpointed.
        if (config.jnl_checkpoint != 0)
            sb.append("The Database has been Checkpointed.\n");

        if (statuses.contains(DscStatusFlags.DSC_JOURNAL))
            sb.append("The Database is Journaled.\n");
        else
            sb.append("The Database is not Journaled.\n");

        if (statuses.contains(DscStatusFlags.DSC_DISABLE_JOURNAL)) {
            sb.append("Journaling has been disabled on this database by alterdb.\n");
            sb.append("Run 'ckpdb +j' to re-enable journaling.\n\n");
        }

        // The MVCC line is omitted for the database whose dbid is 1.
        if (config.dbid != 1)
        {
            sb.append(String.format("MVCC is %1$s in this database.\n", (statuses.contains(DscStatusFlags.DSC_NOMVCC) ? "disabled" : "enabled")));
        }

        if (statuses.contains(DscStatusFlags.DSC_NOLOGGING)) {
            sb.append("Database is being accessed with Set Nologging, allowing\n");
            sb.append("transactions to run while bypassing the logging system.\n");
        }

        // Zero is reported as journals not being valid from any checkpoint.
        if (config.jnl_first_seq != 0) {
            sb.append(String.format("Journals are valid from checkpoint sequence : %d\n", config.jnl_first_seq));
        } else {
            sb.append("Journals are not valid from any checkpoint.\n");
        }

        sb.append("----Journal information---------------------------------------------------------\n");
        sb.append(String.format("    Checkpoint sequence : %1$s\n", config.jnl_ckp_count));
        sb.append(String.format("    Journal sequence : %1$s\n", config.jnl_fileseq));
        sb.append(String.format("    Current journal block : %1$s\n", config.jnl_block));
        sb.append(String.format("    Journal block size : %1$s\n", config.jnl_block_size));
        sb.append(String.format("    Initial journal size : %1$s\n", config.jnl_block_count));
        sb.append(String.format("    Target journal size : %1$s\n", config.jnl_max_count));
        sb.append(String.format("    Last Log Address Journaled : %1$s\n", config.jnl_last_la));

        sb.append("----Dump information------------------------------------------------------------\n");
        sb.append(String.format("    Checkpoint sequence : %1$s\n", config.dmp_ckp_count));
        sb.append(String.format("    Dump sequence : %1$s\n", config.dmp_filseq));
        sb.append(String.format("    Current dump block : %1$s\n", config.dmp_block));
        sb.append(String.format("    Dump block size : %1$s\n", config.dmp_block_size));
        sb.append(String.format("    Initial dump size : %1$s\n", config.dmp_block_count));
        sb.append(String.format("    Target dump size : %1$s\n", config.dmp_max_count));
        sb.append(String.format("    Last Log Address Dumped : %1$s\n", config.dmp_last_la));

        sb.append("----Checkpoint History for Journal----------------------------------------------\n");
        sb.append("    Date                      Ckp_sequence  First_jnl   Last_jnl  valid  mode\n");
        sb.append("    ----------------------------------------------------------------------------\n");
        if (journalCheckpointHistory == null || journalCheckpointHistory.size() == 0) {
            sb.append("    None.\n");
        } else
        {
            for (JournalCheckpointHistoryObject history : journalCheckpointHistory) {
                // Each column is left-justified and padded to the header widths 26, 14, 12, 10 and
                // 7; longer values are not truncated and push later columns right.
                sb.append(String.format("    %1$-26s%2$-14s%3$-12s%4$-10s%5$-7s%6$s\n", history.date, history.sequence, history.first_jnl, history.last_jnl, history.valid, history.mode));
            }
        }

        sb.append("----Checkpoint History for Dump-------------------------------------------------\n");
        sb.append("    Date                      Ckp_sequence  First_dmp   Last_dmp  valid  mode\n");
        sb.append("    ----------------------------------------------------------------------------\n");

        if (dumpCheckpointHistory == null || dumpCheckpointHistory.size() == 0) {
            sb.append("    None.\n");
        } else {
            for (DumpCheckpointHistoryObject history : dumpCheckpointHistory) {
                sb.append(String.format("    %1$-26s%2$-14s%3$-12s%4$-10s%5$-7s%6$s\n", history.date, history.sequence, history.first_dmp, history.last_dmp, history.valid, history.mode));
            }
        }

        if (clustersSupported) {
            sb.append(
                    "----Cluster Journal History-----------------------------------------------------\n");
            sb.append(
                    "    Node ID   Current Journal   Current Block   Last Log Address\n");
            sb.append(
                    "    ------------------------------------------------------------\n");
            if (journalDumpHistory == null || journalDumpHistory.size() == 0) {
                sb.append("    None.\n");
            } else {
                for (JournalDumpHistoryObject history : journalDumpHistory) {

                }
            }

            sb.append(
                    "----Cluster Dump History-----------------------------------------------------\n");
            sb.append(
                    "    Node ID   Current Dump      Current Block   Last Log Address\n");
            sb.append(
                    "    ------------------------------------------------------------\n");
            if (clusterDumpHistory == null || clusterDumpHistory.size() == 0) {
                sb.append("    None.\n");
            } else {
                for (ClusterDumpHistoryObject history : clusterDumpHistory) {

                }
            }
        }

        sb.append("----Extent directory------------------------------------------------------------\n");
        sb.append("    Location                          Flags             Physical_path\n");
        sb.append("    ------------------------------------------------------------------\n");

        for (DatabaseExtentSummaryObject extent : extents) {
            // Location is padded to 34 and flags to 18, so the path lines up under Physical_path.
            sb.append(String.format("    %1$-34s%2$-18s%3$s\n", extent.location, extent.flags, extent.path));
        }
        sb.append("================================================================================\n");

        return sb.toString();
    }

    /**
     * Decodes only the service word, the same one used for the Unicode and X100 lines of the
     * report.
     */
    public EnumSet<DuDatabaseFlag> getDatabaseServices() {
        return DuDatabaseFlag.getEnumSet(config.dbservice_num);
    }


    /**
     * Bit masks for the database access and service words; one word can hold several flags at
     * once.
     */
    public enum DuDatabaseFlag {
        // Database access flags
        /** Database is being destroyed */
        DU_DESTROYDB            (0x00000004),
        /** Database is being created */
        DU_CREATEDB             (0x00000008),
        /** Database is in production mode (no DDL) */
        DU_PRODUCTION           (0x00000200),
        /** Online checkpoints are disabled */
        DU_NOBACKUP             (0x00000400),
        /** Database is always logged */
        DU_MUSTLOG              (0x00001000),
        // Database service flags
        /** Unicode types are allowed */
        DU_UTYPES_ALLOWED       (0x00200000),
        /** X100 tables are not supported */
        DU_NO_X100              (0x00800000),
        /**
         * Its value 0 ANDs to zero with any word, so getEnumSet never returns this constant.
         */
        DU_GLOBAL_PLACEHOLDER_UNUSED(0),
        ;

        private int value = 0;

        DuDatabaseFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Tests each constant's mask against value and keeps those that share a bit; an input of 0
         * gives an empty set, and bits with no constant are ignored.
         */
        public static EnumSet<DuDatabaseFlag> getEnumSet(int value) {
            EnumSet<DuDatabaseFlag> result = EnumSet.noneOf(DuDatabaseFlag.class);
            for (DuDatabaseFlag flag : DuDatabaseFlag.values()) {
                if ((flag.getValue() & value) != 0) {
                    result.add(flag);
                }
            }
            return result;
        }
    }

    /**
     * Status word bits, each with a short label returned by getName that differs from the constant
     * name; for example DSC_CKP_INPROGRESS has the label "CKP".
     */
    public enum DscStatusFlags {
        DSC_VALID              (0x00000001, "VALID"),
        DSC_JOURNAL            (0x00000002, "JOURNAL"),
        DSC_CKP_INPROGRESS     (0x00000004, "CKP"),
        DSC_DUMP               (0x00000008, "DUMP"),
        DSC_ROLL_FORWARD       (0x00000010, "ROLL_FORWARD"),
        DSC_SM_INCONSISTENT    (0x00000020, "SM_INCON"),
        DSC_PARTIAL_ROLL       (0x00000040, "PARTIAL_ROLL"),
        DSC_NOMVCC             (0x00000080, "NOMVCC"),
        DSC_PRETEND_CONSIST    (0x00000100, "PRETEND"),
        DSC_DUMP_DIR_EXISTS    (0x00000200, "CFG_BACKUP"),
        DSC_DISABLE_JOURNAL    (0x00000400, "JOURNAL_DISABLED"),
        DSC_NOLOGGING          (0x00000800, "NOLOGGING"),
        DSC_B_IIREL_CONV_DONE  (0x00001000, "B_IIREL_CONV"),
        DSC_65_SMS_DBMS_CATS_CONV_DONE
                               (0x00002000, "65_CATS"),
        DSC_B_IIATT_CONV_DONE  (0x00004000, "B_IIATT_CONV"),
        DSC_NOTUSED            (0x00008000, "nu8000"),
        DSC_NOTUSED2           (0x00010000, "nu10000"),
        DSC_A_IIREL_CONV_DONE  (0x00020000, "A_IIREL_CONV"),
        DSC_A_IIATT_CONV_DONE  (0x00040000, "A_IIATT_CONV"),
        DSC_INCREMENTAL_RFP    (0x00080000, "INCR_RFP"),
        DSC_CONV_B             (0x00100000, "B_CONV_CYCLE");

        private int value;
        private String name;

        DscStatusFlags(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the set of status flags that are set in the given value
         */
        public static EnumSet<DscStatusFlags> getEnumSet(int value) {
            // Example: 0x00000003 yields DSC_VALID and DSC_JOURNAL, while a bit such as 0x00200000
            // matches no constant and is dropped.
            EnumSet<DscStatusFlags> result = EnumSet.noneOf(DscStatusFlags.class);
            for (DscStatusFlags status : DscStatusFlags.values()) {
                if ((status.getValue() & value) != 0) {
                    result.add(status);
                }
            }
            return result;
        }
    }

    /**
     * Always eight uppercase hex digits after 0x: 255 gives 0x000000FF, and -1 gives 0xFFFFFFFF
     * because the format treats a negative int as unsigned.
     */
    public static String convertIntToHex(int value) {
        return String.format("0x%1$08X", value);
    }
}
