/*
 * Binds BaseEntityDao to Metadata with Long, taking MetadataDao from the session that
 * DBManager.newMarkSession() returns.
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.Metadata;
import com.braritra.ciyam.models.marks.MetadataDao;

public class MetadataEntityDao extends BaseEntityDao<MetadataDao, Metadata, Long> {
    @Override
    protected MetadataDao initEntityDao() {
        return DBManager.newMarkSession().getMetadataDao();
    }

}
