package com.velrotia.rhive.model;

/**
 * Row model for a publication's issues: a year header row (isHeader true, only year set) or an
 * issue with its title and PDF file name.
 */
public class Issue {

    String title = "", pdf = "", year = "";
    Boolean isHeader = false;

    public Issue(String title, String pdf, String year, Boolean isHeader) {
        this.title = title;
        this.pdf = pdf;
        this.year = year;
        this.isHeader = isHeader;
    }

    public String getTitle() {
        return title;
    }

    public String getPdf() {
        return pdf;
    }

    public String getYear() {
        return year;
    }

    public Boolean getIsHeader() {
        return isHeader;
    }
}
