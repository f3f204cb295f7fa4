/*
 * Stores and retrieves TableOfContentsEntity records through an injected EntityManager.
 * setEntityManager must run before start, because start registers the entity class with that
 * manager. Each method then delegates one operation to the entity manager.
 */
package com.pb.spectrum.matching.tablemgt.config.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.BaseStatementBuilder;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.matching.tablemgt.config.TableOfContentsConfigurationManager;
import com.pb.spectrum.matching.tablemgt.impl.entitymgr.TableOfContentsEntity;
import com.pb.spectrum.matching.tablemgt.impl.entitymgr.TableOfContentsEntityKey;

import java.util.Collection;

public class TableOfContentsConfigurationManagerImpl implements TableOfContentsConfigurationManager {
    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void start() {
        this.entityManager.registerEntity(TableOfContentsEntity.class);
    }

    @Override
    public Collection<TableOfContentsEntity> getEntities(String type) {
        // Selects every entity whose key type equals the bound parameter. There is no ordering
        // clause, so the list comes back in whatever order the query yields.
        Select select = this.entityManager.createStatementBuilder().select(TableOfContentsEntity.class);
        select.where(BaseStatementBuilder.eq("key.type", BaseStatementBuilder.bindMarker()));
        select.addParameter(type);
        Query<TableOfContentsEntity> query = this.entityManager.createQuery(select);
        return query.execute().asList();
    }

    @Override
    public void persist(TableOfContentsEntity toc) {
        this.entityManager.persist(toc);
    }

    @Override
    public void remove(TableOfContentsEntityKey tableOfContentsEntityKey) {
        // Removes by the full entity key, unlike getEntities, which filters by type alone.
        this.entityManager.remove(TableOfContentsEntity.class, tableOfContentsEntityKey);
    }

    @Override
    public TableOfContentsEntity find(TableOfContentsEntityKey tableOfContentsEntityKey) {
        return this.entityManager.<TableOfContentsEntity> find(TableOfContentsEntity.class, tableOfContentsEntityKey);
    }


}
