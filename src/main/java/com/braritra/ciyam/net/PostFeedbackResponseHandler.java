/*
 * Parses the reply to a posted feedback into FeedbackJson and passes it through the base class's
 * callbacks.
 */
package com.braritra.ciyam.net;

import com.google.gson.Gson;

public class PostFeedbackResponseHandler
        extends LoadJsonDataResponseHandler<PostFeedbackResponseHandler.FeedbackJson> {

    public PostFeedbackResponseHandler(ILoadDataHandler<FeedbackJson> loadDataHandler) {
        super(loadDataHandler);
    }

    @Override
    protected FeedbackJson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        return new Gson().fromJson(rawJsonData, FeedbackJson.class);
    }

    public class FeedbackJson {

        /**
         * Defaults to false when the reply has no success field.
         */
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
