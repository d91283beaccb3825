-- Time-based store, version 3 to 4: the sequence column. Existing rows keep a NULL sequence.
ALTER TABLE time_based_asset ADD COLUMN sequence BIGINT;
