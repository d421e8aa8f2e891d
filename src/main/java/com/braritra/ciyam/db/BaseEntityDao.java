package com.braritra.ciyam.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

/**
 * Queries and writes of one entity through the DAO that the subclass takes from a new session of
 * DBManager; a null condition means all rows.
 */
public abstract class BaseEntityDao<D extends AbstractDao<E, K>, E, K> {

    private final D entityDao;

    public BaseEntityDao() {
        entityDao = initEntityDao();
    }

    protected abstract D initEntityDao();

    /** The first row that matches, or null. */
    public E queryEntity(WhereCondition where) {
        List<E> entities = entityDao.queryBuilder().where(where).limit(1).list();
        return entities.isEmpty() ? null : entities.get(0);
    }

    public List<E> queryEntitiesByArgs(WhereCondition where, Property... orderAsc) {
        return queryBuilder(where).orderAsc(orderAsc).list();
    }

    public E queryEntityByKey(K key) {
        return entityDao.load(key);
    }

    public long queryCount(WhereCondition where) {
        return queryBuilder(where).count();
    }

    public QueryBuilder<E> getQueryBuilder() {
        return entityDao.queryBuilder();
    }

    public void insertOrReplaceEntity(E entity) {
        entityDao.insertOrReplace(entity);
    }

    public void update(E entity) {
        entityDao.update(entity);
    }

    public void deleteEntity(E entity) {
        entityDao.delete(entity);
    }

    public void deleteEntities(WhereCondition where) {
        entityDao.queryBuilder().where(where).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * The entities of "SELECT T.columns FROM table T " followed by sql, which joins, filters and
     * orders with ? for each of args.
     */
    public List<E> rawQuery(String sql, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        return entityDao.queryRaw(sql, selectionArgs);
    }

    private QueryBuilder<E> queryBuilder(WhereCondition where) {
        QueryBuilder<E> queryBuilder = entityDao.queryBuilder();
        if (where != null) queryBuilder.where(where);
        return queryBuilder;
    }
}
