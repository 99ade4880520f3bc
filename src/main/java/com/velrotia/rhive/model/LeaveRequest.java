package com.velrotia.rhive.model;

/**
 * One leave request: one the user sent (from "", with its status, dates and any rejection note) or
 * one waiting for the user's approval (with the sender's name and picture).
 */
public class LeaveRequest {

    String from = "", on = "", status = "", id = "", note = "", days = "", pic = "", type = "",
            startDate = "", endDate = "", rejectNote = "";

    public LeaveRequest(String from, String on, String status, String id, String note, String days,
                        String pic, String type, String startDate, String endDate, String rejectNote) {
        this.from = from;
        this.on = on;
        this.status = status;
        this.id = id;
        this.note = note;
        this.days = days;
        this.pic = pic;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.rejectNote = rejectNote;
    }

    public String getFrom() {
        return from;
    }

    public String getOn() {
        return on;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getDays() {
        return days;
    }

    public String getPic() {
        return pic;
    }

    public String getType() {
        return type;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getRejectNote() {
        return rejectNote;
    }
}
