package com.velrotia.rhive.model;

/**
 * One training request: either one waiting for the viewer's approval (with the requester's name,
 * picture and the training's brochure) or one the viewer sent (name "", with its status, the
 * supervisor's note and the venue). status stays null while the request is pending.
 */
public class TrainingRequests {

    String id = "", name = "", date = "", note = "", title = "", uid = "", spNote = "", pic = "",
            venue = "", reqDate = "", tBr = "";
    Boolean status = null;

    public TrainingRequests(String id, String name, String date, String note, String title, String uid,
                            String spNote, String pic, String venue, String reqDate, String tBr) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.note = note;
        this.title = title;
        this.uid = uid;
        this.spNote = spNote;
        this.pic = pic;
        this.venue = venue;
        this.reqDate = reqDate;
        this.tBr = tBr;
    }

    public TrainingRequests(String id, String name, String date, String note, String title, String uid,
                            Boolean status, String spNote, String venue, String reqDate) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.note = note;
        this.title = title;
        this.uid = uid;
        this.status = status;
        this.spNote = spNote;
        this.venue = venue;
        this.reqDate = reqDate;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public String getPic() {
        return pic;
    }

    public String gettBr() {
        return tBr;
    }

    public String getReqDate() {
        return reqDate;
    }

    public String getVenue() {
        return venue;
    }

    /** The supervisor's note on a rejection. */
    public String getRejectNote() {
        return spNote;
    }

    /** true accepted, false denied, null pending. */
    public Boolean getStatus() {
        return status;
    }
}
