/*
 * Carries one assigned training as eleven strings passed in together and read back unchanged;
 * every value, file names included, stays as text with no parsing or checks.
 */
package com.velrotia.rhive.model;

/**
 * One training assigned to the employee (the training calendar). String fields default to "".
 */
public class TrainingsAssigned {

    String id = "", from = "", to = "", title = "", venue = "", tBr = "", tPr = "", category = "",
            fTime = "", tTime = "", desc = "";

    /**
     * Arguments follow the field order (id, from, to, title, venue, tBr, tPr, category, fTime,
     * tTime, desc); since all are strings, a swapped pair still compiles, and a null argument
     * replaces the "" default.
     */
    public TrainingsAssigned(String id, String from, String to, String title, String venue, String tBr,
                             String tPr, String category, String fTime, String tTime, String desc) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.title = title;
        this.venue = venue;
        this.tBr = tBr;
        this.tPr = tPr;
        this.category = category;
        this.fTime = fTime;
        this.tTime = tTime;
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getTitle() {
        return title;
    }

    public String getVenue() {
        return venue;
    }

    /** The module file under /uploads/. */
    public String gettBr() {
        return tBr;
    }

    /** The profile file under /uploads/. */
    public String gettPr() {
        return tPr;
    }

    public String getCategory() {
        return category;
    }

    /**
     * fTime and tTime are returned exactly as given; nothing here relates them to from and to.
     */
    public String getfTime() {
        return fTime;
    }

    public String gettTime() {
        return tTime;
    }

    public String getDesc() {
        return desc;
    }
}
