/*
 * Gives the base DAO the bookmark-mark DAO from a new mark-database session, which throws unless a
 * mark database is open.
 */
package com.braritra.ciyam.db;

import com.braritra.ciyam.models.marks.BookmarkMark;
import com.braritra.ciyam.models.marks.BookmarkMarkDao;

public class BookmarkMarkEntityDao extends BaseEntityDao<BookmarkMarkDao, BookmarkMark, Long> {

    @Override
    protected BookmarkMarkDao initEntityDao() {
        return DBManager.newMarkSession().getBookmarkMarkDao();
    }

}
