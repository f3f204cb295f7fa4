/*
 * Holds SQL text constants, built by concatenation, for the user-data table and the
 * table-of-contents metadata table. Each "?" is a positional parameter, bound in the order its
 * clauses appear. The ${additionalCondition} token stays in the text for the caller to replace
 * before the query runs.
 */
package com.pb.spectrum.matching.tablemgt.config;

public interface DictionaryQueryTemplates {
	
	String SELECT_FIELDS = "select TYPE_NAME, TABLE_NAME, KEY_FIELD, VALUE_FIELD ";
	
	String WHERE_DICTIONARY = "TYPE_NAME = ? and TABLE_NAME = ?";
	
	// Statements to query user dictionary
	
	String SELECT_ALL_USER = 
			SELECT_FIELDS +
			"from AMM_TABLE_MGT_USER_DATA";
	
	String SELECT_DICTIONARY_USER = 
			SELECT_ALL_USER +	" where " +
			WHERE_DICTIONARY;
	
	/**
	 * The type and table parameters come first, then any extra condition, and the rows are sorted
	 * by KEY_FIELD.
	 */
	String QUERY_DICTIONARY_USER = 
			SELECT_DICTIONARY_USER +
			" ${additionalCondition}" +
			" order by KEY_FIELD";
	
	String QUERY_SINGLE_ENTRY_USER =
			SELECT_DICTIONARY_USER +
			" and KEY_FIELD = ?";
	
	// Statements to query table of contents
	
	String QUERY_ALL = "select * from AMM_TABLE_MGT_TABLE_METADATA";
	
	String QUERY_TYPE = QUERY_ALL + " where TYPE_NAME = ?";
	
	/**
	 * Restricts rows to USER_TABLE = 1. QUERY_USER_TABLE then adds TABLE_NAME as the second
	 * parameter.
	 */
	String QUERY_USER_TABLES = QUERY_TYPE + " and USER_TABLE = 1";

	String QUERY_DICTIONARY = QUERY_TYPE + " and TABLE_NAME = ?";

	String QUERY_USER_TABLE = QUERY_USER_TABLES + " and TABLE_NAME = ?";
	
	String QUERY_OLD = "select * from AMM_TABLE_MGT_TABLES where TYPE_NAME = ?";
	

}
