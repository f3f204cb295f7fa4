// Stand-in for the platform's persistence API (not served by any registry): only what this library uses.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Select;

import java.util.List;

/**
 * A select statement made ready to run against the EntityManager that created it.
 */
public class Query<T> {
    private final EntityManager entityManager;
    private final Select select;

    Query(EntityManager entityManager, Select select) {
        this.entityManager = entityManager;
        this.select = select;
    }

    /**
     * Runs the select now.
     */
    public Result<T> execute() {
        return new Result<T>(entityManager.<T> select(select));
    }

    /**
     * The entities that one run of a query found.
     */
    public static class Result<T> {
        private final List<T> entities;

        Result(List<T> entities) {
            this.entities = entities;
        }

        public List<T> asList() {
            return entities;
        }
    }
}
