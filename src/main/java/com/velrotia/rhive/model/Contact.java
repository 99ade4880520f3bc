package com.velrotia.rhive.model;

/**
 * Row model for the key contacts: a group header row (isGroup true, only group set) or a member of
 * that group with phone, e-mail and picture URL.
 */
public class Contact {

    String group = "", name = "", phone = "", email = "", imgPath = "";
    Boolean isGroup = false;

    public Contact(String group, String name, String phone, String email, String imgPath, Boolean isGroup) {
        this.group = group;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.imgPath = imgPath;
        this.isGroup = isGroup;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getImgPath() {
        return imgPath;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }
}
