-- Tables of the built-in Apache Derby database (SchemaManager.CreateWBETables).
-- One statement per line. Creates the current schemas: assets and labels, the schema
-- versions (PROPERTIES), the time-based store (version 5) and the users and groups (version 1).
CREATE TABLE PROPERTIES (name VARCHAR(256) NOT NULL, propvalue VARCHAR(256), PRIMARY KEY (name));
CREATE TABLE MAESTRO_ASSET (id VARCHAR(64) NOT NULL, version INTEGER NOT NULL, name VARCHAR(256), type INTEGER, latest INTEGER, locked INTEGER, lockedby VARCHAR(256), enabled INTEGER, createtime TIMESTAMP, modifytime TIMESTAMP, folder VARCHAR(1024), content_size INTEGER, content CLOB, PRIMARY KEY (id, version));
CREATE TABLE LABELS (label VARCHAR(256) NOT NULL, id VARCHAR(64) NOT NULL, version INTEGER NOT NULL, PRIMARY KEY (label, id));
CREATE TABLE time_based_asset (id VARCHAR(64) NOT NULL, name VARCHAR(256), type INTEGER, streamid VARCHAR(256), workflowid VARCHAR(64), firetime TIMESTAMP, createtime TIMESTAMP, content_size INTEGER, content CLOB, expiretime TIMESTAMP, event_inst VARCHAR(64), asset_id VARCHAR(64), sequence BIGINT, info VARCHAR(32) DEFAULT '0');
CREATE VIEW UTE_TB_Data (name, type, time, instid, id) AS SELECT a.name, t.type, t.firetime, t.event_inst, t.id FROM time_based_asset t LEFT OUTER JOIN MAESTRO_ASSET a ON a.id = t.asset_id AND a.latest = 1;
CREATE TABLE auth_users (name VARCHAR(256) NOT NULL, password VARCHAR(256), groups VARCHAR(1024), detail VARCHAR(256), PRIMARY KEY (name));
CREATE TABLE auth_groups (name VARCHAR(256) NOT NULL, detail VARCHAR(256), PRIMARY KEY (name));
INSERT INTO auth_groups (name, detail) VALUES ('WBEAdmins', 'Events Admin users group');
INSERT INTO auth_groups (name, detail) VALUES ('WBEUsers', 'Events users group');
INSERT INTO auth_users (name, password, detail, groups) VALUES ('admin', 'password', 'Default admin user', 'WBEAdmins');
INSERT INTO auth_users (name, password, detail, groups) VALUES ('maestro', 'maestro', 'Default server user', 'WBEAdmins');
INSERT INTO PROPERTIES VALUES ('TB_SCHEMA_VER', '5');
INSERT INTO PROPERTIES VALUES ('AUTH_SCHEMA_VER', '1');
