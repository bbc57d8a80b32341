-- Part of the stand-in for the installation's management server/DBMS: the installation catalogs
-- that only iidbdb holds (databases, users, groups, roles, profiles, locations, database
-- privileges, extents), run by Catalog after catalog.sql each time it first opens iidbdb.
-- Statements end with a line holding only ";".
CREATE TABLE IF NOT EXISTS "$ingres".iidatabase (
	name CHAR(32) NOT NULL PRIMARY KEY, own CHAR(32) NOT NULL,
	dbdev CHAR(32) DEFAULT 'ii_database' NOT NULL, ckpdev CHAR(32) DEFAULT 'ii_checkpoint' NOT NULL,
	jnldev CHAR(32) DEFAULT 'ii_journal' NOT NULL, sortdev CHAR(32) DEFAULT 'ii_work' NOT NULL,
	dmpdev CHAR(32) DEFAULT 'ii_dump' NOT NULL, access INTEGER DEFAULT 17 NOT NULL,
	dbservice INTEGER DEFAULT 0 NOT NULL, db_id INTEGER NOT NULL, dbcmptlvl CHAR(4) DEFAULT 'v11' NOT NULL,
	dbcmptminor INTEGER DEFAULT 0 NOT NULL)
;
-- Users; each privilege is 'Y' (by default), 'R' (on request) or 'N'. The password is a digest.
CREATE TABLE IF NOT EXISTS "$ingres".iiuser (
	name CHAR(32) NOT NULL PRIMARY KEY, password VARCHAR(64) DEFAULT '' NOT NULL,
	createdb CHAR(1) DEFAULT 'N' NOT NULL, trace CHAR(1) DEFAULT 'N' NOT NULL, audit_all CHAR(1) DEFAULT 'N' NOT NULL,
	security CHAR(1) DEFAULT 'N' NOT NULL, maintain_locations CHAR(1) DEFAULT 'N' NOT NULL,
	operator CHAR(1) DEFAULT 'N' NOT NULL, maintain_users CHAR(1) DEFAULT 'N' NOT NULL,
	maintain_audit CHAR(1) DEFAULT 'N' NOT NULL, auditor CHAR(1) DEFAULT 'N' NOT NULL,
	audit_query_text CHAR(1) DEFAULT 'N' NOT NULL, change_password CHAR(1) DEFAULT 'Y' NOT NULL,
	expire_date VARCHAR(25) DEFAULT '' NOT NULL, profile_name CHAR(32) DEFAULT '' NOT NULL,
	default_group CHAR(32) DEFAULT '' NOT NULL, internal_flags INTEGER DEFAULT 0 NOT NULL,
	dbms_authentication CHAR(1) DEFAULT 'O' NOT NULL)
;
CREATE TABLE IF NOT EXISTS "$ingres".iirole (
	roleid CHAR(32) NOT NULL PRIMARY KEY, rolepass VARCHAR(64) DEFAULT '' NOT NULL,
	createdb CHAR(1) DEFAULT 'N' NOT NULL, trace CHAR(1) DEFAULT 'N' NOT NULL, audit_all CHAR(1) DEFAULT 'N' NOT NULL,
	security CHAR(1) DEFAULT 'N' NOT NULL, maintain_locations CHAR(1) DEFAULT 'N' NOT NULL,
	operator CHAR(1) DEFAULT 'N' NOT NULL, maintain_users CHAR(1) DEFAULT 'N' NOT NULL,
	maintain_audit CHAR(1) DEFAULT 'N' NOT NULL, auditor CHAR(1) DEFAULT 'N' NOT NULL,
	audit_query_text CHAR(1) DEFAULT 'N' NOT NULL, internal_flags INTEGER DEFAULT 0 NOT NULL)
;
CREATE TABLE IF NOT EXISTS "$ingres".iiprofile (
	name CHAR(32) NOT NULL PRIMARY KEY,
	createdb CHAR(1) DEFAULT 'N' NOT NULL, trace CHAR(1) DEFAULT 'N' NOT NULL, audit_all CHAR(1) DEFAULT 'N' NOT NULL,
	security CHAR(1) DEFAULT 'N' NOT NULL, maintain_locations CHAR(1) DEFAULT 'N' NOT NULL,
	operator CHAR(1) DEFAULT 'N' NOT NULL, maintain_users CHAR(1) DEFAULT 'N' NOT NULL,
	maintain_audit CHAR(1) DEFAULT 'N' NOT NULL, auditor CHAR(1) DEFAULT 'N' NOT NULL,
	audit_query_text CHAR(1) DEFAULT 'N' NOT NULL, change_password CHAR(1) DEFAULT 'Y' NOT NULL,
	expire_date VARCHAR(25) DEFAULT '' NOT NULL, default_group CHAR(32) DEFAULT '' NOT NULL)
