/*
 * Exposes the areaInfo table through a content provider. A URI for the whole table is matched to
 * code 1, and a URI for one row by numeric id to code 2; each CRUD method switches on that code
 * and throws IllegalArgumentException for anything else. All methods share the DatabaseHelper and
 * ContentResolver made in onCreate, which the system calls before any other method. Writes notify
 * observers of the touched URI, and query registers its cursor on the requested URI so those
 * notifications reach it. The call method returns the table's row count without a cursor.
 */
package cn.lannedor.flygift.emoji.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 地址库
 */
public class TLocationContentProvider extends ContentProvider {
    /**
     * The authority is the class's canonical name, so the provider's declared authority must match
     * it for these URIs to reach this provider.
     */
    public static final String CANONICAL_AUTHORITY = TLocationContentProvider.class.getCanonicalName();

    public final static Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
            + CANONICAL_AUTHORITY + "/areaInfo");

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Maps each column name a caller may ask for onto itself. Once this map is set on the query
     * builder, a projection naming any other column is rejected.
     */
    private static final HashMap<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        URI_MATCHER.addURI(CANONICAL_AUTHORITY, "areaInfo", 1);
        // "#" matches only a numeric segment, so for code 2 the id taken from the path is all
        // digits, as in areaInfo/42.
        URI_MATCHER.addURI(CANONICAL_AUTHORITY, "areaInfo/#", 2);

        // define table projections
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("lev", "lev");
        PROJECTION_MAP.put("name", "name");
        PROJECTION_MAP.put("upid", "upid");

    }

    private SQLiteOpenHelper dbHelper = null;
    private ContentResolver contentResolver = null;

    /**
     * 查询条数
     */
    private Bundle queryItemCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(*) yields a single row. If that row cannot be read, the count stays 0.
        Cursor c = db.rawQuery("select count(*) from areaInfo", null);

        int itemCount = 0;
        if (c.moveToFirst()) {
            itemCount = c.getInt(0);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ITEM_COUNT", itemCount);

        c.close();

        return bundle;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A null method name makes this String switch throw NullPointerException before the
        // default case is reached.
        switch (method) {
            // Callers read the result from the returned bundle under KEY_ITEM_COUNT.
            case "METHOD_GET_ITEM_COUNT":
                return queryItemCount();
            default:
                throw new IllegalArgumentException("Error method call: " + method);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowsAffected = 0;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                // With a null selection, every row in the table is deleted.
                rowsAffected = db.delete("areaInfo", selection, selectionArgs);
                break;

            case 2:
                // For areaInfo/42, getPathSegments is ["areaInfo", "42"], so index 1 is the id.
                String id = uri.getPathSegments().get(1);
                // The caller's selection is ANDed with the id inside parentheses, e.g. id=42 and
                // (lev=?), and selectionArgs still bind the caller's placeholders. This matches
                // the integer id column, not the text _id column.
                rowsAffected = db.delete("areaInfo",
                        "id=" + id
                                + (!TextUtils.isEmpty(selection) ? " and ("
                                + selection + ')' : ""), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }

        // Observers registered for this URI are notified even when rowsAffected is 0.
        contentResolver.notifyChange(uri, null);
        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        String contentType = null;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                // construct the type for all locations
                contentType = "vnd.android.cursor.dir/vnd.emoji.location";
                break;

            case 2:
                // construct the type for a single location
                contentType = "vnd.android.cursor.item/vnd.emoji.location";
                break;

            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }

        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri contentUri = null;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                // "id" is the null-column hack, so an empty ContentValues still produces a valid
                // INSERT. The returned rowid equals the new id because id is the INTEGER PRIMARY
                // KEY.
                long rowId = dbHelper.getWritableDatabase().insert("areaInfo", "id", values);

                // insert returns -1 on failure, and that becomes an exception instead of a null
                // URI. On success, areaInfo with rowId 7 gives areaInfo/7.
                if (rowId >= 0) {
                    contentUri = ContentUris.withAppendedId(uri, rowId);
                } else {
                    throw new SQLiteException("Unable to insert " + values + " for " + uri);
                }

                break;

            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }

        // Notifies on the new row's URI. Cursors from query on CONTENT_URI also receive it, since
        // setNotificationUri listens for descendant URIs.
        contentResolver.notifyChange(contentUri, null);
        return contentUri;
    }

    @Override
    public boolean onCreate() {
        // Only references are set up here. DatabaseHelper opens or creates the file lazily, on the
        // first getReadableDatabase or getWritableDatabase call.
        contentResolver = getContext().getContentResolver();
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case 1:
                queryBuilder.setTables("areaInfo");
                // With the projection map set, a null projection selects exactly the mapped
                // columns.
                queryBuilder.setProjectionMap(PROJECTION_MAP);
                break;

            case 2:
                String id = uri.getPathSegments().get(1);

                queryBuilder.setTables("areaInfo");
                queryBuilder.setProjectionMap(PROJECTION_MAP);
                // The builder combines this with the caller's selection, so areaInfo/42 with lev=?
                // queries rows where (id=42) AND (lev=?).
                queryBuilder.appendWhere("id=" + id);
                break;

            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }

        // No grouping, having or limit is applied, and sortOrder passes through unchanged.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);

        // Lets the notifyChange calls in insert, update and delete tell this cursor's owners that
        // the data under the URI changed.
        cursor.setNotificationUri(contentResolver, uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowsAffected = 0;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                // A null selection updates every row in the table.
                rowsAffected = db.update("areaInfo", values, selection, selectionArgs);
                break;

            case 2:
                String id = uri.getPathSegments().get(1);
                // Uses the same id-plus-selection composition as delete, again on the integer id
                // column.
                rowsAffected = db.update("areaInfo",
                        values,
                        "id=" + id
                                + (!TextUtils.isEmpty(selection) ? " and (" + selection + ')' : ""),
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }

        contentResolver.notifyChange(uri, null);
        return rowsAffected;
    }
}
