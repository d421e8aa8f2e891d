/*
 * Holds one row of CATEGORY, with a link to a parent category through parentId. Instances loaded
 * by CategoryDao receive the session in __setDaoSession, which also looks up this entity's own
 * DAO. After that, getSubCategories loads, once, the categories whose parentId equals this id,
 * ordered by title, and update writes the current field values back. An instance built by a
 * constructor and never attached has neither, so getSubCategories returns whatever list it holds
 * and update throws DaoException.
 */
package com.braritra.ciyam.models.marks;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * A category of places. isVisible (null counts as visible), isNew and isUpdated are kept by the
 * app.
 */
public class Category {

    private Long id;
    private String title;
    private String description;
    private Boolean active;
    /**
     * The subcategory query selects rows whose PARENT_ID equals a category's id, so this field
     * decides which parent lists this category among its children.
     */
    private Long parentId;
    private Boolean isMain;
    private Boolean isParent;
    private String mobileIcon;
    private String iconColor;
    /**
     * minZoom and maxZoom are Integer here, unlike MapModel's Byte, so the full int range
     * round-trips through the INTEGER column.
     */
    private Integer minZoom;
    private Integer maxZoom;
    private Integer priority;
    private Boolean isVisible;
    private Boolean isNew;
    private Boolean isUpdated;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CategoryDao myDao;

    /**
     * Cached children. It keeps the first list it loads, so rows added or changed later are not
     * reflected in this instance.
     */
    private List<Category> subCategories;

    public Category() {
    }

    public Category(Long id, String title, String description, Boolean active, Long parentId, Boolean isMain, Boolean isParent, String mobileIcon, String iconColor, Integer minZoom, Integer maxZoom, Integer priority, Boolean isVisible, Boolean isNew, Boolean isUpdated) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.active = active;
        this.parentId = parentId;
        this.isMain = isMain;
        this.isParent = isParent;
        this.mobileIcon = mobileIcon;
        this.iconColor = iconColor;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.priority = priority;
        this.isVisible = isVisible;
        this.isNew = isNew;
        this.isUpdated = isUpdated;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears both fields, which detaches the entity so update throws.
        myDao = daoSession != null ? daoSession.getCategoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Boolean getIsMain() {
        return isMain;
    }

    public void setIsMain(Boolean isMain) {
        this.isMain = isMain;
    }

    public Boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(Boolean isParent) {
        this.isParent = isParent;
    }

    public String getMobileIcon() {
        return mobileIcon;
    }

    public void setMobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public Integer getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(Integer minZoom) {
        this.minZoom = minZoom;
    }

    public Integer getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(Integer maxZoom) {
        this.maxZoom = maxZoom;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public Boolean getIsUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(Boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    /**
     * To-many relationship, resolved on first access. A detached entity (e.g. one Gson made)
     * returns what it holds, null when it was given nothing.
     */
    public List<Category> getSubCategories() {
        // The query runs outside the lock, so two threads may both query, but the synchronized
        // recheck keeps only the first result, and every caller then sees the same list.
        if (subCategories == null && daoSession != null) {
            CategoryDao targetDao = daoSession.getCategoryDao();
            List<Category> subCategoriesNew = targetDao._queryCategory_SubCategories(id);
            synchronized (this) {
                if (subCategories == null) {
                    subCategories = subCategoriesNew;
                }
            }
        }
        return subCategories;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Only entities attached through CategoryDao have myDao; for example, a category created
        // with new and never handled by the DAO throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
