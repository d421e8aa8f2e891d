/*
 * Binds BaseEntityDao to RatingSummary with Long, taking RatingSummaryDao from the session that
 * DBManager.newMarkSession() returns.
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.RatingSummary;
import com.braritra.ciyam.models.marks.RatingSummaryDao;

public class RatingSummaryEntityDao extends BaseEntityDao<RatingSummaryDao, RatingSummary, Long> {
    @Override
    protected RatingSummaryDao initEntityDao() {
        return DBManager.newMarkSession().getRatingSummaryDao();
    }

}
