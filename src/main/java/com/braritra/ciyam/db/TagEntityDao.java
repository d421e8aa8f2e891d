/*
 * Binds BaseEntityDao to Tag and Long, taking TagDao from DBManager.newMarkSession().
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.Tag;
import com.braritra.ciyam.models.marks.TagDao;

public class TagEntityDao extends BaseEntityDao<TagDao, Tag, Long> {
    @Override
    protected TagDao initEntityDao() {
        return DBManager.newMarkSession().getTagDao();
    }

}
