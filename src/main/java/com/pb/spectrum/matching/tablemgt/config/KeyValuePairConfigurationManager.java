package com.pb.spectrum.matching.tablemgt.config;

/**
 * The KeyValuePairConfigurationManager interface provides methods to manipulate
 * KeyValuePairs in the database.
 *
 */
public interface KeyValuePairConfigurationManager extends KeyValuePairConfigurationProvider {
}
