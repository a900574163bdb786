/*
 * Lazily creates one shared factory that hands out the runtime, log and login-log DAOs, all built
 * on the single DbHelper opened with RuntimeInfo's context. Building the factory also builds the
 * runtime and log DAOs, so the runtime DAO's default seeding runs on the first getInstance call.
 * The login-log DAO is made only on its first request. RuntimeInfo's context must already be set
 * before that first call.
 */
package com.g.gysdk.database;

import com.g.gysdk.core.RuntimeInfo;

public class DaoFactory {
    private RunTimeDao runTimeDao;
    private LogDao logDao;
    private LoginLogDao loginLogDao;

    private DbHelper dbHelper;
    private static DaoFactory instance;

    private DaoFactory() {
        initDaos();
    }

    public static DaoFactory getInstance() {
        if (instance == null) {
            synchronized (DaoFactory.class) {
                if (instance == null) {
                    instance = new DaoFactory();
                }
            }
        }
        return instance;
    }

    private void initDaos() {
        runTimeDao = getRunTimeDao();
        logDao = getLogDao();
    }

    private DbHelper getDbHelper() {
        // Every DAO receives this same helper, so all of them share one SQLite file and its stored
        // database handle.
        if (null == dbHelper) {
            dbHelper = DbHelper.getInstance(RuntimeInfo.getContext());
        }
        return dbHelper;
    }

    public RunTimeDao getRunTimeDao() {
        if (null == runTimeDao) {
            runTimeDao = new RunTimeDao(getDbHelper());
        }
        return runTimeDao;
    }

    public LogDao getLogDao() {
        if (null == logDao) {
            logDao = new LogDao(getDbHelper());
        }
        return logDao;
    }

    public LoginLogDao getLoginLogDao() {
        if (loginLogDao == null) {
            loginLogDao = new LoginLogDao(getDbHelper());
        }
        return loginLogDao;
    }
}
