package com.braritra.ciyam.net;

import java.util.List;

/**
 * A list response of the server, {"items":[...]}; subclasses name the item type for Gson.
 */
public class JsonResponseModel<T> {

    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
