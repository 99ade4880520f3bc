package com.velrotia.rhive.model;

/**
 * Row model for the announcement list. title holds the announcement's text; userPic and
 * announcementPic are image URLs, "" when there is none.
 */
public class Announcement {

    String subject = "", title = "", username = "", dateTime = "", userPic = "", announcementPic = "";

    public Announcement(String subject, String title, String username, String dateTime, String userPic,
                        String announcementPic) {
        this.subject = subject;
        this.title = title;
        this.username = username;
        this.dateTime = dateTime;
        this.userPic = userPic;
        this.announcementPic = announcementPic;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getAnnouncementPic() {
        return announcementPic;
    }
}
