/*
 * Plain holder for one DB_METADATA row: a nullable id plus a text key and value, with no session
 * or relations, filled and read by DbMetadataDao.
 */
package com.braritra.ciyam.models.marks;

public class DbMetadata {

    /**
     * Null until DbMetadataDao copies in the row id assigned on insert.
     */
    private Long id;
    private String key;
    private String value;

    public DbMetadata() {
    }

    public DbMetadata(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
