package com.braritra.ciyam.models.marks;

/**
 * Links a place to a facility; the table has no primary key.
 */
public class FacilityMark {

    private Long markId;
    private Long facilityId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Mark mark;
    private Long mark__resolvedKey;

    private Facility facility;
    private Long facility__resolvedKey;

    public FacilityMark() {
    }

    public FacilityMark(Long markId, Long facilityId) {
        this.markId = markId;
        this.facilityId = facilityId;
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

    public Long getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(Long facilityId) {
        this.facilityId = facilityId;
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
    public Facility getFacility() {
        Long __key = this.facilityId;
        if (daoSession != null && (facility__resolvedKey == null || !facility__resolvedKey.equals(__key))) {
            FacilityDao targetDao = daoSession.getFacilityDao();
            Facility facilityNew = targetDao.load(__key);
            synchronized (this) {
                facility = facilityNew;
                facility__resolvedKey = __key;
            }
        }
        return facility;
    }

}
