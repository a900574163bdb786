/*
 * Keeps encrypted text entries with timestamps in table p, where SQLite assigns each row's id.
 * Callers add entries with insert, read them all back as LoginLog objects with decrypted text, and
 * remove single entries by id. LoginLog.isExpired tells whether an entry's timestamp is more than
 * seven days old. Exceptions are logged inside each method and not rethrown.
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

public class LoginLogDao extends BaseDao {

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + "p";
    }

    public static String getCreateSql() {
        StringBuffer stringBuffer = new StringBuffer();
        // Column a is the auto-incrementing integer key, b holds the encrypted text and c the time
        // as an integer.
        stringBuffer.append("CREATE TABLE IF NOT EXISTS").append(" ").append("p").append("(")
                .append("a").append(" ").append("INTEGER").append(" ").append("PRIMARY KEY").append(" ").append("AUTOINCREMENT")
                .append(",")
                .append("b").append(" ").append("TEXT")
                .append(",")
                .append("c").append(" ").append("INTEGER")
                .append(")");
        Logger.logMessage(stringBuffer.toString());
        return stringBuffer.toString();
    }

    public LoginLogDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Only the text is encrypted; time is stored unencrypted as a number.
     */
    public void insert(String log, long time) {
        try {
            dbHelper.insert("p", buildValues(log, time));
        } catch (Exception e) {
            Logger.log("ELoginLogDao:insert", e.toString());
        }
    }

    /**
     * Each row becomes a LoginLog whose private fields are set directly, which the nesting allows.
     * The int id widens to the long field. If reading or decrypting throws, the entries already
     * read are returned.
     */
    public List<LoginLog> getAllLogs() {
        List<LoginLog> logs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("p", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("a"));
                    String dataContent = cursor.getString(cursor.getColumnIndex("b"));
                    long time = cursor.getLong(cursor.getColumnIndex("c"));
                    String decryptContent = CryptoUtil.decrypt(dataContent, RuntimeInfo.getEncryptKey());
                    LoginLog log = new LoginLog();
                    log.id = id;
                    log.log = decryptContent;
                    log.time = time;
                    logs.add(log);
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        } finally {
            CursorUtil.close(cursor);
        }
        return logs;
    }

    public void delete(long id) {
        try {
            // One key with one value takes DbHelper's bound-parameter path: delete where a = ?
            // with the id as text.
            dbHelper.delete("p", new String[]{"a"}, new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    private ContentValues buildValues(String log, long time) {
        ContentValues values = new ContentValues();
        values.put("b", CryptoUtil.encrypt(log, RuntimeInfo.getEncryptKey()));
        values.put("c", time);
        return values;
    }

    public static class LoginLog {
        // 7天
        private static long expiryMillis = 1000 * 60 * 60 * 24 * 7;

        private long id;
        private String log;
        private long time;

        /**
         * time must be epoch milliseconds, like currentTimeMillis; 7 days is 604,800,000 ms, which
         * fits in the int product before widening. Example: time 1,000,000,000,000 counts as
         * expired from 1,000,604,800,001 on.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > time + expiryMillis;
        }

        @Override
        public String toString() {
            return "Bean{" + "id=" + id + ", log='" + log + '\'' + ", time=" + time + '}';
        }

        public long getId() {
            return id;
        }

        public String getLog() {
            return log;
        }
    }
}
