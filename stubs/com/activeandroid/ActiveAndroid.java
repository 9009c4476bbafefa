// Stand-in for ActiveAndroid (not served by any registry): a small working replacement over
// Android's SQLite. initialize() keeps the application context; the database (named by the
// manifest's AA_DB_NAME meta-data, as ActiveAndroid reads it, else "Application.db") is opened on
// first use, and each model's table is made from its @Table/@Column fields when first used.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    public static synchronized void initialize(Context context) {
        ActiveAndroid.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (database != null) {
            database.close();
        }
        database = null;
        createdTables.clear();
    }

    static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (context == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(databaseName(), Context.MODE_PRIVATE, null);
            createdTables.clear();
        }
        // This stub makes a model's table the first time that model is used after the database
        // opens, unlike ActiveAndroid, which creates every model's table when the database is
        // first created.
        if (createdTables.add(type)) {
            database.execSQL(TableInfo.of(type).createSql());
        }
        return database;
    }

    private static String databaseName() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.getString("AA_DB_NAME") != null) {
                return meta.getString("AA_DB_NAME");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to the default name
        }
        return "Application.db";
    }
}
