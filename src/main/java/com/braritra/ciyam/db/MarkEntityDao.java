/*
 * Binds BaseEntityDao to Mark and Long, taking MarkDao from DBManager.newMarkSession().
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.Mark;
import com.braritra.ciyam.models.marks.MarkDao;

public class MarkEntityDao extends BaseEntityDao<MarkDao, Mark, Long> {
    @Override
    protected MarkDao initEntityDao() {
        return DBManager.newMarkSession().getMarkDao();
    }

}
