/*
 * Parses an update check reply into UpdateStatus, a mutable holder of availability, kind and map
 * id that can notify one registered listener on request. Changing a field notifies no one, so
 * callers run notifyChanged after their edits.
 */
package com.braritra.ciyam.net;

import com.google.gson.Gson;

public class LoadUpdateResponseHandler extends LoadJsonDataResponseHandler<LoadUpdateResponseHandler.UpdateStatus> {

    public LoadUpdateResponseHandler(ILoadDataHandler<UpdateStatus> loadDataHandler) {
        super(loadDataHandler);
    }

    @Override
    protected UpdateStatus parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        return new Gson().fromJson(rawJsonData, UpdateStatus.class);
    }

    /**
     * Static, so createUpdateStatus and other code can build one without an outer handler
     * instance.
     */
    public static class UpdateStatus {

        public static final String DATA_TYPE = "data";

        public static final String FILE_TYPE = "file";

        private boolean available;

        private String kind;

        /**
         * A boxed Long, so it stays null when the reply has no map id, while available defaults to
         * false.
         */
        private Long mapId;

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public Long getMapId() {
            return mapId;
        }

        public void setMapId(Long mapId) {
            this.mapId = mapId;
        }

        @Override
        public String toString() {
            // For example, available=true, kind file and mapId 5 render as
            // UpdateStatus{available=true, kind='file', mapId=5}.
            return "UpdateStatus{" +
                    "available=" + available +
                    ", kind='" + kind + '\'' +
                    ", mapId=" + mapId +
                    '}';
        }

        public void notifyChanged() {
            // Does nothing when no listener is set; only one listener is held, and setting a new
            // one replaces the old.
            if (onUpdateStatusChangedListener != null) {
                onUpdateStatusChangedListener.onUpdateStatusChanged(this);
            }
        }

        private OnUpdateStatusChangedListener onUpdateStatusChangedListener;

        public void setOnUpdateStatusChangedListener(OnUpdateStatusChangedListener onUpdateStatusChangedListener) {
            this.onUpdateStatusChangedListener = onUpdateStatusChangedListener;
        }
    }

    public interface OnUpdateStatusChangedListener {
        void onUpdateStatusChanged(UpdateStatus updateStatus);
    }

    public static UpdateStatus createUpdateStatus() {
        return new UpdateStatus();
    }
}
