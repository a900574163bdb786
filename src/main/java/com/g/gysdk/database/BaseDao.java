/*
 * Base class giving every DAO the DbHelper field that its constructor fills.
 */
package com.g.gysdk.database;

public abstract class BaseDao {
    protected DbHelper dbHelper;
}
