/*
 * Small working replacement for the ActiveAndroid ORM (not served by Maven Central): the SET and
 * WHERE parts of an UPDATE, with bound arguments; execute() runs it.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Set {
    private final String mTableName;
    private final String mSet;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mSetArguments = new ArrayList<Object>();
    private final List<Object> mWhereArguments = new ArrayList<Object>();

    Set(String tableName, String set, Object... args) {
        mTableName = tableName;
        mSet = set;
        addAll(mSetArguments, args);
    }

    /**
     * Each call adds its condition to the earlier ones with AND and keeps their arguments, unlike
     * ActiveAndroid, where a later where() replaces the condition and its arguments.
     */
    public Set where(String where, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append("(").append(where).append(")");
        addAll(mWhereArguments, args);
        return this;
    }

    private static void addAll(List<Object> list, Object[] args) {
        if (args != null) {
            for (Object arg : args) {
                list.add(TableInfo.toSqlValue(arg));
            }
        }
    }

    public String toSql() {
        return "UPDATE \"" + mTableName + "\" SET " + mSet + (mWhere.length() > 0 ? " WHERE " + mWhere : "");
    }

    public void execute() {
        List<Object> args = new ArrayList<Object>(mSetArguments);
        args.addAll(mWhereArguments);
        ActiveAndroid.getDatabase().execSQL(toSql(), args.toArray());
    }
}
