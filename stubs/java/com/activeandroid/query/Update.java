/*
 * Small working replacement for the ActiveAndroid ORM (not served by Maven Central): start of an
 * UPDATE of a model table; set() gives the assignments.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Update {
    private final TableInfo mTable;

    public Update(Class<? extends Model> table) {
        mTable = TableInfo.get(table);
    }

    public Set set(String set, Object... args) {
        return new Set(mTable.getTableName(), set, args);
    }
}