;
-- A group has a row with a blank member, then one row per member.
CREATE TABLE IF NOT EXISTS "$ingres".iiusergroup (
	groupid CHAR(32) NOT NULL, groupmem CHAR(32) NOT NULL, PRIMARY KEY (groupid, groupmem))
;
CREATE TABLE IF NOT EXISTS "$ingres".iirolegrants (
	role_name CHAR(32) NOT NULL, gr_type CHAR(1) NOT NULL, grantee_name CHAR(32) NOT NULL,
	admin_option CHAR(1) DEFAULT 'N' NOT NULL, PRIMARY KEY (role_name, gr_type, grantee_name))
;
CREATE TABLE IF NOT EXISTS "$ingres".iilocations (
	location_name CHAR(32) NOT NULL PRIMARY KEY, location_area VARCHAR(256) NOT NULL,
	data_usage CHAR(1) DEFAULT 'N' NOT NULL, jrnl_usage CHAR(1) DEFAULT 'N' NOT NULL,
	ckpt_usage CHAR(1) DEFAULT 'N' NOT NULL, work_usage CHAR(1) DEFAULT 'N' NOT NULL,
	dump_usage CHAR(1) DEFAULT 'N' NOT NULL, awork_usage CHAR(1) DEFAULT 'N' NOT NULL,
	raw_pct INTEGER DEFAULT 0 NOT NULL)
;
-- Database privileges: gtype 0 user, 1 group, 2 role, 3 public; a bit of control says the
-- privilege is defined, the same bit of flags that it is granted (else its NO form is).
CREATE TABLE IF NOT EXISTS "$ingres".iidbpriv (
	dbname CHAR(32) NOT NULL, grantee CHAR(32) NOT NULL, gtype SMALLINT NOT NULL,
	control INTEGER DEFAULT 0 NOT NULL, flags INTEGER DEFAULT 0 NOT NULL,
	qrow_limit INTEGER DEFAULT 0 NOT NULL, qdio_limit INTEGER DEFAULT 0 NOT NULL, qcpu_limit INTEGER DEFAULT 0 NOT NULL,
	qpage_limit INTEGER DEFAULT 0 NOT NULL, qcost_limit INTEGER DEFAULT 0 NOT NULL,
	idle_time_limit INTEGER DEFAULT 0 NOT NULL, connect_time_limit INTEGER DEFAULT 0 NOT NULL,
	priority_limit INTEGER DEFAULT 0 NOT NULL, PRIMARY KEY (dbname, grantee, gtype))
;
CREATE TABLE IF NOT EXISTS "$ingres".iiextend (
	location_name CHAR(32) NOT NULL, database_name CHAR(32) NOT NULL, status INTEGER DEFAULT 0 NOT NULL,
	raw_start INTEGER DEFAULT 0 NOT NULL, raw_blocks INTEGER DEFAULT 0 NOT NULL,
	PRIMARY KEY (location_name, database_name))
;
CREATE OR REPLACE VIEW "$ingres".iiusers AS
SELECT name user_name, createdb, trace, audit_all, security, maintain_locations, operator, maintain_users,
	maintain_audit, auditor, audit_query_text, change_password, CAST(expire_date AS CHAR(25)) expire_date,
	profile_name, default_group, internal_flags, dbms_authentication,
	CAST(CASE WHEN audit_all = 'Y' THEN 'Y' ELSE 'N' END AS CHAR(1)) audit_security,
	CAST(CASE WHEN password = '' THEN 'N' ELSE 'Y' END AS CHAR(1)) has_password
FROM "$ingres".iiuser
;
CREATE OR REPLACE VIEW "$ingres".iiroles AS
SELECT roleid role_name, createdb, trace, audit_all, security, maintain_locations, operator, maintain_users,
	maintain_audit, auditor, audit_query_text, internal_flags
FROM "$ingres".iirole
;
CREATE OR REPLACE VIEW "$ingres".iiprofiles AS
SELECT name profile_name, createdb, trace, audit_all, security, maintain_locations, operator, maintain_users,
	maintain_audit, auditor, audit_query_text, change_password, CAST(expire_date AS CHAR(25)) expire_date, default_group
