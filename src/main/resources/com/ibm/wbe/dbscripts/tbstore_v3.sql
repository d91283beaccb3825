-- Time-based store, version 2 to 3: expiry time, originating event instance and asset,
-- and the view of pending time-based objects.
ALTER TABLE time_based_asset ADD COLUMN expiretime TIMESTAMP;
ALTER TABLE time_based_asset ADD COLUMN event_inst VARCHAR(64);
ALTER TABLE time_based_asset ADD COLUMN asset_id VARCHAR(64);
CREATE VIEW UTE_TB_Data (name, type, time, instid, id) AS SELECT a.name, t.type, t.firetime, t.event_inst, t.id FROM time_based_asset t LEFT OUTER JOIN MAESTRO_ASSET a ON a.id = t.asset_id AND a.latest = 1;
