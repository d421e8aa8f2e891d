/*
 * Binds BaseEntityDao to Facility with type arguments FacilityDao and Long, taking the DAO from
 * DBManager.newMarkSession().
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.Facility;
import com.braritra.ciyam.models.marks.FacilityDao;

public class FacilityEntityDao extends BaseEntityDao<FacilityDao, Facility, Long> {
    @Override
    protected FacilityDao initEntityDao() {
        return DBManager.newMarkSession().getFacilityDao();
    }

}
