/*
 * Small working replacement for the ActiveAndroid ORM (not served by Maven Central): an INNER JOIN
 * of a query; on() gives its condition.
 */
package com.activeandroid.query;

public final class Join {
    private final From mFrom;
    private final String mTableName;
    private String mOn;

    Join(From from, String tableName) {
        mFrom = from;
        mTableName = tableName;
    }

    public From on(String on) {
        mOn = on;
        return mFrom;
    }

    String toSql() {
        return "INNER JOIN \"" + mTableName + "\"" + (mOn != null ? " ON " + mOn : "") + " ";
    }
}
