/*
 * Opens the SQLite file gy.db at schema version 5 and offers insert, batch insert, replace, delete
 * and query helpers that the DAO classes call with their table names. Table DDL comes from each
 * DAO's static getCreateSql and getDropSql, and any version change drops and recreates all three
 * tables. Each write runs in its own transaction on the handle kept in the database field, which
 * every call reassigns. Errors raised inside an operation's try block are logged and not rethrown.
 */
package com.g.gysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.g.gysdk.util.Logger;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    private SQLiteDatabase database = null;
    private static DbHelper instance;

    private DbHelper(Context context) {
        // Passing the application context keeps the singleton from holding the caller's context;
        // changing the 5 triggers onUpgrade or onDowngrade on the next open.
        super(context.getApplicationContext(), "gy.db", null, 5);
    }

    public static DbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    instance = new DbHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * If any CREATE throws, setTransactionSuccessful is skipped, so endTransaction rolls back this
     * block's statements and the error is only logged.
     */
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            createTables(db);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.print("DBHelper create tables failed!");
        }finally {
            endTransaction(db);
        }
    }

    // 删除所有表后重新创建
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change wipes every stored row, because all three tables are dropped and
        // recreated empty.
        dropTables(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Swapping the version arguments has no effect, because onUpgrade ignores both versions.
        onUpgrade(db, newVersion, oldVersion);
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(RunTimeDao.getCreateSql());
        db.execSQL(LogDao.getCreateSql());
        db.execSQL(LoginLogDao.getCreateSql());
        Logger.print("DBHelper create tables success!");
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL(RunTimeDao.getDropSql());
        db.execSQL(LogDao.getDropSql());
        db.execSQL(LoginLogDao.getDropSql());
    }

    public void insert(String table, ContentValues values) {
        try {
            // The handle is kept in the field that the finally block and close() use;
            // endTransaction's null check covers a database that was never opened.
            database = getWritableDatabase();
            database.beginTransaction();
            database.insert(table, null, values);
            database.setTransactionSuccessful();
            Logger.log("GYSDK-DBHelper", "Insert success! table:" + table);
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper", "Insert Error! table:" + table);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Inserts all rows in one transaction; a failing row is logged and the loop goes on, so the
     * other rows are still committed. A null list fails at size() and is caught by the outer
     * handler.
     */
    public void insertBatch(String table, List<ContentValues> valuesList) {
        try {
            Logger.log("GYSDK-DBHelper", "insertBatch:" + table + "size:" + valuesList.size());
            database = getWritableDatabase();
            database.beginTransaction();
            for (ContentValues values : valuesList) {
                try {
                    database.insert(table, null, values);
                } catch (Throwable e) {
                    Logger.logThrowable(e);
                }
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper", "Insert Error! table:" + table);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Chooses the WHERE form from the arrays. Null keys delete every row, and one key with one
     * value uses a bound ? parameter. One key with several values ORs a literal match per value,
     * and several keys AND keys[i] with values[i]. Example: table t, keys {"a"}, values {"3","7"}
     * runs delete from t where  a = '3' or a = '7'.
     */
    public void delete(String table, String[] primaryKeys, String[] deleteValue) {
        database = getWritableDatabase();
        // beginTransaction sits before the try, so a failure opening the database reaches the
        // caller instead of being logged.
        database.beginTransaction();
        try {

            if (null == primaryKeys) { //删除所有
                database.delete(table, null, null);
                Logger.log("GYSDK-DBHelper", "=================" + table + " Delete Success!");
            } else if (primaryKeys.length == 1) {
                if (deleteValue.length == 1) {
                    database.delete(table, primaryKeys[0] + " = ?", deleteValue);
                    Logger.log("GYSDK-DBHelper", "=================" + table + " Delete Success!");
                } else { //使用 or执行
                    database.execSQL(buildDeleteSql(table, buildWhereClause(primaryKeys, deleteValue, deleteValue.length)));
                    Logger.log("GYSDK-DBHelper", "=================" + table + " Delete Success!");
                }
            } else { //使用 and执行
                // deleteValue needs at least primaryKeys.length entries; a shorter array throws in
                // buildWhereClause, the error is logged and the rollback deletes nothing.
                database.execSQL(buildDeleteSql(table, buildWhereClause(primaryKeys, deleteValue, primaryKeys.length)));
                Logger.log("GYSDK-DBHelper", "=================" + table + " Delete Success!");
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper", "=================" + table + " Delete Error!");
        } finally {
            endTransaction(database);
        }
    }

    /**
     * endTransaction commits only when setTransactionSuccessful ran after the matching
     * beginTransaction; otherwise it rolls back.
     */
    private void endTransaction(SQLiteDatabase database) {
        if (null != database) {
            database.endTransaction();
        }
    }

    /**
     * Closes the last handle any operation stored; before the first operation the field is null,
     * and that exception is caught and logged.
     */
    public void close() {
        try {
            database.close();
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper==================", "closeDatabase fail");
        }
    }


    /**
     * SQLite REPLACE deletes any row with the same primary key and inserts the new one, which
     * gives RunTimeDao.store its overwrite-by-key behaviour.
     */
    public void replace(String table, String nullColumnHack, ContentValues values) {
        database = getWritableDatabase();
        database.beginTransaction();
        try {
            database.replace(table, nullColumnHack, values);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.logThrowable(e);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * 构建SQL delete/query语句的where条件，形如key1 = 'value1' and key2 = 'value2'（单个key时用or连接）
     *
     * @param conditionCount 条件数量
     */
    private String buildWhereClause(String[] keys, String[] values, int conditionCount) {
        // Values are embedded as quoted literals, with single quotes doubled. Example: keys
        // {"key"}, values {"x","O'Neil"}, count 2 gives " key = 'x' or key = 'O''Neil'". The
        // leading space lets the result follow "where " directly.
        StringBuffer strBuffer = new StringBuffer(" ");
        if (keys.length == 1) { //单个key匹配多个值
            for (int i = 0; i < conditionCount; i++) {
                // 值中的单引号需转义
                strBuffer.append(keys[0] + " = " + "'" + String.valueOf(values[i]).replace("'", "''") + "'");
                if (i < conditionCount - 1) {
                    strBuffer.append(" or ");
                }
            }
        } else {
            for (int i = 0; i < conditionCount; i++) {
                // Each key pairs with the value at the same index; a null value becomes the text
                // null through String.valueOf.
                strBuffer.append(keys[i] + " = " + "'" + String.valueOf(values[i]).replace("'", "''") + "'");
                if (i < conditionCount - 1) {
                    strBuffer.append(" and ");
                }
            }
        }
        return strBuffer.toString();
    }

    private String buildDeleteSql(String tableName, String selection) {
        return "delete from " + tableName + " where " + selection;
    }

    /**
     * Uses the same selection rules as delete. The Cursor is null if building or running the query
     * threw, so callers must null-check it and close it.
     */
    public Cursor query(String table, String[] primaryKeys, String[] queryValue, String[] columns, String sortOrder) {
        Cursor cursor = null;
        database = getReadableDatabase();
        database.beginTransaction();
        try {
            if (null == primaryKeys) {
                cursor = database.query(table, columns, null, null, null, null, sortOrder);
            } else if (primaryKeys.length == 1) {
                if (queryValue.length == 1) { //单个key查询
                    cursor = database.query(table, columns, primaryKeys[0] + " = ? "
                            , queryValue, null, null, sortOrder);
                } else { //单个key多条查询
                    cursor = database.query(table, columns, buildWhereClause(primaryKeys, queryValue, queryValue.length), null, null, null, sortOrder);
                }
            } else {  //使用and查询
                cursor = database.query(table, columns, buildWhereClause(primaryKeys, queryValue, primaryKeys.length), null, null, null, sortOrder);
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper", "=================" + table + " Query Error!:" + e.toString());
        } finally {
            endTransaction(database);
        }
        return cursor;
    }
}
