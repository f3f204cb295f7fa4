package com.pb.spectrum.matching.tablemgt.config.impl;

import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.and;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.bindMarker;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.eq;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.gt;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.gte;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.lt;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Clause;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.matching.tablemgt.config.Key;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePair;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePairConfigurationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * KeyValuePairConfigurationManagerImpl provides a default implementation of {@link KeyValuePairConfigurationManager}.
 * The implementation is a fairly straight-forward mapping of the interface methods to entity manager operations and some
 * query constructions.
 * <p>
 * Query construction is accomplished by assembling clauses for filter, type, and name to construct the Select
 * statement. Additionally, a parameter list is also assembled in parallel. After all clauses have been added, the
 * select statement parameter list is populated with the parameter list.
 * <p>
 * Browsing is paged using a series of select statements. The initial query represents all keys for a given type and
 * table that match a given filter. All subsequent "reload" queries represent subsets of that result with
 * {@code key.key > <last key seen>}.
 */
public class KeyValuePairConfigurationManagerImpl implements KeyValuePairConfigurationManager {

    /**
     * Must be set before start() or any other method is called.
     */
    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Registers KeyValuePair with the entity manager. This must happen before find, persist,
     * remove or query run.
     */
    public void start() {
        this.entityManager.registerEntity(KeyValuePair.class);
    }

    @Override
    public KeyValuePair find(Key key) {
        return this.entityManager.<KeyValuePair> find(KeyValuePair.class, key);
    }

    @Override
    public void persist(KeyValuePair keyValuePair) {
        this.entityManager.persist(keyValuePair);
    }

    /**
     * Deletes every pair whose key.type equals libraryType and whose key.table equals name.
     * Parameters are added in the same order as the bind markers.
     */
    @Override
    public void remove(String libraryType, String name) {
        Delete delete = this.entityManager.createStatementBuilder().delete(KeyValuePair.class);
        delete.where(StatementBuilder
                .and(StatementBuilder.eq("key.type", StatementBuilder.bindMarker()), StatementBuilder.eq("key.table",
                        StatementBuilder.bindMarker()))).addParameter(libraryType).addParameter(name);

        this.entityManager.remove(delete);
    }

    @Override
    public void remove(Key key) {
        this.entityManager.remove(KeyValuePair.class, key);
    }

    @Override
    public List<KeyValuePair> query(String type, String name, String filterStartsWith) {
        Select select = createSelect(type, name, filterStartsWith);
        Query<KeyValuePair> query = this.entityManager.createQuery(select);
        return query.execute().asList();
    }

    /**
     * Loads the next page: keys strictly greater than lastKey. The last key of the previous page
     * is therefore not returned again.
     */
    @Override
    public List<KeyValuePair> query(String type, String name, String filterStartsWith, String lastKey) {
        Select select = createReloadSelect(type, name, filterStartsWith, lastKey);
        Query<KeyValuePair> query = this.entityManager.createQuery(select);
        return query.execute().asList();
    }

    /**
     * This is nearly identical to {@link #createSelect(String, String, String)} with the exception that the
     * {@code lastKey} parameter is used instead of the empty string.
     */
    private Select createReloadSelect(String type, String name, String filterStartsWith, String lastKey) {
        Select reloadSelect = this.entityManager.createStatementBuilder().select(KeyValuePair.class);
        // Paging by "key.key > lastKey" only works if each page comes back in ascending key order
        // within one type and table.
        reloadSelect.orderBy("key.type").orderBy("key.table").orderBy("key.key");

        ParameterizedClauses reloadClauses = addFilterClause(filterStartsWith);
        reloadClauses.clauses.add(eq("key.type", bindMarker()));
        reloadClauses.params.add(type);
        reloadClauses.clauses.add(eq("key.table", bindMarker()));
        reloadClauses.params.add(name);
        // Strict greater-than excludes lastKey itself from the reload.
        reloadClauses.clauses.add(gt("key.key", bindMarker()));
        reloadClauses.params.add(lastKey);

        // Always true here, because the type, table and key clauses are always added.
        if (reloadClauses.clauses.size() > 0) {
            // Parameters are added in list order, which must match the order of the bind markers
            // in the clauses.
            reloadSelect.where(and(reloadClauses.clauses.toArray(new Clause[reloadClauses.clauses.size()])));
            for (Object param : reloadClauses.params) {
                reloadSelect.addParameter(param);
            }
        }

        return reloadSelect;
    }

    private Select createSelect(String type, String name, String filterStartsWith) {
        Select select = this.entityManager.createStatementBuilder().select(KeyValuePair.class);
        select.orderBy("key.type").orderBy("key.table").orderBy("key.key");

        ParameterizedClauses clauses = addFilterClause(filterStartsWith);
        clauses.clauses.add(eq("key.type", bindMarker()));
        clauses.params.add(type);
        clauses.clauses.add(eq("key.table", bindMarker()));
        clauses.params.add(name);
        clauses.clauses.add(gt("key.key", bindMarker()));
        // createReloadSelect is identical except that it passes lastKey here.
        clauses.params.add("");

        if (clauses.clauses.size() > 0) {
            select.where(and(clauses.clauses.toArray(new Clause[clauses.clauses.size()])));
            for (Object param : clauses.params) {
                select.addParameter(param);
            }
        }

        return select;
    }

    /** Adds the filter clause to the statement, if provided, and does some finesse in handling the filter value. */
    private ParameterizedClauses addFilterClause(String filterStartsWith) {
        ParameterizedClauses clauses = new ParameterizedClauses();

        // A null or blank filter adds no clauses. Otherwise the bounds use the trimmed,
        // upper-cased value, so " ab" filters the same as "AB".
        String trimmedValue = filterStartsWith != null ? filterStartsWith.trim().toUpperCase() : "";
        if (trimmedValue.length() > 0) {
            // The lower bound is the prefix itself, so a key equal to the bare prefix "AB" is
            // matched, as it is in the base data.
            clauses.clauses.add(gte("key.key", bindMarker()));
            clauses.params.add(trimmedValue);

            // Upper bound: the prefix with its last character incremented (a trailing 9 steps to A).

            char lastChar = trimmedValue.charAt(trimmedValue.length() - 1);
            // For example "AB" gives an upper bound of "AC", "A9" gives "AA" and "AZ" gives "A[".
            char nextChar = lastChar == '9' ? 'A' : (char) (lastChar + 1);
            String to = trimmedValue.substring(0, trimmedValue.length() - 1) + nextChar;
            clauses.clauses.add(lt("key.key", bindMarker()));
            clauses.params.add(to);
        }

        return clauses;
    }

    /**
     * The two lists run in parallel: params.get(i) binds to the i-th bind marker. Add to both
     * together, in the same order.
     */
    private static class ParameterizedClauses {
        List<Clause> clauses = new ArrayList<Clause>();
        List<Object> params = new ArrayList<Object>();
    }
}
