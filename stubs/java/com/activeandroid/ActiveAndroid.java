/*
 * Small working replacement for the ActiveAndroid ORM (not served by Maven Central): opens the
 * app's SQLite database and runs transactions on it. Tables are created from the @Table/@Column
 * annotations: those of the models the manifest lists under AA_MODELS when the database opens (so
 * that foreign keys find their tables), any other the first time its class is used.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
    public static final String DEFAULT_DB_NAME = "Application.db";

    private static SQLiteDatabase sDatabase;
    private static int sGeneration;

    private ActiveAndroid() {
    }

    /**
     * Opens (or reopens) the database; call it once from Application.onCreate.
     */
    public static synchronized void initialize(Context context) {
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sDatabase = context.getApplicationContext().openOrCreateDatabase(DEFAULT_DB_NAME,
                Context.MODE_PRIVATE, null);
        sDatabase.setForeignKeyConstraintsEnabled(true);
        sGeneration++;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String models = info.metaData != null ? info.metaData.getString("AA_MODELS") : null;
            if (models != null) {
                for (String model : models.split(",")) {
                    TableInfo.get(Class.forName(model.trim()));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return sDatabase;
    }

    static synchronized int getGeneration() {
        return sGeneration;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
