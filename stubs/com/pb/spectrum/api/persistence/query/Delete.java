// Stand-in for the platform's persistence API (not served by any registry): only what this library uses.
package com.pb.spectrum.api.persistence.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Deletes the entities of a class that pass the where clause.
 */
public class Delete {
    private final Class<?> entityType;
    private Clause where;
    private final List<Object> parameters = new ArrayList<Object>();

    Delete(Class<?> entityType) {
        this.entityType = entityType;
    }

    public Delete where(Clause clause) {
        this.where = clause;
        return this;
    }

    public Delete addParameter(Object parameter) {
        parameters.add(parameter);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The test an entity must pass to be deleted.
     */
    public Predicate<Object> matcher() {
        return Clause.bind(where, parameters.iterator());
    }
}
