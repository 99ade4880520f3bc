package com.velrotia.rhive.model;

/**
 * A document as the document search list shows it: its title.
 */
public class Doc {

    String title = "";

    public String getTitle() {
        return title;
    }
}
