/*
 * Holds one book's display data (id, tag, cover, name, author, description and command) as plain
 * mutable fields. BookInfoParser fills it from JSON, and isEmpty decides whether the book is
 * usable.
 */
package com.baidu.drama.app.dramadetail.model;

import android.text.TextUtils;

public final class BookInfo {

    public final String getBookId() {
        return bookId;
    }

    public final void setBookId(final String bookId) {
        this.bookId = bookId;
    }

    private String bookId;

    public final void setTagText(final String tagText) {
        this.tagText = tagText;
    }

    public final String getTagText() {
        return tagText;
    }

    private String tagText;

    public final String getCover() {
        return cover;
    }

    public final void setCover(final String cover) {
        this.cover = cover;
    }

    private String cover;

    public final String getBookName() {
        return bookName;
    }

    public final void setBookName(final String bookName) {
        this.bookName = bookName;
    }

    private String bookName;

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(final String author) {
        this.author = author;
    }

    private String author;

    public final String getDescription() {
        return desc;
    }

    public final void setDescription(final String description) {
        desc = description;
    }

    private String desc;

    public final String getCmd() {
        return cmd;
    }

    public final void setCmd(final String cmd) {
        this.cmd = cmd;
    }

    private String cmd;

    /**
     * True when either the book id or the command is null or empty, so a book with a name but no
     * command still counts as empty. A BookInfo parsed from null JSON has a null id and is
     * therefore empty.
     */
    public final boolean isEmpty() {
        return TextUtils.isEmpty(bookId) || TextUtils.isEmpty(cmd);
    }

}
