package com.pridatec.model;

/**
 * The author shown in the header row of a filtered comment list.
 */
public class AuthorInfo {
    private String name;
    private String description;
    private String avatarUrl;
    private boolean plusV;
    private String plusVUrl;
    private boolean followed;
    private String scheme;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean hasPlusV() {
        return plusV;
    }

    public void setPlusV(boolean plusV) {
        this.plusV = plusV;
    }

    public String getPlusVUrl() {
        return plusVUrl;
    }

    public void setPlusVUrl(String plusVUrl) {
        this.plusVUrl = plusVUrl;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
