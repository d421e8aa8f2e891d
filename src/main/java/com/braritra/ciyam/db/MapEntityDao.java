/*
 * Binds BaseEntityDao to MapModel, taking MapModelDao from DBManager.newSession() rather than from
 * the mark session.
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.app.MapModelDao;

public class MapEntityDao extends BaseEntityDao<MapModelDao, MapModel, Long> {
    @Override
    protected MapModelDao initEntityDao() {
        return DBManager.newSession().getMapModelDao();
    }

}
