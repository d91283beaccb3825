-- Time-based store, version 4 to 5: the partition id column (info); existing rows are in partition 0.
ALTER TABLE time_based_asset ADD COLUMN info VARCHAR(32) DEFAULT '0';
