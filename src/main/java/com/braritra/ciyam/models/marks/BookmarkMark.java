/*
 * Plain data holder for a saved map point, with every field nullable and no session field. It
 * never loads relations or writes itself; BookmarkMarkDao reads and writes it field by field.
 */
package com.braritra.ciyam.models.marks;

/**
 * A point the user saved on the map; its id is given on insert.
 */
public class BookmarkMark {

    /**
     * Null before insert; the DAO then sets it from the new row id.
     */
    private Long id;
    private String title;
    private String description;
    private Double latitude;
    private Double longitude;
    /**
     * Null, true and false are three distinct stored states, since the DAO writes 1, 0 or NULL.
     */
    private Boolean showOnMap;

    public BookmarkMark() {
    }

    public BookmarkMark(Long id, String title, String description, Double latitude, Double longitude, Boolean showOnMap) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.showOnMap = showOnMap;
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

    public Boolean getShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(Boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

}
