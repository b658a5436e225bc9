/*
 * Plain mutable holder of four strings for one feed entry: id, image, name and path, each with a
 * getter and setter that do no checks.
 */
package com.obvatra.menhear.changer;

/**
 * One entry of the exit page's feed.
 */
public class ImageGeterSeter {

    /**
     * All four fields start as null until a setter is called.
     */
    String id;
    String image;
    String name;
    String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
