/*
 * Gives the base DAO the category-mark DAO from a new mark-database session, using Void as the key
 * type.
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.CategoryMark;
import com.braritra.ciyam.models.marks.CategoryMarkDao;

public class CategoryMarkEntityDao extends BaseEntityDao<CategoryMarkDao, CategoryMark, Void> {
    @Override
    protected CategoryMarkDao initEntityDao() {
        return DBManager.newMarkSession().getCategoryMarkDao();
    }
}
