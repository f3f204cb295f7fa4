/*
 * Declares the remote contract for listing, saving, removing and looking up table-of-contents
 * entities. It is annotated as bean tableOfContentsConfigurationManager on configuration nodes,
 * using point-to-point messages that are not asynchronous.
 */
package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.matching.tablemgt.impl.entitymgr.TableOfContentsEntity;
import com.pb.spectrum.matching.tablemgt.impl.entitymgr.TableOfContentsEntityKey;

import java.util.Collection;

@RemoteManager( beanName="tableOfContentsConfigurationManager", nodeType=NodeFilter.Configuration, 
        destinationType=MessageType.PointToPoint, async=false)
public interface TableOfContentsConfigurationProvider {

    /**
     * Returns the entities whose key type matches the given type.
     */
    public Collection<TableOfContentsEntity> getEntities(String type);

    public void persist(TableOfContentsEntity toc);

    public void remove( TableOfContentsEntityKey tocEntityKey);

    public TableOfContentsEntity find(TableOfContentsEntityKey key);

}