FROM "$ingres".iiprofile
;
CREATE OR REPLACE VIEW "$ingres".iilocation_info AS
SELECT location_name, data_usage, jrnl_usage, ckpt_usage, work_usage, dump_usage, awork_usage,
	CAST(location_area AS VARCHAR(256)) location_area, raw_pct
FROM "$ingres".iilocations
;
CREATE OR REPLACE VIEW "$ingres".iidatabase_info AS
SELECT name database_name, own database_owner, dbdev data_location, sortdev work_location,
	ckpdev ckp_location, jnldev jnl_location, dmpdev dump_location, dbcmptlvl compat_level,
	dbcmptminor compat_level_minor, dbservice database_service, access, db_id database_id
FROM "$ingres".iidatabase
;
CREATE OR REPLACE VIEW "$ingres".iiextend_info AS
SELECT location_name, database_name, status, raw_start, raw_blocks
FROM "$ingres".iiextend
;
CREATE OR REPLACE VIEW "$ingres".iidbprivileges AS
SELECT dbname database_name, grantee grantee_name,
	CAST(CASE gtype WHEN 1 THEN 'G' WHEN 2 THEN 'R' WHEN 3 THEN 'P' ELSE 'U' END AS CHAR(1)) gr_type,
	CAST(CASE WHEN BITAND(control, 256) = 0 THEN 'U' WHEN BITAND(flags, 256) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) cr_tab,
	CAST(CASE WHEN BITAND(control, 512) = 0 THEN 'U' WHEN BITAND(flags, 512) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) cr_proc,
	CAST(CASE WHEN BITAND(control, 1048576) = 0 THEN 'U' WHEN BITAND(flags, 1048576) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) cr_seq,
	CAST(CASE WHEN BITAND(control, 1024) = 0 THEN 'U' WHEN BITAND(flags, 1024) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) lk_mode,
	CAST(CASE WHEN BITAND(control, 2048) = 0 THEN 'U' WHEN BITAND(flags, 2048) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) db_access,
	CAST(CASE WHEN BITAND(control, 4096) = 0 THEN 'U' WHEN BITAND(flags, 4096) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) up_syscat,
	CAST(CASE WHEN BITAND(control, 8192) = 0 THEN 'U' WHEN BITAND(flags, 8192) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) db_admin,
	CAST(CASE WHEN BITAND(control, 16384) = 0 THEN 'U' WHEN BITAND(flags, 16384) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) global_use,
	CAST(CASE WHEN BITAND(control, 32768) = 0 THEN 'U' WHEN BITAND(flags, 32768) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) sel_syscat,
	CAST(CASE WHEN BITAND(control, 65536) = 0 THEN 'U' WHEN BITAND(flags, 65536) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) tbl_stats,
	CAST(CASE WHEN BITAND(control, 2) = 0 THEN 'U' WHEN BITAND(flags, 2) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) qry_io, qdio_limit qry_io_lim,
	CAST(CASE WHEN BITAND(control, 1) = 0 THEN 'U' WHEN BITAND(flags, 1) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) qry_row, qrow_limit qry_row_lim,
	CAST(CASE WHEN BITAND(control, 4) = 0 THEN 'U' WHEN BITAND(flags, 4) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) qry_cpu, qcpu_limit qry_cpu_lim,
	CAST(CASE WHEN BITAND(control, 8) = 0 THEN 'U' WHEN BITAND(flags, 8) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) qry_page, qpage_limit qry_page_lim,
	CAST(CASE WHEN BITAND(control, 16) = 0 THEN 'U' WHEN BITAND(flags, 16) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) qry_cost, qcost_limit qry_cost_lim,
	CAST(CASE WHEN BITAND(control, 131072) = 0 THEN 'U' WHEN BITAND(flags, 131072) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) idle_time, idle_time_limit idle_time_lim,
	CAST(CASE WHEN BITAND(control, 262144) = 0 THEN 'U' WHEN BITAND(flags, 262144) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) conn_time, connect_time_limit conn_time_lim,
	CAST(CASE WHEN BITAND(control, 524288) = 0 THEN 'U' WHEN BITAND(flags, 524288) = 0 THEN 'N' ELSE 'Y' END AS CHAR(1)) sess_prio, priority_limit sess_prio_lim
FROM "$ingres".iidbpriv
;
