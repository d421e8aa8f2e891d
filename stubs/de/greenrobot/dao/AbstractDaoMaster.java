// Stand-in for greenDAO 1.3's de.greenrobot.dao.AbstractDaoMaster, on SQLCipher's database type.
package de.greenrobot.dao;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class AbstractDaoMaster {
    protected final SQLiteDatabase db;
    protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<>();

    /**
     * schemaVersion is dropped here; greenDAO's master keeps it and returns it from
     * getSchemaVersion.
     */
    public AbstractDaoMaster(SQLiteDatabase db, int schemaVersion) {
        this.db = db;
    }

    protected void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        daoConfigMap.put(daoClass, new DaoConfig(db, daoClass));
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public abstract AbstractDaoSession newSession();

    public abstract AbstractDaoSession newSession(IdentityScopeType type);
}
