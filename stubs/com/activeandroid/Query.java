// Part of the ActiveAndroid stand-in (not served by any registry): runs a query's SELECT or
// DELETE on SQLite, with the where values as parameters, and makes models from the rows.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class Query {
    private Query() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> select(Class<? extends Model> type, String where, List<String> args,
                                                   String orderBy, String limit) {
        SQLiteDatabase db = ActiveAndroid.getDatabase(type);
        TableInfo info = TableInfo.of(type);
        List<T> rows = new ArrayList<T>();
        Cursor cursor = db.query(info.table, null, where, args.toArray(new String[args.size()]), null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                Model model = type.newInstance();
                info.load(model, cursor);
                rows.add((T) model);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public static int delete(Class<? extends Model> type, String where, List<String> args) {
        TableInfo info = TableInfo.of(type);
        return ActiveAndroid.getDatabase(type).delete(info.table, where, args.toArray(new String[args.size()]));
    }
}
