package com.braritra.ciyam.models.marks;

/**
 * The sync point of the mark data: one row, id 1, whose lastSync goes with the next
 * update-data request.
 */
public class Metadata {

    private Long id;
    private String lastSync;

    public Metadata() {
    }

    public Metadata(Long id, String lastSync) {
        this.id = id;
        this.lastSync = lastSync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

}
