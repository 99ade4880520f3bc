/*
 * A plain row holder filled once through the constructor. Header rows and product rows use the
 * same type and are told apart by getIsHeader.
 */
package com.velrotia.rhive.model;

/**
 * Row model for My Shelf: a category header row (isHeader true, only category set) or a product
 * with its product manager's name, e-mail, mobile and picture.
 */
public class Product {

    /**
     * The constructor always replaces these "" defaults, so a null argument makes the matching
     * getter return null.
     */
    String category = "", title = "", description = "", image = "", video = "", mName = "", mEmail = "",
            mobile = "", mPic = "";
    /**
     * isHeader is a boxed Boolean, so a null passed for it comes back as null from getIsHeader.
     */
    Boolean isHeader = false;

    public Product(String category, String title, String description, String image, String video, String mName,
                   String mEmail, String mobile, String mPic, Boolean isHeader) {
        this.category = category;
        this.title = title;
        this.description = description;
        this.image = image;
        this.video = video;
        this.mName = mName;
        this.mEmail = mEmail;
        this.mobile = mobile;
        this.mPic = mPic;
        this.isHeader = isHeader;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public String getmName() {
        return mName;
    }

    public String getmEmail() {
        return mEmail;
    }

    public String getMobile() {
        return mobile;
    }

    public String getmPic() {
        return mPic;
    }

    public Boolean getIsHeader() {
        return isHeader;
    }
}
