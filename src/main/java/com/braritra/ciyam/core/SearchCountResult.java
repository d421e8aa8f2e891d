/*
 * Immutable value holding one search category's title, icon string and match count, tagged with
 * one of the four SearchType kinds.
 */
package com.braritra.ciyam.core;

public class SearchCountResult {
    private final SearchType searchType;
    private final String title;
    private final long count;
    private final String icon;

    public SearchType getSearchType() {
        return searchType;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The primitive count is returned boxed as a Long, so callers can call toString on it
     * directly.
     */
    public Long getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public SearchCountResult(String title, long count, SearchType searchType, String icon) {
        this.title = title;
        this.count = count;
        this.searchType = searchType;
        this.icon = icon;
    }

    public enum SearchType {
        STREET, MARK, CATEGORY, FACILITY
    }

}
