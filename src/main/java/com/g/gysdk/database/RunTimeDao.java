/*
 * Persists string settings in table r as encrypted key/value pairs and reads them back with
 * defaults. Building the DAO seeds the table from NetworkConfig's default map while no version
 * entry is stored. store and its variants overwrite by key through SQLite REPLACE; getString,
 * getInt and getAll decrypt what they read, and remove deletes one key. Lookups and deletes
 * compare encrypted keys, so they match only when encrypt returns the same text as at store time.
 */
package com.g.gysdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.g.gysdk.config.NetworkConfig;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.data.helper.CursorUtil;
import com.g.gysdk.util.CryptoUtil;
import com.g.gysdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunTimeDao extends BaseDao {

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + "r";
    }

    public static String getCreateSql() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("CREATE TABLE IF NOT EXISTS").append(" ").append("r").append("(")
                .append("key").append(" ").append("TEXT").append(" ").append("PRIMARY KEY")
                .append(",")
                .append("value").append(" ").append("TEXT")
                .append(")");
        Logger.logMessage(stringBuffer.toString());
        return stringBuffer.toString();
    }

    public RunTimeDao(DbHelper dbHelper) {
        Logger.log("GYSDK-RunTimeDao", "new RunTimeDao");
        this.dbHelper = dbHelper;
        // Runs on each construction; once a version value is stored, the check inside writes
        // nothing.
        insertDefaults(NetworkConfig.getDefaultConfig());
    }

    // 尚未保存version且密钥可用时，批量写入默认配置
    private void insertDefaults(Map<String, String> defaults) {
        // An empty stored value counts as missing, so a blank version also triggers seeding.
        // Without an encryption key nothing is written, and seeding is tried again the next time
        // the DAO is built.
        if ("".equals(getString("version", ""))) {
            if (!TextUtils.isEmpty(RuntimeInfo.getEncryptKey())) {
                List<ContentValues> valuesList = new ArrayList<>();
                for (Map.Entry<String, String> entry : defaults.entrySet()) {
                    valuesList.add(buildValues(entry.getKey(), entry.getValue()));
                }
                // insertBatch uses plain inserts, so defaults whose keys are already present keep
                // their stored values and only absent keys are added.
                dbHelper.insertBatch("r", valuesList);
            }
        }
    }

    public void store(String key, String value) {
        try {
            dbHelper.replace("r", null, buildValues(key, value));
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    public void put(String key, String value) {
        store(key, value);
    }

    /**
     * Numbers are stored as decimal text, which getInt parses back.
     */
    public void storeInt(String key, int value) {
        store(key, String.valueOf(value));
    }

    public void storeLong(String key, long value) {
        store(key, String.valueOf(value));
    }

    /**
     * Returns the decrypted value of the first matching row, or an empty string when the key is
     * absent or the read fails. The null columns argument selects all columns, so value is
     * present.
     */
    private String queryValue(String key) {
        String value = "";
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("r", new String[]{"key"},
                    new String[]{CryptoUtil.encrypt(key, RuntimeInfo.getEncryptKey())
                    }, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    value = CryptoUtil.decrypt(value, RuntimeInfo.getEncryptKey());
                }
            }
        } catch (Exception e) {
            Logger.log("GYSDK-RunTimeDao:query", e.toString());
        } finally {
            CursorUtil.close(cursor);
        }
        return value;
    }

    public String getString(String key, String defaultValue) {
        try {
            String value = queryValue(key);
            // A stored empty string cannot be told apart from a missing key and yields
            // defaultValue.
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Exception e) {
            Logger.log("GYSDK-RunTimeDao:read", e.toString());
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            String value = queryValue(key);
            // Text that parseInt rejects, such as a storeLong value above 2,147,483,647, makes
            // this return defaultValue through the catch.
            return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value);
        } catch (Exception e) {
            Logger.log("GYSDK-RunTimeDao:read", e.toString());
            return defaultValue;
        }
    }

    /**
     * Decrypts both keys and values; on a read or decrypt error the map holds only the entries
     * read so far.
     */
    public Map<String, String> getAll() {
        Map<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("r", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    map.put(CryptoUtil.decrypt(key, RuntimeInfo.getEncryptKey()), CryptoUtil.decrypt(value, RuntimeInfo.getEncryptKey()));
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        } finally {
            CursorUtil.close(cursor);
        }
        return map;
    }

    public void remove(String key) {
        try {
            // One key with one value takes DbHelper's bound ? path, deleting at most one row
            // because key is the primary key.
            dbHelper.delete("r", new String[]{"key"},
                    new String[]{CryptoUtil.encrypt(key, RuntimeInfo.getEncryptKey())});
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
