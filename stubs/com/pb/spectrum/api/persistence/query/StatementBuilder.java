// Stand-in for the platform's persistence API (not served by any registry): only what this library uses.
package com.pb.spectrum.api.persistence.query;

/**
 * Starts the statements over one entity class.
 */
public class StatementBuilder extends BaseStatementBuilder {
    public Select select(Class<?> entityType) {
        return new Select(entityType);
    }

    public Delete delete(Class<?> entityType) {
        return new Delete(entityType);
    }
}
