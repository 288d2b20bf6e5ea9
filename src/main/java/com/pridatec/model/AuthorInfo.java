/*
 * Holds the header author's name, description, avatar, badge flag and its address, follow state
 * and scheme. The class offers getters only; nothing in it assigns the fields, so they stay null
 * or false unless set from outside its methods.
 */
package com.pridatec.model;

/**
 * The author shown in the header row of a comment list filtered by author.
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

    public String getDescription() {
        return description;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean hasPlusV() {
        return plusV;
    }

    public String getPlusVUrl() {
        return plusVUrl;
    }

    public boolean isFollowed() {
        return followed;
    }

    public String getScheme() {
        return scheme;
    }

}
