package com.pb.spectrum.matching.tablemgt.config;

/**
 * Constants for the names of the database tables this component uses for storing data
 */
public interface TableMgtTables {
    
    /**
     * These strings are the exact names looked up in the database. Changing one means data stored
     * under the old name is no longer found.
     */
    String OLD_TABLES_TABLE = "AMM_TABLE_MGT_TABLES";
    
    String TABLES_TABLE = "AMM_TABLE_MGT_TABLE_METADATA";
    
    String LAST_MODIFIED = "LAST_MODIFIED";
    
    String USER_TABLE = "USER_TABLE";
    
    String TABLE_NAME = "TABLE_NAME";
    
    String BASE_TABLE_NAME = "BASE_TABLE_NAME";
    
    String TYPE_NAME = "TYPE_NAME";
    
    String USER_DATA_TABLE = "AMM_TABLE_MGT_USER_DATA";
    
    String KEY = "KEY_FIELD";
    
    String VALUE = "VALUE_FIELD";
}
