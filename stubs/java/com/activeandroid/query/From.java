/*
 * Small working replacement for the ActiveAndroid ORM (not served by Maven Central): the body of a
 * SELECT or DELETE (joins, WHERE with bound arguments, GROUP BY, ORDER BY, LIMIT) and its execution.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one SQL string from the joins, the WHERE parts (joined with AND in call order), GROUP BY,
 * ORDER BY and LIMIT, and runs it on ActiveAndroid.getDatabase(), as a query after a Select or as
 * a DELETE without one. Unlike ActiveAndroid, which hands every argument to SQLite as a string,
 * this stub binds numbers as integers or reals and byte arrays as blobs.
 */
public final class From {
    private final TableInfo mTable;
    private final Select mSelect;
    private final List<Join> mJoins = new ArrayList<Join>();
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<Object>();
    private String mGroupBy;
    private String mOrderBy;
    private String mLimit;

    From(Class<? extends Model> table, Select select) {
        mTable = TableInfo.get(table);
        mSelect = select;
    }

    public Join innerJoin(Class<? extends Model> table) {
        Join join = new Join(this, TableInfo.get(table).getTableName());
        mJoins.add(join);
        return join;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append("(").append(clause).append(")");
        if (args != null) {
            for (Object arg : args) {
                mArguments.add(TableInfo.toSqlValue(arg));
            }
        }
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    public String toSql() {
        StringBuilder sql = new StringBuilder(mSelect != null ? mSelect.toSql(mTable.getTableName()) : "DELETE ");
        sql.append("FROM \"").append(mTable.getTableName()).append("\" ");
        for (Join join : mJoins) {
            sql.append(join.toSql());
        }
        if (mWhere.length() > 0) {
            sql.append("WHERE ").append(mWhere).append(" ");
        }
        if (mGroupBy != null) {
            sql.append("GROUP BY ").append(mGroupBy).append(" ");
        }
        if (mOrderBy != null) {
            sql.append("ORDER BY ").append(mOrderBy).append(" ");
        }
        if (mLimit != null) {
            sql.append("LIMIT ").append(mLimit).append(" ");
        }
        return sql.toString().trim();
    }

    /**
     * Runs the SELECT with its arguments bound by type (null, integer, real, text, blob).
     */
    private Cursor query(String sql) {
        final Object[] args = mArguments.toArray();
        return ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                    SQLiteQuery query) {
                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    if (arg == null) {
                        query.bindNull(i + 1);
                    } else if (arg instanceof Float || arg instanceof Double) {
                        query.bindDouble(i + 1, ((Number) arg).doubleValue());
                    } else if (arg instanceof Number) {
                        query.bindLong(i + 1, ((Number) arg).longValue());
                    } else if (arg instanceof byte[]) {
                        query.bindBlob(i + 1, (byte[]) arg);
                    } else {
                        query.bindString(i + 1, arg.toString());
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    /**
     * The selected rows as models (an empty list when none); for a DELETE, deletes and returns null.
     */
    public <T extends Model> List<T> execute() {
        if (mSelect == null) {
            ActiveAndroid.getDatabase().execSQL(toSql(), mArguments.toArray());
            return null;
        }
        Cursor cursor = query(toSql());
        return mTable.load(cursor);
    }

    public <T extends Model> T executeSingle() {
        String limit = mLimit;
        mLimit = "1";
        List<T> result = execute();
        mLimit = limit;
        return result != null && !result.isEmpty() ? result.get(0) : null;
    }

    /**
     * The number of rows the SELECT returns.
     */
    public int count() {
        Cursor cursor = query("SELECT COUNT(*) FROM (" + toSql() + ")");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
