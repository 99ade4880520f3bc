package com.velrotia.rhive.model;

/**
 * One new-joiner task of the task list. String fields default to "" and status to false.
 */
public class Task {

    String name = "", desc = "", dept = "", id = "", vid = "";
    Boolean status = false;

    public Task(String name, String desc, String dept, String id, Boolean status, String vid) {
        this.name = name;
        this.desc = desc;
        this.dept = dept;
        this.id = id;
        this.status = status;
        this.vid = vid;
    }

    public Task(String name, Boolean status, String vid) {
        this.name = name;
        this.status = status;
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDept() {
        return dept;
    }

    public String getId() {
        return id;
    }

    public String getVid() {
        return vid;
    }

    /** True when the task is done. */
    public boolean getState() {
        return status;
    }
}
