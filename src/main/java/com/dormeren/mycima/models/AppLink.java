/*
 * A plain bean with no logic. It holds one listed app's display name and the two parts of its
 * store id, and it is filled and read only through its setters and getters.
 */
package com.dormeren.mycima.models;

/**
 * One of the developer's other apps from the server's app list. Its store id is the package root,
 * developer part and app part joined by dots.
 */
public class AppLink {
    private String name;
    private String appPart;
    private String developerPart;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppPart() {
        return appPart;
    }

    public void setAppPart(String appPart) {
        this.appPart = appPart;
    }

    public String getDeveloperPart() {
        return developerPart;
    }

    public void setDeveloperPart(String developerPart) {
        this.developerPart = developerPart;
    }
}
