-- Drops the tables of the built-in Apache Derby database (SchemaManager.RemoveWBETables).
DROP VIEW UTE_TB_Data;
DROP TABLE time_based_asset;
DROP TABLE LABELS;
DROP TABLE MAESTRO_ASSET;
DROP TABLE auth_users;
DROP TABLE auth_groups;
DROP TABLE PROPERTIES;
