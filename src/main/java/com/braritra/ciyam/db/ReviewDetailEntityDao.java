/*
 * Binds BaseEntityDao to ReviewDetail with Long, taking ReviewDetailDao from the session that
 * DBManager.newMarkSession() returns.
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.ReviewDetail;
import com.braritra.ciyam.models.marks.ReviewDetailDao;

public class ReviewDetailEntityDao extends BaseEntityDao<ReviewDetailDao, ReviewDetail, Long> {
    @Override
    protected ReviewDetailDao initEntityDao() {
        return DBManager.newMarkSession().getReviewDetailDao();
    }

}
