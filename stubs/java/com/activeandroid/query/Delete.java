/*
 * Small working replacement for the ActiveAndroid ORM (not served by Maven Central): start of a
 * DELETE; from() names the model table, execute() runs it.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, null);
    }
}
