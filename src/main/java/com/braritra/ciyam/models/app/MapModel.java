/*
 * Holds one map record as a greenDAO entity: its title, zoom range, description, per-part versions
 * and file names, center coordinates, download state and the id of the state it belongs to. A
 * session attaches itself through __setDaoSession, which gives the entity the session used to load
 * the related state and its own DAO for delete, update and refresh. The related StateModel is
 * loaded lazily from stateId and cached together with the key it was loaded for. Because of that
 * key, changing stateId makes the next getStateModel call load again.
 */
package com.braritra.ciyam.models.app;

import de.greenrobot.dao.DaoException;

public class MapModel {

    /**
     * Every column except stateId uses a wrapper type, so each may be null when unset.
     */
    private Long id;
    private String title;
    private Byte minZoom;
    private Byte maxZoom;
    private String description;
    private Integer dataVersion;
    private Integer routeVersion;
    private Integer roadVersion;
    private Integer themeVersion;
    private String dataFile;
    private String routeFile;
    private String roadFile;
    private String themeFile;
    private Double centerLat;
    private Double downloadSize;
    private Boolean updateAvailable;
    private Double centerLng;
    private Boolean isDownloaded;
    /**
     * Primitive, so it is never null; the no-argument and id-only constructors leave it at 0,
     * which getStateModel would then try to load.
     */
    private long stateId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MapModelDao myDao;

    /**
     * Cached related state, valid only while stateModel__resolvedKey equals stateId.
     */
    private StateModel stateModel;
    /**
     * Key the cached stateModel was loaded for; null means it has never been resolved.
     */
    private Long stateModel__resolvedKey;


    public MapModel() {
    }

    public MapModel(Long id) {
        this.id = id;
    }

    /**
     * Sets every column at once, including stateId, but attaches no session, so the relation and
     * the active methods stay unusable until __setDaoSession runs.
     */
    public MapModel(Long id, String title, Byte minZoom, Byte maxZoom, String description, Integer dataVersion, Integer routeVersion, Integer roadVersion, Integer themeVersion, String dataFile, String routeFile, String roadFile, String themeFile, Double centerLat, Double downloadSize, Boolean updateAvailable, Double centerLng, Boolean isDownloaded, long stateId) {
        this.id = id;
        this.title = title;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.description = description;
        this.dataVersion = dataVersion;
        this.routeVersion = routeVersion;
        this.roadVersion = roadVersion;
        this.themeVersion = themeVersion;
        this.dataFile = dataFile;
        this.routeFile = routeFile;
        this.roadFile = roadFile;
        this.themeFile = themeFile;
        this.centerLat = centerLat;
        this.downloadSize = downloadSize;
        this.updateAvailable = updateAvailable;
        this.centerLng = centerLng;
        this.isDownloaded = isDownloaded;
        this.stateId = stateId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Deriving myDao from the same session keeps both fields consistent; passing null detaches
        // the entity, after which delete, update, refresh and any new relation lookup throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getMapModelDao() : null;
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

    public Byte getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(Byte minZoom) {
        this.minZoom = minZoom;
    }

    public Byte getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(Byte maxZoom) {
        this.maxZoom = maxZoom;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(Integer dataVersion) {
        this.dataVersion = dataVersion;
    }

    public Integer getRouteVersion() {
        return routeVersion;
    }

    public void setRouteVersion(Integer routeVersion) {
        this.routeVersion = routeVersion;
    }

    public Integer getRoadVersion() {
        return roadVersion;
    }

    public void setRoadVersion(Integer roadVersion) {
        this.roadVersion = roadVersion;
    }

    public Integer getThemeVersion() {
        return themeVersion;
    }

    public void setThemeVersion(Integer themeVersion) {
        this.themeVersion = themeVersion;
    }

    public String getDataFile() {
        return dataFile;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }

    public String getRouteFile() {
        return routeFile;
    }

    public void setRouteFile(String routeFile) {
        this.routeFile = routeFile;
    }

    public String getRoadFile() {
        return roadFile;
    }

    public void setRoadFile(String roadFile) {
        this.roadFile = roadFile;
    }

    public String getThemeFile() {
        return themeFile;
    }

    public void setThemeFile(String themeFile) {
        this.themeFile = themeFile;
    }

    public Double getCenterLat() {
        return centerLat;
    }

    public void setCenterLat(Double centerLat) {
        this.centerLat = centerLat;
    }

    public Double getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(Double downloadSize) {
        this.downloadSize = downloadSize;
    }

    public Boolean getUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(Boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public Double getCenterLng() {
        return centerLng;
    }

    public void setCenterLng(Double centerLng) {
        this.centerLng = centerLng;
    }

    public Boolean getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(Boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public long getStateId() {
        return stateId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    /** To-one relationship, resolved on first access. */
    public StateModel getStateModel() {
        long __key = this.stateId;
        // Loads again when nothing was resolved yet or when stateId changed since the last load;
        // for example, after resolving key 7 and then calling setStateId(9), the next call loads
        // key 9.
        if (stateModel__resolvedKey == null || !stateModel__resolvedKey.equals(__key)) {
            // The detached check only happens on a reload, so a state that is already cached is
            // still returned without a session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StateModelDao targetDao = daoSession.getStateModelDao();
            // The load runs outside the lock; if no row has this key, load gives null, and since
            // the key is still recorded it is not looked up again until stateId changes.
            StateModel stateModelNew = targetDao.load(__key);
            // Both fields are written together under the same lock that setStateModel uses.
            synchronized (this) {
                stateModel = stateModelNew;
            	stateModel__resolvedKey = __key;
            }
        }
        return stateModel;
    }

    public void setStateModel(StateModel stateModel) {
        // stateId is a primitive long, so the relation can't be cleared, and null is refused
        // before anything is changed.
        if (stateModel == null) {
            throw new DaoException("To-one property 'stateId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.stateModel = stateModel;
            // Copying the state's id into stateId and recording it as resolved means the next
            // getStateModel returns this object without a database load.
            stateId = stateModel.getId();
            stateModel__resolvedKey = stateId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set by __setDaoSession, so an entity built with a constructor must be
        // attached first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
