/*
 * A mutable bean with no logic. ses and AppConfig.showItemOptions pass its id, name and picture
 * straight into the details intent and into FavoritesDb.insert, one field to each matching column.
 */
package com.dormeren.mycima.models;

/**
 * One entry of a content type: a series as the splash loads it, a saved favourite or a search
 * result. The id is the "/" + slug + "/" + entry path that the details url ends with.
 */
public class Category {
    private String id;
    private String name;
    private String picture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
