/*
 * Holds one facility row: a title, a description and a three-state active flag, as loaded by
 * FacilityDao. Once FacilityDao attaches the entity, __setDaoSession caches the DAO so that update
 * can write changes back. An entity built with new and never attached throws on update.
 */
package com.braritra.ciyam.models.marks;

import de.greenrobot.dao.DaoException;

public class Facility {

    private Long id;
    private String title;
    private String description;
    /**
     * Boxed so that a NULL column reads back as null rather than false.
     */
    private Boolean active;

    /** Used for active entity operations. */
    private transient FacilityDao myDao;

    public Facility() {
    }

    public Facility(Long id, String title, String description, Boolean active) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.active = active;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session clears myDao and detaches the entity, so a later update throws.
        myDao = daoSession != null ? daoSession.getFacilityDao() : null;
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

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes this entity's columns to the row whose _id matches getId().
        myDao.update(this);
    }

}
