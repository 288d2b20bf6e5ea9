package com.pridatec.model;

import org.json.JSONObject;

/**
 * One image of a comment: the url and size the server gives, or, for a picture picked to post,
 * the local path and the path of its compressed copy.
 */
public class CommentImage {
    private String url;
    private int width;
    private int height;
    private String path;
    private String compressedPath;

    /**
     * Returns null for a null json. Missing keys give "" and 0.
     */
    public static CommentImage fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CommentImage image = new CommentImage();
        image.url = json.optString("url");
        image.width = json.optInt("width");
        image.height = json.optInt("height");
        return image;
    }

    public String getURL() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressedPath() {
        return compressedPath;
    }

    public void setCompressedPath(String compressedPath) {
        this.compressedPath = compressedPath;
    }
}
