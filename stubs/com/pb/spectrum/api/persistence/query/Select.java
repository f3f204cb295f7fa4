// Stand-in for the platform's persistence API (not served by any registry): only what this library uses.
package com.pb.spectrum.api.persistence.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Selects the entities of a class that pass the where clause, sorted by the orderBy paths.
 */
public class Select {
    private final Class<?> entityType;
    private Clause where;
    private final List<String> orderBy = new ArrayList<String>();
    private final List<Object> parameters = new ArrayList<Object>();

    Select(Class<?> entityType) {
        this.entityType = entityType;
    }

    public Select where(Clause clause) {
        this.where = clause;
        return this;
    }

    public Select orderBy(String path) {
        orderBy.add(path);
        return this;
    }

    public Select addParameter(Object parameter) {
        parameters.add(parameter);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The matching entities among the given ones, in order.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> List<T> apply(Collection<T> entities) {
        Comparator<Object> order = (a, b) -> 0;
        for (String path : orderBy) {
            order = order.thenComparing(entity -> (Comparable) Clause.read(entity, path),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        return entities.stream().filter(Clause.bind(where, parameters.iterator())).sorted(order)
                .collect(Collectors.toList());
    }
}
