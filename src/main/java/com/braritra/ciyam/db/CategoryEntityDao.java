/*
 * Gives the base DAO the category DAO from a new mark-database session. DBManager throws if no
 * mark database is open.
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryDao;

public class CategoryEntityDao extends BaseEntityDao<CategoryDao, Category, Long> {
    @Override
    protected CategoryDao initEntityDao() {
        return DBManager.newMarkSession().getCategoryDao();
    }
}
