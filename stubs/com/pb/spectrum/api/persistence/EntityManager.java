// Stand-in for the platform's persistence API (not served by any registry): only what this library uses.
// It keeps the entities in memory, each class's by the value of its @Id field.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores, finds, queries and removes entities of the registered classes.
 */
public class EntityManager {
    private final Map<Class<?>, Map<Object, Object>> entities = new HashMap<Class<?>, Map<Object, Object>>();

    public synchronized void registerEntity(Class<?> entityType) {
        if (!entityType.isAnnotationPresent(NodeEntity.class)) {
            throw new IllegalArgumentException(entityType.getName() + " is not a @NodeEntity");
        }
        entities.putIfAbsent(entityType, new HashMap<Object, Object>());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T find(Class<T> entityType, Object id) {
        return (T) stored(entityType).get(id);
    }

    public synchronized void persist(Object entity) {
        stored(entity.getClass()).put(idOf(entity), entity);
    }

    public synchronized void remove(Class<?> entityType, Object id) {
        stored(entityType).remove(id);
    }

    public synchronized void remove(Delete delete) {
        stored(delete.getEntityType()).values().removeIf(delete.matcher());
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    public <T> Query<T> createQuery(Select select) {
        return new Query<T>(this, select);
    }

    @SuppressWarnings("unchecked")
    synchronized <T> List<T> select(Select select) {
        return select.apply((Collection<T>) stored(select.getEntityType()).values());
    }

    private Map<Object, Object> stored(Class<?> entityType) {
        Map<Object, Object> stored = entities.get(entityType);
        if (stored == null) {
            throw new IllegalStateException(entityType.getName() + " is not registered");
        }
        return stored;
    }

    private static Object idOf(Object entity) {
        for (Field field : entity.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Id.class)) {
                try {
                    field.setAccessible(true);
                    return field.get(entity);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(entity.getClass().getName() + " has no @Id field");
    }
}
