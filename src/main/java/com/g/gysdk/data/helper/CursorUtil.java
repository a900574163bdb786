/*
 * Closes a cursor, doing nothing when it is null or already closed.
 */
package com.g.gysdk.data.helper;

import android.database.Cursor;

public class CursorUtil {

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
