// Stand-in for greenDAO 1.3's de.greenrobot.dao.AbstractDao (SQLCipher flavour): loads, stores and deletes the entities of one table.
package de.greenrobot.dao;

import android.database.Cursor;

import de.greenrobot.dao.identityscope.IdentityScope;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public abstract class AbstractDao<T, K> {
    protected final DaoConfig config;
    protected final SQLiteDatabase db;
    protected final IdentityScope<K, T> identityScope;
    /** SELECT T."_id",T."TITLE",... FROM "MARK" T (with a trailing space) */
    private final String selectAll;

    @SuppressWarnings("unchecked")
    public AbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
        this.config = config;
        db = config.db;
        identityScope = (IdentityScope<K, T>) config.getIdentityScope();
        StringBuilder builder = new StringBuilder("SELECT ");
        for (Property property : config.properties) {
            builder.append(property.ordinal > 0 ? ",T.\"" : "T.\"").append(property.columnName).append('"');
        }
        selectAll = builder.append(" FROM \"").append(config.tablename).append("\" T ").toString();
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public String getTablename() {
        return config.tablename;
    }

    /** The entity with this key, from the session's identity scope when already loaded; null if none. */
    public T load(K key) {
        if (key == null) return null;
        if (identityScope != null) {
            T entity = identityScope.get(key);
            if (entity != null) return entity;
        }
        Cursor cursor = db.rawQuery(selectAll + "WHERE T.\"" + pkColumn() + "\"=?", new String[]{key.toString()});
        try {
            return cursor.moveToFirst() ? loadCurrent(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The entities of "SELECT T.columns FROM table T " followed by where, which may also join or order. */
    public List<T> queryRaw(String where, String... selectionArg) {
        Cursor cursor = db.rawQuery(selectAll + where, selectionArg);
        try {
            List<T> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(loadCurrent(cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<>(this);
    }

    /** Inserts the entity or replaces the row with its key, then sets the key and attaches the entity. */
    public long insertOrReplace(T entity) {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Property property : config.properties) {
            columns.append(property.ordinal > 0 ? ",\"" : "\"").append(property.columnName).append('"');
            values.append(property.ordinal > 0 ? ",?" : "?");
        }
        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO \"" + config.tablename + "\" (" + columns + ") VALUES (" + values + ")");
        try {
            bindValues(stmt, entity);
            long rowId = stmt.executeInsert();
            // This stub sets the key and attaches the entity whatever rowId executeInsert returns,
            // even -1. greenDAO does this only for a rowId other than -1, and only logs a warning
            // otherwise.
            attachEntity(updateKeyAfterInsert(entity, rowId), entity);
            return rowId;
        } finally {
            stmt.close();
        }
    }

    /** Writes every column of the entity to the row with its key. */
    public void update(T entity) {
        StringBuilder builder = new StringBuilder("UPDATE \"").append(config.tablename).append("\" SET ");
        for (Property property : config.properties) {
            builder.append(property.ordinal > 0 ? ",\"" : "\"").append(property.columnName).append("\"=?");
        }
        // A null key fails here with a NullPointerException at key.toString(). greenDAO instead
        // throws a DaoException asking whether the entity was inserted, and it binds a Long key
        // with bindLong rather than as a string.
        K key = getKey(entity);
        SQLiteStatement stmt = db.compileStatement(builder.append(" WHERE \"").append(pkColumn()).append("\"=?").toString());
        try {
            bindValues(stmt, entity);
            stmt.bindString(config.properties.length + 1, key.toString());
            stmt.execute();
            attachEntity(key, entity);
        } finally {
            stmt.close();
        }
    }

    public void delete(T entity) {
        // A null key gives a NullPointerException here, whereas greenDAO checks the key first and
        // throws a DaoException for an entity with no key.
        K key = getKey(entity);
        SQLiteStatement stmt = db.compileStatement("DELETE FROM \"" + config.tablename + "\" WHERE \"" + pkColumn() + "\"=?");
        try {
            stmt.bindString(1, key.toString());
            stmt.execute();
        } finally {
            stmt.close();
        }
        if (identityScope != null) identityScope.remove(key);
    }

    /** Reads the entity's row again into the entity. */
    public void refresh(T entity) {
        K key = getKey(entity);
        Cursor cursor = db.rawQuery(selectAll + "WHERE T.\"" + pkColumn() + "\"=?", new String[]{key.toString()});
        try {
            if (!cursor.moveToFirst()) {
                throw new DaoException("Entity does not exist in the database anymore: " + entity.getClass() + " with key " + key);
            }
            readEntity(cursor, entity, 0);
            attachEntity(key, entity);
        } finally {
            cursor.close();
        }
    }

    private String pkColumn() {
        if (config.pkProperty == null) {
            throw new DaoException(this + " (" + config.tablename + ") does not have a single-column primary key");
        }
        return config.pkProperty.columnName;
    }

    private T loadCurrent(Cursor cursor) {
        K key = readKey(cursor, 0);
        if (identityScope != null && key != null) {
            T entity = identityScope.get(key);
            if (entity != null) return entity;
        }
        T entity = readEntity(cursor, 0);
        attachEntity(key, entity);
        return entity;
    }

    private void attachEntity(K key, T entity) {
        attachEntity(entity);
        if (identityScope != null && key != null) identityScope.put(key, entity);
    }

    /** Hands the session to an entity that has relations or active methods. */
    protected void attachEntity(T entity) {
    }

    protected abstract T readEntity(Cursor cursor, int offset);

    protected abstract K readKey(Cursor cursor, int offset);

    protected abstract void readEntity(Cursor cursor, T entity, int offset);

    /** Binds the entity's non-null values, in property order, from index 1. */
    protected abstract void bindValues(SQLiteStatement stmt, T entity);

    protected abstract K updateKeyAfterInsert(T entity, long rowId);

    protected abstract K getKey(T entity);
}
