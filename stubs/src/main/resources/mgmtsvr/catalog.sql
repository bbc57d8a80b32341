-- Part of the stand-in for the installation's management server/DBMS: the catalogs of every
-- database (iidbdb included), run by Catalog each time the stand-in first opens the database.
-- The stand-in's own tables (ii_*_t, ii_objects ...) keep what H2 has no place for; the ii* views
-- present them, with H2's INFORMATION_SCHEMA, in the columns and types of the standard catalogs.
-- Statements end with a line holding only ";".
CREATE SCHEMA IF NOT EXISTS "$ingres"
;
CREATE SEQUENCE IF NOT EXISTS "$ingres".ii_reltid
;
CREATE SEQUENCE IF NOT EXISTS "$ingres".ii_reltidx
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_varchar FOR 'mgmtsvr.SqlFunctions.varchar'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_char FOR 'mgmtsvr.SqlFunctions.toChar'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_hex FOR 'mgmtsvr.SqlFunctions.hex'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_astext FOR 'mgmtsvr.SqlFunctions.asText'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_date_gmt FOR 'mgmtsvr.SqlFunctions.dateGmt'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_extract FOR 'mgmtsvr.SqlFunctions.extract'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_dbmsinfo FOR 'mgmtsvr.SqlFunctions.dbmsinfo'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_resolve_table FOR 'mgmtsvr.SqlFunctions.resolveTable'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_keyseq FOR 'mgmtsvr.SqlFunctions.keySequence'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_now FOR 'mgmtsvr.SqlFunctions.now'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_col_type FOR 'mgmtsvr.SqlFunctions.columnType'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_col_length FOR 'mgmtsvr.SqlFunctions.columnLength'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_col_scale FOR 'mgmtsvr.SqlFunctions.columnScale'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_col_code FOR 'mgmtsvr.SqlFunctions.columnCode'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_col_width FOR 'mgmtsvr.SqlFunctions.columnWidth'
;
CREATE ALIAS IF NOT EXISTS "$ingres".ii_constraint_text FOR 'mgmtsvr.SqlFunctions.constraintText'
;
-- Every table, view, index and sequence, with what Ingres keeps about it and H2 does not: its
-- table id (reltid, reltidx for an index), dates, storage structure and options.
CREATE TABLE IF NOT EXISTS "$ingres".ii_objects (
	obj_owner VARCHAR(256) NOT NULL, obj_name VARCHAR(256) NOT NULL, obj_type CHAR(1) NOT NULL,
	reltid INTEGER NOT NULL, reltidx INTEGER DEFAULT 0 NOT NULL,
	create_date VARCHAR(25), alter_date VARCHAR(25), modify_date VARCHAR(25),
	storage_structure VARCHAR(16) DEFAULT 'heap' NOT NULL, is_compressed CHAR(1) DEFAULT 'N' NOT NULL,
	key_is_compressed CHAR(1) DEFAULT 'N' NOT NULL, duplicate_rows CHAR(1) DEFAULT 'D' NOT NULL,
	unique_rule CHAR(1) DEFAULT ' ' NOT NULL, unique_scope CHAR(1) DEFAULT ' ' NOT NULL,
	is_journalled CHAR(1) DEFAULT 'Y' NOT NULL, page_size INTEGER DEFAULT 8192 NOT NULL,
	location_name VARCHAR(256) DEFAULT 'ii_database' NOT NULL, persistent CHAR(1) DEFAULT 'N' NOT NULL,
	storage_keys VARCHAR(4000), view_text CLOB, check_option CHAR(1) DEFAULT 'N' NOT NULL,
	PRIMARY KEY (obj_owner, obj_name, obj_type))
;
-- A sequence's RANDOM ('Y') or SEQUENTIAL ('N').
ALTER TABLE "$ingres".ii_objects ADD COLUMN IF NOT EXISTS unordered_flag CHAR(1) DEFAULT 'N' NOT NULL
;
-- Whether a sequence's create stated START WITH, and its create or last alter INCREMENT BY.
ALTER TABLE "$ingres".ii_objects ADD COLUMN IF NOT EXISTS start_flag CHAR(1) DEFAULT 'N' NOT NULL
;
ALTER TABLE "$ingres".ii_objects ADD COLUMN IF NOT EXISTS incr_flag CHAR(1) DEFAULT 'N' NOT NULL
;
-- Ingres column types H2 has no exact match for (money, nchar, ingresdate ...).
CREATE TABLE IF NOT EXISTS "$ingres".ii_coltypes (
	table_owner VARCHAR(256) NOT NULL, table_name VARCHAR(256) NOT NULL, column_name VARCHAR(256) NOT NULL,
	ingtype VARCHAR(64) NOT NULL, ing_length INTEGER NOT NULL, ing_scale INTEGER NOT NULL, ing_code SMALLINT NOT NULL,
	PRIMARY KEY (table_owner, table_name, column_name))
