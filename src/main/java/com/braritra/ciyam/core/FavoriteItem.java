/*
 * Wraps a row that is either a Mark or a BookmarkMark; isMark checks only whether mark is
 * non-null, so when mark is null, bookmarkMark is the one callers read and it must be set.
 */
package com.braritra.ciyam.core;

import com.braritra.ciyam.models.marks.BookmarkMark;
import com.braritra.ciyam.models.marks.Mark;

public class FavoriteItem {
    private final Mark mark;
    private final BookmarkMark bookmarkMark;
    public Mark getMark() {
        return mark;
    }

    public FavoriteItem(Mark mark, BookmarkMark bookmarkMark) {
        this.mark = mark;
        this.bookmarkMark = bookmarkMark;
    }

    public boolean isMark(){
        return mark != null;
    }

    public BookmarkMark getBookmarkMark() {
        return bookmarkMark;
    }
}
