/*
 * Plain holder for one database's configuration values, tagged with its server, with public fields
 * grouped into general settings, jnl_ fields and dmp_ fields. Several values appear twice, as a
 * number and as a string, such as status_num and status or dbaccess_num and dbaccess; nothing here
 * keeps each pair in step. The two getters only format dbid and version as hex text.
 */
package com.mimerio.object;

public class DatabaseConfigObject {

    // iidbdb's ID
    public static final int IIDBDB_ID = 1;

    public String server;
    public int dbid;
    public String dbname;
    public String dbowner;
    public int version;
    public int cat_version;
    public int status_num;
    public String status;
    public String dcb_status;
    public int extent_count;
    public int last_table_id;
    public int dbaccess_num;
    public String dbaccess;
    public int dbservice_num;
    public String dbservice;
    public String collation;
    public String unicode_collation;
    public String unicode_normalization;
    public boolean inconsistent;
    public boolean x100_supported;

    public int jnl_ckp_count;
    public int jnl_node_count;
    public int jnl_checkpoint;
    public int jnl_fileseq;
    public int jnl_block;
    public int jnl_block_size;
    public int jnl_block_count;
    public int jnl_max_count;
    public String jnl_last_la;
    public int jnl_last_la_seq;
    public int jnl_last_la_block;
    public int jnl_last_la_offset;
    public int jnl_first_seq;

    public int dmp_ckp_count;
    public int dmp_node_count;
    public int dmp_checkpoint;
    public int dmp_filseq;
    public int dmp_block;
    public int dmp_block_size;
    public int dmp_block_count;
    public int dmp_max_count;
    public String dmp_last_la;
    public int dmp_last_la_seq;
    public int dmp_last_la_block;
    public int dmp_last_la_offset;

    /**
     * Both getters pass the int to InfoDbObject.convertIntToHex on every call and store nothing,
     * so they always reflect the current field values.
     */
    public String getHexDbID() {
    	return InfoDbObject.convertIntToHex(dbid);
    }

    public String getConfigFileVersionID() {
    	return InfoDbObject.convertIntToHex(version);
    }

}