;
CREATE TABLE IF NOT EXISTS "$ingres".ii_multi_locations_t (
	table_owner VARCHAR(256) NOT NULL, table_name VARCHAR(256) NOT NULL, loc_sequence INTEGER NOT NULL,
	location_name VARCHAR(256) NOT NULL, PRIMARY KEY (table_owner, table_name, loc_sequence))
;
CREATE TABLE IF NOT EXISTS "$ingres".ii_rules_t (
	rule_owner VARCHAR(256) NOT NULL, rule_name VARCHAR(256) NOT NULL, table_owner VARCHAR(256) NOT NULL,
	table_name VARCHAR(256) NOT NULL, create_date VARCHAR(25), text CLOB NOT NULL,
	PRIMARY KEY (rule_owner, rule_name))
;
CREATE TABLE IF NOT EXISTS "$ingres".ii_events_t (
	event_owner VARCHAR(256) NOT NULL, event_name VARCHAR(256) NOT NULL, create_date VARCHAR(25),
	text CLOB NOT NULL, PRIMARY KEY (event_owner, event_name))
;
CREATE TABLE IF NOT EXISTS "$ingres".ii_procedures_t (
	procedure_owner VARCHAR(256) NOT NULL, procedure_name VARCHAR(256) NOT NULL, create_date VARCHAR(25),
	row_proc CHAR(1) DEFAULT 'N' NOT NULL, text CLOB NOT NULL, PRIMARY KEY (procedure_owner, procedure_name))
;
CREATE TABLE IF NOT EXISTS "$ingres".ii_proc_params_t (
	procedure_owner VARCHAR(256) NOT NULL, procedure_name VARCHAR(256) NOT NULL, param_sequence INTEGER NOT NULL,
	param_name VARCHAR(256) NOT NULL, param_datatype VARCHAR(64) NOT NULL, param_length INTEGER NOT NULL,
	param_scale INTEGER NOT NULL, param_nulls CHAR(1) NOT NULL, param_defaults CHAR(1) NOT NULL,
	param_default_val VARCHAR(1500), param_output CHAR(1) NOT NULL, param_inout CHAR(1) NOT NULL,
	PRIMARY KEY (procedure_owner, procedure_name, param_sequence))
;
CREATE TABLE IF NOT EXISTS "$ingres".ii_alarms_t (
	alarm_owner VARCHAR(256) NOT NULL, alarm_name VARCHAR(256) NOT NULL, object_owner VARCHAR(256) NOT NULL,
	object_name VARCHAR(256) NOT NULL, object_type CHAR(1) NOT NULL, create_date VARCHAR(25),
	subject_type CHAR(1) NOT NULL, security_user VARCHAR(256) NOT NULL, security_number SMALLINT NOT NULL,
	dbevent_name VARCHAR(256) NOT NULL, dbevent_owner VARCHAR(256) NOT NULL, dbevent_text VARCHAR(256) NOT NULL,
	text CLOB NOT NULL, PRIMARY KEY (alarm_owner, alarm_name))
;
-- One row per privilege granted on a table, view, procedure, dbevent or sequence.
CREATE TABLE IF NOT EXISTS "$ingres".ii_permits_t (
	object_owner VARCHAR(256) NOT NULL, object_name VARCHAR(256) NOT NULL, object_type CHAR(1) NOT NULL,
	permit_number SMALLINT NOT NULL, permit_grantor VARCHAR(256) NOT NULL, permit_user VARCHAR(256) NOT NULL,
	grantee_type CHAR(1) NOT NULL, privilege VARCHAR(32) NOT NULL, grant_option CHAR(1) NOT NULL,
	create_date VARCHAR(25), text VARCHAR(4000) NOT NULL,
	PRIMARY KEY (object_owner, object_name, object_type, permit_number))
;
-- The database's owner (dbmsinfo('dba')).
CREATE TABLE IF NOT EXISTS "$ingres".ii_dbinfo (dba VARCHAR(256) NOT NULL)
;
CREATE TABLE IF NOT EXISTS "$ingres".iidbcapabilities (cap_capability CHAR(32) NOT NULL PRIMARY KEY, cap_value CHAR(32) NOT NULL)
;
MERGE INTO "$ingres".iidbcapabilities (cap_capability, cap_value) KEY (cap_capability) VALUES
	('INGRES', 'Y'), ('INGRES/SQL_LEVEL', '01100'), ('COMMON/SQL_LEVEL', '01100'), ('OPEN/SQL_LEVEL', '00904'),
	('INGRES/QUEL_LEVEL', '00000'), ('DBMS_TYPE', 'INGRES'), ('DB_NAME_CASE', 'LOWER'),
	('DB_DELIMITED_CASE', 'MIXED'), ('DB_REAL_USER_CASE', 'LOWER'), ('MIXEDCASE_NAMES', 'N'),
	('ESCAPE', 'Y'), ('OWNER_NAME', 'QUOTED'), ('SAVEPOINTS', 'Y'), ('UNIQUE_KEY_REQ', 'N'),
	('NATIONAL_CHARACTER_SET', 'Y'), ('PHYSICAL_SOURCE', 'T'), ('STANDARD_CATALOG_LEVEL', '01100'),
	('MAX_COLUMNS', '1024'), ('SQL_MAX_BYTE_COLUMN_LEN', '32000'), ('SQL_MAX_VBYT_COLUMN_LEN', '32000'),
	('SQL_MAX_CHAR_COLUMN_LEN', '32000'), ('SQL_MAX_VCHR_COLUMN_LEN', '32000'),
	('SQL_MAX_NCHR_COLUMN_LEN', '16000'), ('SQL_MAX_NVCHR_COLUMN_LEN', '16000'),
	('SQL_MAX_SCHEMA_NAME_LEN', '32'), ('SQL_MAX_PROCEDURE_NAME_LEN', '32'), ('SQL_MAX_TABLE_NAME_LEN', '32'),
	('SQL_MAX_COLUMN_NAME_LEN', '32'), ('SQL_MAX_USER_NAME_LEN', '32'), ('SQL_MAX_DECIMAL_PRECISION', '39')
