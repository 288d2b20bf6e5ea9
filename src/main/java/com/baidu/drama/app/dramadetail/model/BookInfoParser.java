/*
 * Converts one JSON object into a BookInfo, reading each field with optString so that missing keys
 * become empty strings instead of exceptions.
 */
package com.baidu.drama.app.dramadetail.model;

import org.json.JSONObject;

public final class BookInfoParser {

    /**
     * Null input still yields a non-null BookInfo. Name, description and command become "", while
     * id, tag, cover and author stay null, so isEmpty() returns true.
     */
    public static final BookInfo parseBookInfo(final JSONObject data) {
        BookInfo info = new BookInfo();
        String bookId = data != null ? data.optString("book_id", "") : null;
        String tag = data != null ? data.optString("tag_text", "") : null;
        String cover = data != null ? data.optString("cover") : null;
        String bookName = data != null ? data.optString("book_name") : null;
        bookName = bookName != null ? bookName : "";
        String author = data != null ? data.optString("author", "") : null;
        String desc = data != null ? data.optString("description") : null;
        desc = desc != null ? desc : "";
        String cmd = data != null ? data.optString("cmd") : null;
        cmd = cmd != null ? cmd : "";

        info.setCover(cover);
        info.setDescription(desc);
        info.setCmd(cmd);
        info.setTagText(tag);
        info.setAuthor(author);
        info.setBookName(bookName);
        info.setBookId(bookId);
        return info;
    }
}
