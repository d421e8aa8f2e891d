/*
 * Holds one rating row tied to a mark by markId: who gave it, the value and when. Every field is a
 * nullable wrapper, so an unset column stays null.
 */
package com.braritra.ciyam.models.marks;

/**
 * Plain data holder with no session or DAO link; RatingDetailDao loads and saves it, and
 * ReviewDetail fetches it by id.
 */
public class RatingDetail {

    private Long id;
    private Long markId;
    private String userName;
    private Double rating;
    private String submittedDate;

    public RatingDetail() {
    }

    /**
     * Argument order matches the column order RatingDetailDao reads, from id through
     * submittedDate.
     */
    public RatingDetail(Long id, Long markId, String userName, Double rating, String submittedDate) {
        this.id = id;
        this.markId = markId;
        this.userName = userName;
        this.rating = rating;
        this.submittedDate = submittedDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMarkId() {
        return markId;
    }

    public void setMarkId(Long markId) {
        this.markId = markId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

}
