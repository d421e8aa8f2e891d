/*
 * Holds one review of a mark together with its user, date, text and helpful / not-helpful counts.
 * It links to a RatingDetail through ratingDetailId. When attached, ReviewDetailDao gives it a
 * session, and getRatingDetail uses that session to load the linked RatingDetail lazily and cache
 * it. The cache is reloaded whenever ratingDetailId differs from the id it was loaded for.
 */
package com.braritra.ciyam.models.marks;

public class ReviewDetail {

    private Long id;
    private Long markId;
    private Long ratingDetailId;
    private String userName;
    private String submittedDate;
    private String reviewText;
    private Integer helpfulCount;
    private Integer notHelpfulCount;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached result of the last lookup; null if nothing was loaded yet or no RatingDetail had that
     * id.
     */
    private RatingDetail ratingDetail;
    /**
     * The ratingDetailId the cache was loaded for, compared with the current id to tell whether
     * the cache is stale.
     */
    private Long ratingDetail__resolvedKey;

    public ReviewDetail() {
    }

    /**
     * Argument order matches the column order ReviewDetailDao reads; the cached relation and
     * session are not set here.
     */
    public ReviewDetail(Long id, Long markId, Long ratingDetailId, String userName, String submittedDate, String reviewText, Integer helpfulCount, Integer notHelpfulCount) {
        this.id = id;
        this.markId = markId;
        this.ratingDetailId = ratingDetailId;
        this.userName = userName;
        this.submittedDate = submittedDate;
        this.reviewText = reviewText;
        this.helpfulCount = helpfulCount;
        this.notHelpfulCount = notHelpfulCount;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Without this session, getRatingDetail never loads and only returns the cached value.
        this.daoSession = daoSession;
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

    public Long getRatingDetailId() {
        return ratingDetailId;
    }

    public void setRatingDetailId(Long ratingDetailId) {
        this.ratingDetailId = ratingDetailId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public Integer getHelpfulCount() {
        return helpfulCount;
    }

    public void setHelpfulCount(Integer helpfulCount) {
        this.helpfulCount = helpfulCount;
    }

    public Integer getNotHelpfulCount() {
        return notHelpfulCount;
    }

    public void setNotHelpfulCount(Integer notHelpfulCount) {
        this.notHelpfulCount = notHelpfulCount;
    }

    /** To-one relationship, resolved on first access; a detached entity returns what it holds. */
    public RatingDetail getRatingDetail() {
        // The current id is read once, so the load and the recorded key use the same value even if
        // the setter runs meanwhile.
        Long __key = this.ratingDetailId;
        // Loads when attached and the cache was never filled or was filled for another id. If
        // ratingDetailId changes from 5 to 7, 5 differs from 7 and the rating is reloaded; if it
        // stays 7, the cached object is returned without a query. While ratingDetailId is null the
        // resolved key stays null, so each call queries the DAO again.
        if (daoSession != null && (ratingDetail__resolvedKey == null || !ratingDetail__resolvedKey.equals(__key))) {
            RatingDetailDao targetDao = daoSession.getRatingDetailDao();
            RatingDetail ratingDetailNew = targetDao.load(__key);
            // Only the two assignments are synchronized, so the cached entity and its key change
            // together; the load itself runs outside the lock.
            synchronized (this) {
                ratingDetail = ratingDetailNew;
                ratingDetail__resolvedKey = __key;
            }
        }
        return ratingDetail;
    }

}
