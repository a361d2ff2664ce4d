package com.velrevio.imagepicker.models;

/**
 * One device image: its MediaStore id and the path of its file.
 */
public class Media {

    private int id;
    private String path;

    public Media(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
