/*
 * Binds BaseEntityDao to RatingDetail with Long, taking RatingDetailDao from the session that
 * DBManager.newMarkSession() returns.
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.RatingDetail;
import com.braritra.ciyam.models.marks.RatingDetailDao;

public class RatingDetailEntityDao extends BaseEntityDao<RatingDetailDao, RatingDetail, Long> {
    @Override
    protected RatingDetailDao initEntityDao() {
        return DBManager.newMarkSession().getRatingDetailDao();
    }

}
