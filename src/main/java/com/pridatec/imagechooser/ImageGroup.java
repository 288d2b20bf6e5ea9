/*
 * Holds one folder's images plus the folder name, a separately stored first-image path and a
 * timestamp used for ordering. Equality and hashing use only the folder name, while compareTo
 * orders by lastModified in ascending order. The image list is returned live, so callers that
 * reverse or read it share the group's own storage.
 */
package com.pridatec.imagechooser;

import java.util.ArrayList;

/**
 * @description: 图片分组
 */
public class ImageGroup implements Comparable<Object> {
    private String dirName = "";
    /**
     * This is kept independently of the images list, so it need not match getFirstImage().
     */
    private String firstImagePath = "";
    /**
     * This stays 0 until setLastModified is called, as ImageChooseActivity does before sorting.
     */
    private long lastModified;
    private ArrayList<ImageItem> images = new ArrayList<ImageItem>();

    public ImageGroup() {
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * Returns null for an empty group instead of throwing.
     */
    public ImageItem getFirstImage() {
        if (images.size() > 0) {
            return images.get(0);
        }
        return null;
    }

    public int getImageCount() {
        return images.size();
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    public void addImage(ImageItem image) {
        if (images == null) {
            images = new ArrayList<ImageItem>();
        }
        images.add(image);
    }

    @Override
    public String toString() {
        return "ImageGroup [firstImgPath=" + firstImagePath + ", dirName=" + dirName + ", imageCount=" + getImageCount() + "]";
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ImageGroup)) {
            return false;
        }
        // Two groups with the same folder name are equal even if their images or paths differ;
        // hashCode matches this.
        return this.dirName.equals(((ImageGroup)object).dirName);
    }

    @Override
    public int hashCode() {
        return dirName.hashCode();
    }

    /**
     * 图片信息，包括路径、ID
     */
    public static class ImageItem {
        public String path;
        public int id;
        public String displayName;
        public ImageItem(String path, int id, String displayName) {
            this.path = path;
            this.id = id;
            this.displayName = displayName;
        }
    }

	@Override
	public int compareTo(Object another) {
	    // Comparing against anything other than an ImageGroup throws ClassCastException. For
	    // example, timestamps 100 and 200 give a negative result, so older groups sort first.
	    ImageGroup group = (ImageGroup)another;
	    return (Long.valueOf(this.lastModified).compareTo(group.getLastModified()));
	}
}
