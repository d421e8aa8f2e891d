package com.braritra.ciyam.models.app;

import java.util.List;

/**
 * A region (state) of the country and, from the server, its maps.
 */
public class StateModel {

    private Long id;
    private String title;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<MapModel> maps;

    public StateModel() {
    }

    public StateModel(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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

    /**
     * To-many relationship, resolved on first access. A detached entity (e.g. one Gson made)
     * returns what it holds, null when it was given nothing.
     */
    public List<MapModel> getMaps() {
        if (maps == null && daoSession != null) {
            MapModelDao targetDao = daoSession.getMapModelDao();
            List<MapModel> mapsNew = targetDao._queryStateModel_Maps(id);
            synchronized (this) {
                if (maps == null) {
                    maps = mapsNew;
                }
            }
        }
        return maps;
    }

}
