// Stand-in for the platform's persistence API (not served by any registry): only what this library uses.
package com.pb.spectrum.api.persistence.query;

/**
 * Builds the clauses of a statement.
 */
public class BaseStatementBuilder {
    public static Clause and(Clause... clauses) {
        return new Clause(clauses);
    }

    public static Clause eq(String path, Object value) {
        return new Clause(path, "=", value);
    }

    public static Clause gt(String path, Object value) {
        return new Clause(path, ">", value);
    }

    public static Clause gte(String path, Object value) {
        return new Clause(path, ">=", value);
    }

    public static Clause lt(String path, Object value) {
        return new Clause(path, "<", value);
    }

    /**
     * A place for the next parameter added to the statement.
     */
    public static Object bindMarker() {
        return Clause.BIND_MARKER;
    }
}
