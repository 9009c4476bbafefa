/*
 * Reads phone rows from the contacts provider into an insertion-ordered map. If no cursor is
 * returned the map is empty, rows without a number are skipped, and the cursor is closed even if
 * reading throws.
 */
package cn.lannedor.flygift.emoji.tools;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.lannedor.flygift.emoji.bean.ContactInfo;

import java.util.LinkedHashMap;

public class ContactUtil extends Application {

    /**
     * 读取通讯录里的电话号码，以去掉空格和横线的号码为键
     */
    public static LinkedHashMap<String, ContactInfo> readContacts(Context context) {
        LinkedHashMap<String, ContactInfo> contacts = new LinkedHashMap<String, ContactInfo>();
        // The column indexes 0, 1 and 2 used below follow this projection's order: photo id,
        // display name, number.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(2);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // Example: "138 0013-8000" becomes "13800138000". Two rows that normalize alike
                // share one key; the later row's ContactInfo replaces the earlier one, while the
                // key keeps its first position.
                number = number.replaceAll("[\\s-]", "");
                contacts.put(number, new ContactInfo(cursor.getLong(0), cursor.getString(1), number));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
