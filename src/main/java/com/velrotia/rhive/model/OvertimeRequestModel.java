package com.velrotia.rhive.model;

/**
 * One overtime request: one the user sent (from "", with its status and any rejection note) or one
 * waiting for the user's approval (with the sender's name, note and picture). reqDate is the last
 * constructor argument.
 */
public class OvertimeRequestModel {

    String from = "", on = "", status = "", note = "", id = "", empId = "", hours = "", pic = "",
            rejectNote = "", reqDate = "";

    public OvertimeRequestModel(String from, String on, String status, String note, String id, String empId,
                                String hours, String pic, String rejectNote, String reqDate) {
        this.from = from;
        this.on = on;
        this.status = status;
        this.note = note;
        this.id = id;
        this.empId = empId;
        this.hours = hours;
        this.pic = pic;
        this.rejectNote = rejectNote;
        this.reqDate = reqDate;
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

    public String getNote() {
        return note;
    }

    public String getId() {
        return id;
    }

    public String getHours() {
        return hours;
    }

    public String getPic() {
        return pic;
    }

    public String getRejectNote() {
        return rejectNote;
    }

    public String getReqDate() {
        return reqDate;
    }
}
