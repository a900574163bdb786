/*
 * Base for HTTP result handlers. Subclasses must handle the body, while HTTP error codes and
 * exceptions are only logged unless overridden.
 */
package com.g.gysdk.http;

import com.g.gysdk.util.Logger;

public abstract class HttpCallback {

    public abstract void onResult(String result);

    public void onHttpError(int httpCode) {
        Logger.logError("http error, code = " + httpCode);
    }

    public void onException(Exception e) {
        Logger.logThrowable(e);
    }
}
