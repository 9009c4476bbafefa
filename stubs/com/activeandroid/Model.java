// Stand-in for ActiveAndroid's Model (not served by any registry): a row of the table that the
// subclass's @Table names. save() inserts or updates the row, delete() removes it; values go to
// SQLite as parameters. The row id is transient, so Gson leaves it alone.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private transient Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setRowId(Long id) {
        mId = id;
    }

    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        TableInfo info = TableInfo.of(getClass());
        // An id whose row no longer exists is inserted again under a new id in this stub;
        // ActiveAndroid simply updates whenever an id is set.
        if (mId != null && db.update(info.table, info.values(this), TableInfo.ID + "=?", new String[]{String.valueOf(mId)}) > 0) {
            return mId;
        }
        long id = db.insert(info.table, null, info.values(this));
        mId = id < 0 ? null : id;
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.getDatabase(getClass()).delete(info.table, TableInfo.ID + "=?", new String[]{String.valueOf(mId)});
        mId = null;
    }
}
