// Stand-in for the platform's persistence API (not served by any registry): only what this library uses.
package com.pb.spectrum.api.persistence.query;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A condition on an entity field reached by a dotted path ("key.table"), or the conjunction of
 * several conditions. Its bind markers take the statement's parameters in order.
 */
public class Clause {
    static final Object BIND_MARKER = new Object();

    private final String path;
    private final String operator;
    private final Object operand;
    private final Clause[] parts;

    Clause(String path, String operator, Object operand) {
        this(path, operator, operand, null);
    }

    Clause(Clause[] parts) {
        this(null, "and", null, parts);
    }

    private Clause(String path, String operator, Object operand, Clause[] parts) {
        this.path = path;
        this.operator = operator;
        this.operand = operand;
        this.parts = parts;
    }

    /**
     * The test of a statement's where clause (none matches every entity), its markers filled in.
     */
    static Predicate<Object> bind(Clause where, Iterator<Object> parameters) {
        return where == null ? entity -> true : where.bind(parameters);
    }

    private Predicate<Object> bind(Iterator<Object> parameters) {
        if (parts != null) {
            Predicate<Object> all = entity -> true;
            for (Clause part : parts) {
                all = all.and(part.bind(parameters));
            }
            return all;
        }
        Object value = operand == BIND_MARKER ? parameters.next() : operand;
        return entity -> test(read(entity, path), value);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private boolean test(Object field, Object value) {
        if (operator.equals("=")) {
            return Objects.equals(field, value);
        }
        if (field == null || value == null) {
            return false;
        }
        int comparison = ((Comparable) field).compareTo(value);
        switch (operator) {
            case ">": return comparison > 0;
            case ">=": return comparison >= 0;
            default: return comparison < 0;
        }
    }

    /**
     * Reads the field named by the dotted path, one field per step.
     */
    static Object read(Object entity, String path) {
        Object value = entity;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = fieldValue(value, name);
        }
        return value;
    }

    static Object fieldValue(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + target.getClass().getName());
    }
}
