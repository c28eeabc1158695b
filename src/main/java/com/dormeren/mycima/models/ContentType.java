/*
 * A plain bean with no logic. ses compares the slug with its "link" extra and passes the index to
 * categoriesOf, so a type whose index is 6 or more gets an empty list.
 */
package com.dormeren.mycima.models;

/**
 * A content type from the config's "types". The index is its position there, which picks its
 * category list in AppConfig.
 */
public class ContentType {
    private int index;
    private String slug;
    private String title;
    private String image;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
