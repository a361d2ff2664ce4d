/*
 * Small working replacement for the ActiveAndroid ORM (not served by Maven Central): start of a
 * SELECT (columns, DISTINCT); from() names the model table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    private final String[] mColumns;
    private boolean mDistinct;

    public Select() {
        mColumns = null;
    }

    public Select(String... columns) {
        mColumns = columns;
    }

    public Select distinct() {
        mDistinct = true;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    String toSql(String tableName) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (mDistinct) {
            sql.append("DISTINCT ");
        }
        if (mColumns != null && mColumns.length > 0) {
            for (int i = 0; i < mColumns.length; i++) {
                sql.append(i > 0 ? ", " : "").append(mColumns[i]);
            }
        } else {
            sql.append("\"").append(tableName).append("\".*");
        }
        return sql.append(" ").toString();
    }
}
