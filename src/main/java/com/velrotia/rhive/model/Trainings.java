/*
 * Carries one past training as six strings from the constructor, read back unchanged through
 * getters; nothing parses or checks them.
 */
package com.velrotia.rhive.model;

/**
 * One training of the employee's history. brief is the training's competence. String fields
 * default to "".
 */
public class Trainings {

    String title = "", date = "", location = "", brief = "", division = "", category = "";

    /**
     * The only constructor assigns every field, so the "" initialisers never survive it, and a
     * null argument is stored and returned as null.
     */
    public Trainings(String title, String date, String location, String brief, String division, String category) {
        this.title = title;
        this.date = date;
        this.location = location;
        this.brief = brief;
        this.division = division;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getBrief() {
        return brief;
    }

    public String getDivision() {
        return division;
    }

    public String getCategory() {
        return category;
    }
}
