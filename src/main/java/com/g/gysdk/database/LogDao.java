/*
 * Stores key/value text pairs in table l, encrypting both with RuntimeInfo's key before they reach
 * DbHelper and decrypting values when they are read. Rows are appended one at a time, read back as
 * a list of values, or all deleted at once. Each method logs its own exceptions and does not
 * rethrow them.
 */
package com.g.gysdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.data.helper.CursorUtil;
import com.g.gysdk.util.CryptoUtil;
import com.g.gysdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LogDao extends BaseDao {

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + "l";
    }

    public static String getCreateSql() {
        StringBuffer stringBuffer = new StringBuffer();
        // IF NOT EXISTS keeps a repeated onCreate from failing on an existing table; key is the
        // primary key.
        stringBuffer.append("CREATE TABLE IF NOT EXISTS").append(" ").append("l").append("(")
                .append("key").append(" ").append("TEXT").append(" ").append("PRIMARY KEY")
                .append(",")
                .append("value").append(" ").append("TEXT")
                .append(")");
        Logger.logMessage(stringBuffer.toString());
        return stringBuffer.toString();
    }

    public LogDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * This is a plain insert, not a replace, so SQLite rejects a key whose encrypted form already
     * exists and keeps the old value.
     */
    public void insert(String key, String value) {
        try {
            dbHelper.insert("l", buildValues(key, value));
        } catch (Exception e) {
            Logger.log("LogDao:insert", e.toString());
        }
    }

    /**
     * Returns only the decrypted values, ignoring keys, in the unsorted order SQLite gives. If
     * reading or decrypting throws part way, the values gathered so far are returned.
     */
    public List<String> getAllValues() {
        List<String> logs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("l", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    logs.add(CryptoUtil.decrypt(value, RuntimeInfo.getEncryptKey()));
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        } finally {
            CursorUtil.close(cursor);
        }
        return logs;
    }

    public void clear() {
        try {
            // Null key and value arrays make DbHelper.delete remove every row of l.
            dbHelper.delete("l", null, null);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    private ContentValues buildValues(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", CryptoUtil.encrypt(key, RuntimeInfo.getEncryptKey()));
        values.put("value", CryptoUtil.encrypt(value, RuntimeInfo.getEncryptKey()));
        return values;
    }
}
