-- Stand-in for the DB2 for i catalog QSYS2 (SYSTABLES, SYSINDEXES, SYSCOLUMNS): no DB2 runs here.
-- DefaultService reads these views when a SCHEMA_NAME is given; they are computed from MariaDB's
-- information_schema and carry only the columns the code reads (plus TABLE_SCHEMA/TABLE_NAME to filter on).
-- Load: mysql -uroot < stubs/qsys2.sql   (re-runnable)
CREATE DATABASE IF NOT EXISTS QSYS2;

-- FILE_TYPE 'D' = data file (base table); other kinds get NULL
CREATE OR REPLACE VIEW QSYS2.SYSTABLES AS
SELECT TABLE_SCHEMA, TABLE_NAME, TABLE_COMMENT AS TABLE_TEXT,
       CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'D' END AS FILE_TYPE
  FROM information_schema.TABLES;

-- one row per index; IS_UNIQUE 'U' unique, 'D' duplicates allowed
CREATE OR REPLACE VIEW QSYS2.SYSINDEXES AS
SELECT TABLE_SCHEMA, TABLE_NAME, INDEX_NAME,
       CASE WHEN MIN(NON_UNIQUE) = 0 THEN 'U' ELSE 'D' END AS IS_UNIQUE,
       MAX(INDEX_COMMENT) AS LONG_COMMENT
  FROM information_schema.STATISTICS
 GROUP BY TABLE_SCHEMA, TABLE_NAME, INDEX_NAME;

-- LENGTH: characters for text, precision for numbers; COLUMN_HEADING from the column comment
CREATE OR REPLACE VIEW QSYS2.SYSCOLUMNS AS
SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, UPPER(DATA_TYPE) AS DATA_TYPE,
       COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, DATETIME_PRECISION) AS LENGTH,
       COLUMN_COMMENT AS COLUMN_HEADING, NUMERIC_SCALE
  FROM information_schema.COLUMNS;
