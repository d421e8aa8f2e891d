/*
 * Content provider that stores recent search queries for search suggestions.
 */
package com.braritra.ciyam.core;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.braritra.ciyam.RecentSearchSuggestionProvider";
    /**
     * Query-only mode: each saved suggestion holds just the query text, with no second line.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;


    public RecentSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
