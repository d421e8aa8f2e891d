package com.braritra.ciyam.core;

/**
 * Feedback sent as JSON by FeedbackFragment. Unset type, mark id and location stay null and are
 * left out of the JSON.
 */
public class Feedback {

    private final String email;
    private final String message;
    private String type;
    private Long markId;
    private Double lat;
    private Double lng;

    public Feedback(String email, String message) {
        this.email = email;
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMarkId(long markId) {
        this.markId = markId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
