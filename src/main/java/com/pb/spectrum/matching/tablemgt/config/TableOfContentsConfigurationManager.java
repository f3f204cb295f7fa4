/*
 * Names the provider contract as a manager, adding no members.
 */
package com.pb.spectrum.matching.tablemgt.config;

public interface TableOfContentsConfigurationManager extends TableOfContentsConfigurationProvider {

}
