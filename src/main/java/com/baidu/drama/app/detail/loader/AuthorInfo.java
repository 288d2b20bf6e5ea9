/*
 * Holds an author's name, avatar URL and score; name and URL are fixed after construction, while
 * the score alone can be changed through its setter.
 */
package com.baidu.drama.app.detail.loader;

final class AuthorInfo {
    public AuthorInfo(String name, String avatarUrl, double score) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.score = score;
    }

    private String name;
    private String avatarUrl;
    private double score;

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final double getScore() {
        return this.score;
    }

    public final void setScore(double score) {
        this.score = score;
    }
}
