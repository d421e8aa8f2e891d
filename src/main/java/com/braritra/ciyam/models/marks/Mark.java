package com.braritra.ciyam.models.marks;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * A place. The server sends all but isFavorite, isNew and isUpdated, which the app keeps; parentId
 * null or 0 means no parent place.
 */
public class Mark {

    private Long id;
    private String title;
    private Boolean active;
    private String address;
    private String description;
    private Boolean isDepartment;
    private Boolean isOpen;
    private Double latitude;
    private Double longitude;
    private Long parentId;
    private Boolean isFavorite;
    private Boolean isNew;
    private Boolean isUpdated;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MarkDao myDao;

    private List<Tag> tags;
    private List<CategoryMark> categories;
    private List<FacilityMark> facilities;

    public Mark() {
    }

    public Mark(Long id, String title, Boolean active, String address, String description, Boolean isDepartment, Boolean isOpen, Double latitude, Double longitude, Long parentId, Boolean isFavorite, Boolean isNew, Boolean isUpdated) {
        this.id = id;
        this.title = title;
        this.active = active;
        this.address = address;
        this.description = description;
        this.isDepartment = isDepartment;
        this.isOpen = isOpen;
        this.latitude = latitude;
        this.longitude = longitude;
        this.parentId = parentId;
        this.isFavorite = isFavorite;
        this.isNew = isNew;
        this.isUpdated = isUpdated;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMarkDao() : null;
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

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getIsDepartment() {
        return isDepartment;
    }

    public void setIsDepartment(Boolean isDepartment) {
        this.isDepartment = isDepartment;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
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
    public List<Tag> getTags() {
        if (tags == null && daoSession != null) {
            TagDao targetDao = daoSession.getTagDao();
            List<Tag> tagsNew = targetDao._queryMark_Tags(id);
            synchronized (this) {
                if (tags == null) {
                    tags = tagsNew;
                }
            }
        }
        return tags;
    }

    /**
     * To-many relationship, resolved on first access. A detached entity (e.g. one Gson made)
     * returns what it holds, null when it was given nothing.
     */
    public List<CategoryMark> getCategories() {
        if (categories == null && daoSession != null) {
            CategoryMarkDao targetDao = daoSession.getCategoryMarkDao();
            List<CategoryMark> categoriesNew = targetDao._queryMark_Categories(id);
            synchronized (this) {
                if (categories == null) {
                    categories = categoriesNew;
                }
            }
        }
        return categories;
    }

    /**
     * To-many relationship, resolved on first access. A detached entity (e.g. one Gson made)
     * returns what it holds, null when it was given nothing.
     */
    public List<FacilityMark> getFacilities() {
        if (facilities == null && daoSession != null) {
            FacilityMarkDao targetDao = daoSession.getFacilityMarkDao();
            List<FacilityMark> facilitiesNew = targetDao._queryMark_Facilities(id);
            synchronized (this) {
                if (facilities == null) {
                    facilities = facilitiesNew;
                }
            }
        }
        return facilities;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
