// Stand-in for greenDAO 1.3's de.greenrobot.dao.AbstractDaoSession, on SQLCipher's database type.
package de.greenrobot.dao;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class AbstractDaoSession {
    private final Map<Class<?>, AbstractDao<?, ?>> entityToDao = new HashMap<>();

    /**
     * The database is ignored here; greenDAO's session keeps it and returns it from getDatabase.
     */
    public AbstractDaoSession(SQLiteDatabase db) {
    }

    protected <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        entityToDao.put(entityClass, dao);
    }
}
