/*
 * Holds a per-mark rating figure and a count, keyed by its own id, with markId linking it to a
 * mark.
 */
package com.braritra.ciyam.models.marks;

public class RatingSummary {

    private Long id;
    private Long markId;
    private Double rating;
    private Integer count;

    public RatingSummary() {
    }

    /**
     * Arguments follow the column order RatingSummaryDao reads: id, markId, rating, count.
     */
    public RatingSummary(Long id, Long markId, Double rating, Integer count) {
        this.id = id;
        this.markId = markId;
        this.rating = rating;
        this.count = count;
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

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}
