/*
 * On any result body, clears the log DAO; error handling is left to the base HttpCallback.
 */
package com.g.gysdk.net.callback;

import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.http.HttpCallback;

public class PreloadCallback extends HttpCallback {


    @Override
    public void onResult(String result) {
        DaoFactory.getInstance().getLogDao().clear();
    }
}
