package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.List;

/**
 * The KeyValuePairConfigurationProvider interface provides methods to query and
 * mutate KeyValuePair objects.
 *
 */
@RemoteManager(beanName = "keyValuePairConfigurationManager",
	nodeType = NodeFilter.Configuration,
	destinationType = MessageType.PointToPoint,
	async = false)
public interface KeyValuePairConfigurationProvider {

	/**
	 * Finds a KeyValuePair  by Key
	 * 
	 * @param key
	 * @return KeyValuePair entity with key
	 */
	public KeyValuePair find(Key key);

	/**
	 * Persists a KeyValuePair in the database
	 * 
	 * @param entry
	 */
	public void persist(KeyValuePair entry);

	/**
	 * Removes KeyValuePairs with specified table type and table name
	 * 
	 * @param tableType
	 * @param tableName
	 */
	public void remove(String tableType, String tableName);
	
	/**
	 * Removes a KeyValuePair with associated key
	 * 
	 * @param key
	 */
	public void remove(Key key);

	/**
	 * Queries KeyValuePairs in the database.
	 * 
	 * @param tableType
	 * @param tableName
	 * @param searchBy
	 * @param searchTerm
	 * @return A list of KeyValuePairs matching that query and criteria
	 */
	public List<KeyValuePair> query(String tableType, String tableName, String searchBy, String searchTerm);

	/**
	 * Queries KeyValuePairs in the database.
	 * 
	 * @param tableType
	 * @param tableName
	 * @param searchTerm
	 * @return All KeyValuePairs matching that query
	 */
	public List<KeyValuePair> query(String tableType, String tableName, String searchTerm);

}
