/*
 * Immutable pair of a sort tag and its label; with no setters, Gson fills the private fields
 * directly when reading it back.
 */
package com.bridafen.sf.MarketWatch;

/**
 * The chosen sort of a list: its tag and the label shown. Stored in preferences through Gson.
 */
public class SortParams {
    private String tag;
    private String name;

    public SortParams(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }
}
