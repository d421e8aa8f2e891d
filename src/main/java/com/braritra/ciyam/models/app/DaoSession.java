/*
 * Bundles the DAOs for state and map records over one open database, giving each DAO its own copy
 * of its configuration with an identity scope of the requested type. Entities reach related
 * records through the getters here, and clear() empties the identity caches of both DAOs.
 */
package com.braritra.ciyam.models.app;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig stateModelDaoConfig;
    private final DaoConfig mapModelDaoConfig;

    private final StateModelDao stateModelDao;
    private final MapModelDao mapModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session, while
        // other sessions built from the same map get their own.
        stateModelDaoConfig = daoConfigMap.get(StateModelDao.class).clone();
        stateModelDaoConfig.initIdentityScope(type);

        mapModelDaoConfig = daoConfigMap.get(MapModelDao.class).clone();
        mapModelDaoConfig.initIdentityScope(type);

        stateModelDao = new StateModelDao(stateModelDaoConfig, this);
        mapModelDao = new MapModelDao(mapModelDaoConfig, this);

        registerDao(StateModel.class, stateModelDao);
        registerDao(MapModel.class, mapModelDao);
    }
    
    public void clear() {
        stateModelDaoConfig.getIdentityScope().clear();
        mapModelDaoConfig.getIdentityScope().clear();
    }

    public StateModelDao getStateModelDao() {
        return stateModelDao;
    }

    public MapModelDao getMapModelDao() {
        return mapModelDao;
    }

}
