package com.braritra.ciyam.models.marks;

/**
 * Links a place to a category; the table has no primary key.
 */
public class CategoryMark {

    private Long markId;
    private Long categoryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Mark mark;
    private Long mark__resolvedKey;

    private Category category;
    private Long category__resolvedKey;

    public CategoryMark() {
    }

    public CategoryMark(Long markId, Long categoryId) {
        this.markId = markId;
        this.categoryId = categoryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getMarkId() {
        return markId;
    }

    public void setMarkId(Long markId) {
        this.markId = markId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /** To-one relationship, resolved on first access; a detached entity returns what it holds. */
    public Mark getMark() {
        Long __key = this.markId;
        if (daoSession != null && (mark__resolvedKey == null || !mark__resolvedKey.equals(__key))) {
            MarkDao targetDao = daoSession.getMarkDao();
            Mark markNew = targetDao.load(__key);
            synchronized (this) {
                mark = markNew;
                mark__resolvedKey = __key;
            }
        }
        return mark;
    }

    /** To-one relationship, resolved on first access; a detached entity returns what it holds. */
    public Category getCategory() {
        Long __key = this.categoryId;
        if (daoSession != null && (category__resolvedKey == null || !category__resolvedKey.equals(__key))) {
            CategoryDao targetDao = daoSession.getCategoryDao();
            Category categoryNew = targetDao.load(__key);
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

}
