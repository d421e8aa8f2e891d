/*
 * Turns the server's answer to a mark update into a MarkUpdateData. The constructor passes the
 * ILoadDataHandler on to LoadJsonDataResponseHandler, and parseResponse builds the object with
 * Gson, which fills fields by matching JSON names.
 */
package com.braritra.ciyam.net;

import com.google.gson.Gson;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.Facility;
import com.braritra.ciyam.models.marks.Mark;

import java.util.List;

public class LoadMarkResponseHandler extends LoadJsonDataResponseHandler<LoadMarkResponseHandler.MarkUpdateData> {

    public LoadMarkResponseHandler(ILoadDataHandler<MarkUpdateData> loadDataHandler) {
        super(loadDataHandler);
    }

    /**
     * isFailure is not consulted, so a failure body is parsed the same way. Any field missing from
     * the JSON stays null.
     */
    @Override
    protected MarkUpdateData parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        return new Gson().fromJson(rawJsonData, MarkUpdateData.class);
    }

    /**
     * The changes since lastSync; a list the server leaves out is null.
     */
    public static class MarkUpdateData {

        private List<Category> categories;

        private List<Facility> facilities;

        private List<Mark> marks;

        /**
         * Kept as the string the server sends; it is not parsed.
         */
        private String lastSync;

        public List<Category> getCategories() {
            return categories;
        }

        public List<Facility> getFacilities() {
            return facilities;
        }

        public List<Mark> getMarks() {
            return marks;
        }

        public String getLastSync() {
            return lastSync;
        }
    }
}
