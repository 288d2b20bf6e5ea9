/*
 * Builds the CREATE TABLE statements for the two cache tables that CacheDatabase.onCreateTables
 * executes.
 */
package com.baidu.drama.infrastructure.cache;

public class SqlSchema {

    static String createValueTableSql() {
        StringBuffer bf = new StringBuffer();
        // t_value has an autoincrement id, a unique non-null text key and a nullable text value;
        // IF NOT EXISTS makes running it again have no effect.
        bf.append("CREATE TABLE IF NOT EXISTS ").append("t_value").append(" ( ").append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("key")
                .append(" TEXT UNIQUE NOT NULL,").append("value").append(" TEXT").append(")");
        return bf.toString();
    }

    static String createIndexTableSql() {
        StringBuffer bf = new StringBuffer();
        // In t_index each (page_type, key) pair is unique, so one key can appear once under each
        // page_type; style and isSeen default to 0.
        bf.append("CREATE TABLE IF NOT EXISTS ").append("t_index").append(" ( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("page_type").append(" TEXT NOT NULL, ")
                .append("style").append(" INTEGER DEFAULT 0, ")
                .append("key").append(" TEXT NOT NULL, ")
                .append("time").append(" TEXT NOT NULL, ")
                .append("isSeen").append(" INTEGER DEFAULT 0, ")
                .append("content").append(" TEXT , ")
                .append(" UNIQUE ( page_type,key)")
                .append(")");
        return bf.toString();
    }
}
