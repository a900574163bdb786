/*
 * Tests the DAOs handed out by DaoFactory over DbHelper's SQLite tables. RuntimeInfo.init chooses
 * the app id that run-time values belong to, and switching it changes what the same DAO sees. The
 * tests cover round trips and deletes, storage that never holds the plain key or value, default
 * rows per app id, quote escaping in DbHelper's where clauses, and the seven-day expiry of login
 * logs.
 */
package com.g.gysdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.g.gysdk.GyTestBase;
import com.g.gysdk.core.RuntimeInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DatabaseTest extends GyTestBase {

    /**
     * Sets RuntimeInfo to the given app id before the factory is used, since the run-time lookups
     * depend on it.
     */
    private DaoFactory open(String appId) {
        RuntimeInfo.init(app, appId, "");
        return DaoFactory.getInstance();
    }

    /**
     * Closes the cursor once its rows are counted, so no test leaves a cursor open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void daosStoreEncryptedRowsAndReadThemBack() {
        DaoFactory daos = open("db-app");
        RunTimeDao runTime = daos.getRunTimeDao();
        runTime.store("name", "plain-value");
        runTime.storeInt("count", 7);
        daos.getLogDao().insert("e1", "{\"code\":\"10100\"}");
        daos.getLoginLogDao().insert("login log", 42L);

        assertEquals("plain-value", runTime.getString("name", ""));
        assertEquals(7, runTime.getInt("count", 0));
        assertEquals("plain-value", runTime.getAll().get("name"));
        assertTrue(daos.getLogDao().getAllValues().contains("{\"code\":\"10100\"}"));
        List<LoginLogDao.LoginLog> logs = daos.getLoginLogDao().getAllLogs();
        assertEquals("login log", logs.get(0).getLog());
        // Table r is queried directly for the plain key or value and must match nothing, so the
        // DAO stores both in an encoded form.
        assertEquals(0, count(DbHelper.getInstance(app).getReadableDatabase().rawQuery(
                "select * from r where key = 'name' or value = 'plain-value'", null)));

        runTime.remove("name");
        daos.getLogDao().clear();
        daos.getLoginLogDao().delete(logs.get(0).getId());
        assertEquals("gone", runTime.getString("name", "gone"));
        assertTrue(daos.getLogDao().getAllValues().isEmpty());
        assertTrue(daos.getLoginLogDao().getAllLogs().isEmpty());
    }

    /**
     * A fresh app id gets default rows, such as version "1" and a register interval of 86400. A
     * value that is not a number falls back to the caller's default, here 5. After RuntimeInfo
     * switches app id, the same DAO no longer finds "text".
     */
    @Test
    public void runTimeLookupsGoThroughTheAppKeyAndFallBackToDefaults() {
        RunTimeDao dao = open("db-app").getRunTimeDao();
        assertEquals("1", dao.getString("version", ""));
        assertEquals(86400, dao.getInt("sdk.gy.register.interval", 0));
        dao.store("text", "not a number");
        assertEquals(5, dao.getInt("text", 5));

        RuntimeInfo.init(app, "other-app", "");
        assertEquals("", dao.getString("text", ""));
    }

    @Test
    public void noDefaultsWithoutAnAppId() {
        assertTrue(open("").getRunTimeDao().getAll().isEmpty());
    }

    /**
     * Three keys are stored in table l, one of them with a quote. One column matched against two
     * values finds 2 rows, while two columns with two values find only the 1 row holding both.
     * Deleting two keys by the one column leaves 1 row, so each quote is escaped rather than
     * ending the SQL string.
     */
    @Test
    public void whereClauseEscapesQuotesInValues() {
        DbHelper db = open("db-app").getRunTimeDao().dbHelper;
        for (String key : Arrays.asList("a'b", "c", "d")) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", "v'" + key);
            db.insert("l", values);
        }

        assertEquals(2, count(db.query("l", new String[]{"key"}, new String[]{"a'b", "c"}, null, null)));
        assertEquals(1, count(db.query("l", new String[]{"key", "value"}, new String[]{"a'b", "v'a'b"}, null, null)));
        db.delete("l", new String[]{"key"}, new String[]{"a'b", "c"});
        assertEquals(1, count(db.query("l", null, null, null, null)));
    }

    /**
     * Two logs sit one minute on either side of the seven-day mark; only the older one is expired,
     * and getAllLogs returns them in the order they were inserted.
     */
    @Test
    public void loginLogsExpireAfterSevenDays() {
        LoginLogDao dao = open("db-app").getLoginLogDao();
        long day = 24 * 3600 * 1000L;
        dao.insert("old", System.currentTimeMillis() - 7 * day - 60000);
        dao.insert("recent", System.currentTimeMillis() - 7 * day + 60000);

        List<LoginLogDao.LoginLog> logs = dao.getAllLogs();

        assertTrue(logs.get(0).isExpired());
        assertFalse(logs.get(1).isExpired());
    }
}