;
-- Every column of a table or view, with its Ingres type (a recorded one, else the one matching H2's).
CREATE OR REPLACE VIEW "$ingres".ii_column_info AS
SELECT c.table_schema, c.table_name, c.column_name, c.ordinal_position, c.is_nullable, c.column_default,
	c.is_identity, c.identity_generation, c.remarks,
	COALESCE(ct.ingtype, "$ingres".ii_col_type(c.data_type, c.character_maximum_length, c.numeric_precision, c.numeric_scale, c.datetime_precision)) ingtype,
	COALESCE(ct.ing_length, "$ingres".ii_col_length(c.data_type, c.character_maximum_length, c.numeric_precision, c.numeric_scale, c.datetime_precision)) ing_length,
	COALESCE(ct.ing_scale, "$ingres".ii_col_scale(c.data_type, c.character_maximum_length, c.numeric_precision, c.numeric_scale, c.datetime_precision)) ing_scale,
	COALESCE(ct.ing_code, "$ingres".ii_col_code(c.data_type, c.character_maximum_length, c.numeric_precision, c.numeric_scale, c.datetime_precision)) ing_code,
	"$ingres".ii_col_width(c.data_type, c.character_maximum_length, c.numeric_precision, c.numeric_scale, c.datetime_precision) ing_width
FROM information_schema.columns c
LEFT JOIN "$ingres".ii_coltypes ct ON ct.table_owner = c.table_schema AND ct.table_name = c.table_name AND ct.column_name = c.column_name
WHERE c.table_schema <> 'information_schema'
;
CREATE OR REPLACE VIEW "$ingres".iicolumns AS
SELECT CAST(i.table_name AS CHAR(32)) table_name, CAST(i.table_schema AS CHAR(32)) table_owner,
	CAST(i.column_name AS CHAR(32)) column_name, CAST(i.ingtype AS CHAR(32)) column_datatype,
	CAST(i.ing_length AS INTEGER) column_length, CAST(i.ing_scale AS INTEGER) column_scale,
	CAST(CASE WHEN i.is_nullable = 'YES' THEN 'Y' ELSE 'N' END AS CHAR(1)) column_nulls,
	CAST(CASE WHEN i.column_default IS NOT NULL OR i.is_nullable = 'YES' THEN 'Y' ELSE 'N' END AS CHAR(1)) column_defaults,
	CAST(i.ordinal_position AS INTEGER) column_sequence,
	CAST("$ingres".ii_keyseq(o.storage_keys, i.column_name) AS INTEGER) key_sequence,
	CAST('A' AS CHAR(1)) sort_direction, CAST(i.ing_code AS SMALLINT) column_ingdatatype,
	CAST(0 AS SMALLINT) column_collid, CAST(i.ingtype AS CHAR(32)) column_internal_datatype,
	CAST(i.ing_width AS INTEGER) column_internal_length, CAST(i.ing_code AS SMALLINT) column_internal_ingtype,
	CAST(CASE WHEN i.is_identity = 'YES' THEN 'Y' ELSE 'N' END AS CHAR(1)) column_system_maintained,
	CAST(CASE WHEN o.obj_type = 'V' THEN 'N' ELSE 'Y' END AS CHAR(1)) column_updateable,
	CAST(CASE WHEN i.column_default IS NOT NULL OR i.is_nullable = 'YES' THEN 'Y' ELSE 'N' END AS CHAR(1)) column_has_default,
	CAST(i.column_default AS VARCHAR(1501)) column_default_val, CAST('N' AS CHAR(1)) security_audit_key,
	CAST(CASE WHEN i.identity_generation = 'ALWAYS' THEN 'Y' ELSE 'N' END AS CHAR(1)) column_always_ident,
	CAST(CASE WHEN i.identity_generation = 'BY DEFAULT' THEN 'Y' ELSE 'N' END AS CHAR(1)) column_bydefault_ident,
	CAST('N' AS CHAR(1)) column_encrypted, CAST(0 AS INTEGER) column_encrypt_width,
	CAST('N' AS CHAR(1)) column_encrypt_salt, CAST('N' AS CHAR(1)) column_encrypt_crc,
	CAST(COALESCE(o.location_name, '') AS CHAR(32)) column_location
FROM "$ingres".ii_column_info i
LEFT JOIN "$ingres".ii_objects o ON o.obj_owner = i.table_schema AND o.obj_name = i.table_name AND o.obj_type IN ('T', 'V')
;
CREATE OR REPLACE VIEW "$ingres".iitables AS
SELECT CAST(o.obj_name AS CHAR(32)) table_name, CAST(o.obj_owner AS CHAR(32)) table_owner,
	CAST(o.create_date AS CHAR(25)) create_date, CAST(COALESCE(o.alter_date, o.create_date) AS CHAR(25)) alter_date,
	CAST(o.obj_type AS CHAR(1)) table_type, CAST('N' AS CHAR(1)) table_subtype, CAST('II11.2' AS CHAR(8)) table_version,
	CAST(CASE WHEN o.obj_owner = '$ingres' THEN 'S' ELSE 'U' END AS CHAR(1)) system_use,
	CAST('N' AS CHAR(1)) table_stats,
	CAST(CASE WHEN EXISTS (SELECT 1 FROM "$ingres".ii_objects x WHERE x.obj_type = 'I' AND x.reltid = o.reltid) AND o.obj_type = 'T' THEN 'Y' ELSE 'N' END AS CHAR(1)) table_indexes,
	CAST('N' AS CHAR(1)) is_readonly, CAST('N' AS CHAR(1)) concurrent_access,
	CAST(COALESCE(t.row_count_estimate, 0) AS BIGINT) num_rows,
	CAST(o.storage_structure AS CHAR(16)) storage_structure, o.is_compressed, o.key_is_compressed,
	CAST(CASE WHEN o.obj_type = 'V' THEN ' ' ELSE o.duplicate_rows END AS CHAR(1)) duplicate_rows, o.unique_rule,
	CAST(1 + COALESCE(t.row_count_estimate, 0) * w.row_width / o.page_size AS INTEGER) number_pages,
	CAST(0 AS INTEGER) overflow_pages, CAST(w.row_width AS INTEGER) row_width, CAST(0 AS INTEGER) expire_date,
	CAST(COALESCE(o.modify_date, o.create_date) AS CHAR(25)) modify_date, CAST(o.location_name AS CHAR(32)) location_name,
	CAST('N' AS CHAR(1)) table_integrities,
	CAST(CASE WHEN EXISTS (SELECT 1 FROM "$ingres".ii_permits_t p WHERE p.object_owner = o.obj_owner AND p.object_name = o.obj_name) THEN 'Y' ELSE 'N' END AS CHAR(1)) table_permits,
	CAST('N' AS CHAR(1)) all_to_all, CAST('N' AS CHAR(1)) ret_to_all, o.is_journalled,
	CAST('N' AS CHAR(1)) view_base,
	CAST(CASE WHEN EXISTS (SELECT 1 FROM "$ingres".ii_multi_locations_t m WHERE m.table_owner = o.obj_owner AND m.table_name = o.obj_name) THEN 'Y' ELSE 'N' END AS CHAR(1)) multi_locations,
	CAST(80 AS SMALLINT) table_ifillpct, CAST(0 AS SMALLINT) table_dfillpct, CAST(70 AS SMALLINT) table_lfillpct,
	CAST(0 AS INTEGER) table_minpages, CAST(0 AS INTEGER) table_maxpages,
	CAST(0 AS INTEGER) table_relstamp1, CAST(0 AS INTEGER) table_relstamp2,
	o.reltid table_reltid, o.reltidx table_reltidx, o.unique_scope,
	CAST(4 AS INTEGER) allocation_size, CAST(16 AS INTEGER) extend_size,
	CAST(1 + COALESCE(t.row_count_estimate, 0) * w.row_width / o.page_size AS INTEGER) allocated_pages,
	CAST(' ' AS CHAR(1)) label_granularity, CAST('N' AS CHAR(1)) row_security_audit, CAST(' ' AS CHAR(8)) security_label,
	o.page_size table_pagesize, CAST(5 AS SMALLINT) table_relversion, CAST(w.row_width AS INTEGER) table_reltotwid,
	CAST(0 AS SMALLINT) table_reltcpri, CAST(o.page_size / GREATEST(w.row_width, 1) AS INTEGER) tups_per_page,
	CAST(0 AS INTEGER) keys_per_page, CAST(0 AS INTEGER) keys_per_leaf,
	CAST(0 AS SMALLINT) phys_partitions, CAST(0 AS SMALLINT) partition_dimensions,
	CAST('N' AS CHAR(1)) encrypted_columns, CAST(0 AS SMALLINT) encryption_version, CAST(' ' AS CHAR(8)) encryption_type,
	CAST(w.row_width AS INTEGER) table_reldatawid, CAST(w.row_width AS INTEGER) table_reltotdatawid
FROM "$ingres".ii_objects o
LEFT JOIN information_schema.tables t ON o.obj_type = 'T' AND t.table_schema = o.obj_owner AND t.table_name = o.obj_name
LEFT JOIN (SELECT table_schema, table_name, SUM(ing_width) row_width FROM "$ingres".ii_column_info GROUP BY table_schema, table_name) w
	ON w.table_schema = o.obj_owner AND w.table_name = o.obj_name
WHERE o.obj_type IN ('T', 'V', 'I')
;
CREATE OR REPLACE VIEW "$ingres".iidbms_comment AS
SELECT o.reltid comtabbase, o.reltidx comtabidx, CAST(0 AS SMALLINT) comattid, CAST(1 AS SMALLINT) comtype,
	CAST('' AS CHAR(60)) short_remark, CAST(0 AS SMALLINT) text_sequence, CAST(t.remarks AS VARCHAR(1600)) long_remark
FROM "$ingres".ii_objects o JOIN information_schema.tables t ON t.table_schema = o.obj_owner AND t.table_name = o.obj_name
WHERE o.obj_type IN ('T', 'V') AND t.remarks IS NOT NULL AND t.remarks <> ''
UNION ALL
SELECT o.reltid, o.reltidx, CAST(c.ordinal_position AS SMALLINT), CAST(2 AS SMALLINT), CAST('' AS CHAR(60)),
	CAST(0 AS SMALLINT), CAST(c.remarks AS VARCHAR(1600))
FROM "$ingres".ii_objects o JOIN information_schema.columns c ON c.table_schema = o.obj_owner AND c.table_name = o.obj_name
WHERE o.obj_type IN ('T', 'V') AND c.remarks IS NOT NULL AND c.remarks <> ''
;
CREATE OR REPLACE VIEW "$ingres".iiindexes AS
SELECT CAST(o.obj_name AS CHAR(32)) index_name, CAST(o.obj_owner AS CHAR(32)) index_owner,
	CAST(o.create_date AS CHAR(25)) create_date, CAST(x.table_name AS CHAR(32)) base_name,
	CAST(x.table_schema AS CHAR(32)) base_owner, CAST(o.storage_structure AS CHAR(16)) storage_structure,
	o.is_compressed, CAST(CASE WHEN x.index_type_name IN ('UNIQUE INDEX', 'PRIMARY KEY') THEN 'U' ELSE 'D' END AS CHAR(1)) unique_rule,
	o.page_size index_pagesize, o.key_is_compressed,
	CAST(CASE WHEN x.index_type_name IN ('UNIQUE INDEX', 'PRIMARY KEY') THEN COALESCE(NULLIF(o.unique_scope, ' '), 'R') ELSE ' ' END AS CHAR(1)) unique_scope,
	CAST(CASE WHEN o.obj_owner = '$ingres' THEN 'S' WHEN x.is_generated THEN 'G' ELSE 'U' END AS CHAR(1)) system_use,
	o.persistent
FROM "$ingres".ii_objects o JOIN information_schema.indexes x ON x.index_schema = o.obj_owner AND x.index_name = o.obj_name
WHERE o.obj_type = 'I'
;
CREATE OR REPLACE VIEW "$ingres".iiindex_columns AS
SELECT CAST(c.index_name AS CHAR(32)) index_name, CAST(c.index_schema AS CHAR(32)) index_owner,
	CAST(c.column_name AS CHAR(32)) column_name, CAST(c.ordinal_position AS SMALLINT) key_sequence,
	CAST(CASE WHEN c.ordering_specification = 'DESC' THEN 'D' ELSE 'A' END AS CHAR(1)) sort_direction
FROM information_schema.index_columns c
;
CREATE OR REPLACE VIEW "$ingres".iikeys AS
SELECT CAST(k.constraint_name AS CHAR(32)) constraint_name, CAST(k.constraint_schema AS CHAR(32)) schema_name,
	CAST(k.table_name AS CHAR(32)) table_name, CAST(k.column_name AS CHAR(32)) column_name,
	CAST(k.ordinal_position AS SMALLINT) key_position
FROM information_schema.key_column_usage k
;
CREATE OR REPLACE VIEW "$ingres".iiconstraints AS
SELECT CAST(c.constraint_name AS CHAR(32)) constraint_name, CAST(c.constraint_schema AS CHAR(32)) schema_name,
	CAST(c.table_name AS CHAR(32)) table_name,
	CAST(CASE c.constraint_type WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'CHECK' THEN 'C' ELSE 'R' END AS CHAR(1)) constraint_type,
	CAST(COALESCE(o.create_date, '') AS CHAR(25)) create_date,
	CAST(r."X" AS BIGINT) text_sequence, CAST(SUBSTRING(c.txt, (r."X" - 1) * 240 + 1, 240) AS VARCHAR(240)) text_segment,
	CAST(CASE WHEN c.constraint_schema = '$ingres' THEN 'S' WHEN LOWER(c.constraint_name) LIKE 'constraint_%' THEN 'G' ELSE 'U' END AS CHAR(1)) system_use
FROM (SELECT tc.*, "$ingres".ii_constraint_text(tc.constraint_schema, tc.constraint_name, tc.constraint_type) txt
	FROM information_schema.table_constraints tc) c
JOIN SYSTEM_RANGE(1, 1000) r ON r."X" <= GREATEST(1, CEIL(CHAR_LENGTH(c.txt) / 240.0))
LEFT JOIN "$ingres".ii_objects o ON o.obj_owner = c.table_schema AND o.obj_name = c.table_name AND o.obj_type = 'T'
;
CREATE OR REPLACE VIEW "$ingres".iiref_constraints AS
SELECT CAST(r.constraint_name AS CHAR(32)) ref_constraint_name, CAST(r.constraint_schema AS CHAR(32)) ref_schema_name,
	CAST(f.table_name AS CHAR(32)) ref_table_name, CAST(r.unique_constraint_name AS CHAR(32)) unique_constraint_name,
	CAST(r.unique_constraint_schema AS CHAR(32)) unique_schema_name, CAST(u.table_name AS CHAR(32)) unique_table_name,
	CAST(r.update_rule AS CHAR(12)) update_rule, CAST(r.delete_rule AS CHAR(12)) delete_rule
FROM information_schema.referential_constraints r
JOIN information_schema.table_constraints f ON f.constraint_schema = r.constraint_schema AND f.constraint_name = r.constraint_name
JOIN information_schema.table_constraints u ON u.constraint_schema = r.unique_constraint_schema AND u.constraint_name = r.unique_constraint_name
;
CREATE OR REPLACE VIEW "$ingres".iiviews AS
SELECT CAST(v.table_name AS CHAR(32)) table_name, CAST(v.table_schema AS CHAR(32)) table_owner,
	CAST('S' AS CHAR(1)) view_dml, CAST(v.check_opt AS CHAR(1)) check_option,
	CAST(r."X" AS BIGINT) text_sequence, CAST(SUBSTRING(v.txt, (r."X" - 1) * 240 + 1, 240) AS VARCHAR(240)) text_segment
FROM (SELECT x.table_schema, x.table_name, COALESCE(o.check_option, 'N') check_opt,
		COALESCE(o.view_text, 'create view ' || x.table_name || ' as ' || x.view_definition) txt
	FROM information_schema.views x
	LEFT JOIN "$ingres".ii_objects o ON o.obj_owner = x.table_schema AND o.obj_name = x.table_name AND o.obj_type = 'V') v
JOIN SYSTEM_RANGE(1, 1000) r ON r."X" <= GREATEST(1, CEIL(CHAR_LENGTH(v.txt) / 240.0))
;
CREATE OR REPLACE VIEW "$ingres".iiprocedures AS
SELECT CAST(p.procedure_name AS CHAR(32)) procedure_name, CAST(p.procedure_owner AS CHAR(32)) procedure_owner,
	CAST(p.create_date AS CHAR(25)) create_date, CAST('N' AS CHAR(1)) proc_subtype,
	CAST(r."X" AS BIGINT) text_sequence, CAST(SUBSTRING(p.text, (r."X" - 1) * 240 + 1, 240) AS VARCHAR(240)) text_segment,
	p.row_proc, CAST(CASE WHEN p.procedure_owner = '$ingres' THEN 'S' ELSE 'U' END AS CHAR(1)) system_use
FROM "$ingres".ii_procedures_t p JOIN SYSTEM_RANGE(1, 1000) r ON r."X" <= GREATEST(1, CEIL(CHAR_LENGTH(p.text) / 240.0))
;
CREATE OR REPLACE VIEW "$ingres".iiproc_params AS
SELECT CAST(procedure_name AS CHAR(32)) procedure_name, CAST(procedure_owner AS CHAR(32)) procedure_owner,
	CAST(param_name AS CHAR(32)) param_name, param_sequence, CAST(param_datatype AS CHAR(32)) param_datatype,
	param_length, param_scale, param_nulls, param_defaults, CAST(param_default_val AS VARCHAR(1500)) param_default_val,
	param_output, param_inout
FROM "$ingres".ii_proc_params_t
;
CREATE OR REPLACE VIEW "$ingres".iirules AS
SELECT CAST(x.rule_name AS CHAR(32)) rule_name, CAST(x.rule_owner AS CHAR(32)) rule_owner,
	CAST(x.table_name AS CHAR(32)) table_name, CAST(x.create_date AS CHAR(25)) create_date,
	CAST(r."X" AS BIGINT) text_sequence, CAST(SUBSTRING(x.text, (r."X" - 1) * 240 + 1, 240) AS VARCHAR(240)) text_segment,
	CAST(CASE WHEN x.rule_owner = '$ingres' THEN 'S' ELSE 'U' END AS CHAR(1)) system_use
FROM "$ingres".ii_rules_t x JOIN SYSTEM_RANGE(1, 1000) r ON r."X" <= GREATEST(1, CEIL(CHAR_LENGTH(x.text) / 240.0))
;
CREATE OR REPLACE VIEW "$ingres".iievents AS
SELECT CAST(e.event_name AS CHAR(32)) event_name, CAST(e.event_owner AS CHAR(32)) event_owner,
	CAST(e.create_date AS CHAR(25)) create_date,
	CAST(r."X" AS BIGINT) text_sequence, CAST(SUBSTRING(e.text, (r."X" - 1) * 240 + 1, 240) AS VARCHAR(240)) text_segment
FROM "$ingres".ii_events_t e JOIN SYSTEM_RANGE(1, 1000) r ON r."X" <= GREATEST(1, CEIL(CHAR_LENGTH(e.text) / 240.0))
;
CREATE OR REPLACE VIEW "$ingres".iisecurity_alarms AS
SELECT CAST(a.alarm_name AS CHAR(32)) alarm_name, CAST(a.object_name AS CHAR(32)) object_name,
	CAST(a.object_owner AS CHAR(32)) object_owner, a.object_type, CAST(a.create_date AS CHAR(25)) create_date,
	a.subject_type, CAST(a.security_user AS CHAR(32)) security_user, a.security_number,
	CAST(a.dbevent_name AS CHAR(32)) dbevent_name, CAST(a.dbevent_owner AS CHAR(32)) dbevent_owner,
	CAST(a.dbevent_text AS VARCHAR(256)) dbevent_text,
	CAST(r."X" AS BIGINT) text_sequence, CAST(SUBSTRING(a.text, (r."X" - 1) * 240 + 1, 240) AS VARCHAR(240)) text_segment
FROM "$ingres".ii_alarms_t a JOIN SYSTEM_RANGE(1, 1000) r ON r."X" <= GREATEST(1, CEIL(CHAR_LENGTH(a.text) / 240.0))
;
CREATE OR REPLACE VIEW "$ingres".iipermits AS
SELECT CAST(p.object_name AS CHAR(32)) object_name, CAST(p.object_owner AS CHAR(32)) object_owner,
	CAST(p.permit_grantor AS CHAR(32)) permit_grantor, p.object_type, CAST(p.create_date AS CHAR(25)) create_date,
	CAST(p.permit_user AS CHAR(32)) permit_user,
	CAST(CASE WHEN p.grant_option = 'Y' THEN 1 ELSE 0 END AS SMALLINT) permit_depth, p.permit_number,
	CAST(r."X" AS BIGINT) text_sequence, CAST(SUBSTRING(p.text, (r."X" - 1) * 240 + 1, 240) AS VARCHAR(240)) text_segment
FROM "$ingres".ii_permits_t p JOIN SYSTEM_RANGE(1, 1000) r ON r."X" <= GREATEST(1, CEIL(CHAR_LENGTH(p.text) / 240.0))
;
CREATE OR REPLACE VIEW "$ingres".iisynonyms AS
SELECT CAST(s.synonym_name AS CHAR(32)) synonym_name, CAST(s.synonym_schema AS CHAR(32)) synonym_owner,
	CAST(s.synonym_for AS CHAR(32)) table_name, CAST(s.synonym_for_schema AS CHAR(32)) table_owner
FROM information_schema.synonyms s
;
CREATE OR REPLACE VIEW "$ingres".iisequences AS
SELECT CAST(s.sequence_name AS CHAR(32)) seq_name, CAST(s.sequence_schema AS CHAR(32)) seq_owner,
	CAST(COALESCE(o.create_date, '') AS CHAR(25)) create_date, CAST(COALESCE(o.alter_date, o.create_date, '') AS CHAR(25)) modify_date,
	CAST(CASE UPPER(s.data_type) WHEN 'BIGINT' THEN 'bigint' WHEN 'NUMERIC' THEN 'decimal' WHEN 'DECIMAL' THEN 'decimal' ELSE 'integer' END AS CHAR(7)) data_type,
	CAST(CASE UPPER(s.data_type) WHEN 'BIGINT' THEN 8 WHEN 'NUMERIC' THEN s.numeric_precision / 2 + 1 WHEN 'DECIMAL' THEN s.numeric_precision / 2 + 1 ELSE 4 END AS SMALLINT) seq_length,
	CAST(CASE WHEN UPPER(s.data_type) IN ('NUMERIC', 'DECIMAL') THEN s.numeric_precision ELSE 0 END AS INTEGER) seq_precision,
	CAST(s.start_value AS DECIMAL(31)) start_value, CAST(s.increment AS DECIMAL(31)) increment_value,
	CAST(s.base_value AS DECIMAL(31)) next_value, CAST(s.minimum_value AS DECIMAL(31)) min_value,
	CAST(s.maximum_value AS DECIMAL(31)) max_value, CAST(s.cache AS INTEGER) cache_size,
	CAST(COALESCE(o.start_flag, 'N') AS CHAR(1)) start_flag, CAST(COALESCE(o.incr_flag, 'N') AS CHAR(1)) incr_flag,
	CAST(CASE WHEN s.minimum_value <> CASE WHEN s.increment > 0 THEN 1 ELSE -s.maximum_value - CASE WHEN UPPER(s.data_type) IN ('NUMERIC', 'DECIMAL') THEN 0 ELSE 1 END END THEN 'Y' ELSE 'N' END AS CHAR(1)) min_flag,
	CAST(CASE WHEN s.increment > 0 AND s.maximum_value < CASE UPPER(s.data_type) WHEN 'BIGINT' THEN 9223372036854775807 WHEN 'INTEGER' THEN 2147483647 ELSE POWER(10, s.numeric_precision) - 1 END OR s.increment < 0 AND s.maximum_value <> -1 THEN 'Y' ELSE 'N' END AS CHAR(1)) max_flag,
	CAST('N' AS CHAR(1)) restart_flag, CAST(CASE WHEN s.cache > 1 THEN 'Y' ELSE 'N' END AS CHAR(1)) cache_flag,
	CAST(CASE WHEN s.cycle_option = 'YES' THEN 'Y' ELSE 'N' END AS CHAR(1)) cycle_flag, CAST('N' AS CHAR(1)) order_flag,
	CAST(COALESCE(o.unordered_flag, 'N') AS CHAR(1)) unordered_flag,
	CAST(CASE WHEN o.unordered_flag = 'Y' THEN 'N' ELSE 'Y' END AS CHAR(1)) seql_flag, CAST('N' AS CHAR(1)) ident_flag
FROM information_schema.sequences s
LEFT JOIN "$ingres".ii_objects o ON o.obj_owner = s.sequence_schema AND o.obj_name = s.sequence_name AND o.obj_type = 'Q'
WHERE NOT (s.sequence_schema = '$ingres' AND s.sequence_name IN ('ii_reltid', 'ii_reltidx'))
;
CREATE OR REPLACE VIEW "$ingres".iimulti_locations AS
SELECT CAST(table_name AS CHAR(32)) table_name, CAST(table_owner AS CHAR(32)) table_owner, loc_sequence,
	CAST(location_name AS CHAR(32)) location_name
FROM "$ingres".ii_multi_locations_t
;
CREATE OR REPLACE VIEW "$ingres".iicolumn_locations AS
SELECT CAST(table_name AS CHAR(32)) table_name, CAST(table_owner AS CHAR(32)) table_owner,
	CAST(column_name AS CHAR(32)) column_name, column_sequence, CAST(column_location AS CHAR(32)) location_name,
	CAST(1 AS INTEGER) loc_sequence, TRUE is_default
FROM "$ingres".iicolumns WHERE 1 = 0
;
CREATE OR REPLACE VIEW "$ingres".iidistschemes AS
SELECT CAST(obj_name AS CHAR(32)) table_name, CAST(obj_owner AS CHAR(32)) table_owner, CAST(0 AS SMALLINT) dimension,
	CAST(0 AS SMALLINT) partitioning_columns, CAST(0 AS SMALLINT) logical_partitions, CAST('' AS CHAR(12)) partition_rule
FROM "$ingres".ii_objects WHERE 1 = 0
;
CREATE OR REPLACE VIEW "$ingres".iidistcols AS
SELECT CAST(obj_name AS CHAR(32)) table_name, CAST(obj_owner AS CHAR(32)) table_owner, CAST(0 AS SMALLINT) dimension,
	CAST('' AS CHAR(32)) column_name, CAST(0 AS SMALLINT) column_sequence, CAST('' AS CHAR(32)) column_datatype
FROM "$ingres".ii_objects WHERE 1 = 0
;
CREATE OR REPLACE VIEW "$ingres".iilpartitions AS
SELECT CAST(obj_name AS CHAR(32)) table_name, CAST(obj_owner AS CHAR(32)) table_owner, CAST(0 AS SMALLINT) dimension,
	CAST(0 AS SMALLINT) logical_partseq, CAST('' AS CHAR(32)) partition_name, CAST(0 AS SMALLINT) value_sequence,
	CAST(0 AS SMALLINT) column_sequence, CAST('' AS CHAR(2)) operator, CAST('' AS VARCHAR(1500)) "value"
FROM "$ingres".ii_objects WHERE 1 = 0
;
CREATE OR REPLACE VIEW "$ingres".iidbconstants AS
SELECT CAST(CURRENT_SCHEMA AS CHAR(32)) user_name, CAST(dba AS CHAR(32)) dba_name, CAST('$ingres' AS CHAR(32)) system_owner
FROM "$ingres".ii_dbinfo
;
