/*
 * Binds BaseEntityDao to FacilityMark with Void as its third type argument, taking FacilityMarkDao
 * from DBManager.newMarkSession().
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.FacilityMark;
import com.braritra.ciyam.models.marks.FacilityMarkDao;

public class FacilityMarkEntityDao extends BaseEntityDao<FacilityMarkDao, FacilityMark, Void> {

    @Override
    protected FacilityMarkDao initEntityDao() {
        return DBManager.newMarkSession().getFacilityMarkDao();
    }
}
