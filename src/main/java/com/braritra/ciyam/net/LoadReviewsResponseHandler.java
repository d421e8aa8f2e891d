/*
 * Parses review responses into one ReviewList of reviews, ratings and a rating summary, which the
 * base class passes to the listener on status 200.
 */
package com.braritra.ciyam.net;

import com.google.gson.Gson;
import com.braritra.ciyam.models.marks.RatingDetail;
import com.braritra.ciyam.models.marks.RatingSummary;
import com.braritra.ciyam.models.marks.ReviewDetail;

import java.util.List;

public class LoadReviewsResponseHandler
        extends LoadJsonDataResponseHandler<LoadReviewsResponseHandler.ReviewList> {

    public LoadReviewsResponseHandler(ILoadDataHandler<ReviewList> loadDataHandler) {
        super(loadDataHandler);
    }

    @Override
    protected ReviewList parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        return new Gson().fromJson(rawJsonData, ReviewList.class);
    }

    /**
     * Gson fills the fields by name, so a field missing from the JSON stays null.
     */
    public class ReviewList {

        public List<ReviewDetail> reviewDetails;

        public List<RatingDetail> ratingDetails;

        public RatingSummary ratingSummary;
    }
}
