package com.braritra.ciyam.models.marks;

import de.greenrobot.dao.DaoException;

/**
 * A key/value detail of a place, e.g. a phone number.
 */
public class Tag {

    private Long id;
    private String key;
    private String value;
    private Boolean active;
    private Long markId;

    /** Used for active entity operations. */
    private transient TagDao myDao;

    public Tag() {
    }

    public Tag(Long id, String key, String value, Boolean active, Long markId) {
        this.id = id;
        this.key = key;
        this.value = value;
        this.active = active;
        this.markId = markId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        myDao = daoSession != null ? daoSession.getTagDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getMarkId() {
        return markId;
    }

    public void setMarkId(Long markId) {
        this.markId = markId;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
