-- Time-based store, schema version 2 (DbTimeBasedStore.updateSchemaVersion).
CREATE TABLE time_based_asset (id VARCHAR(64) NOT NULL, name VARCHAR(256), type INTEGER, streamid VARCHAR(256), workflowid VARCHAR(64), firetime TIMESTAMP, createtime TIMESTAMP, content_size INTEGER, content CLOB);
