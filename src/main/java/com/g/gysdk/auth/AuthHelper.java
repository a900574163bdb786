/*
 * Reads verification codes from incoming SMS and passes each one on. A broadcast receiver scans
 * each message part for the first run of 4 to 8 digits. It then stores the code in `RuntimeInfo`,
 * hands it to the static callback and asks `APIManager` to verify. There is one instance, built on
 * the application context; `start` registers the receiver once, and the static `stop` unregisters
 * it so a later `start` can register again. The callback is static, so it is shared across
 * instances and stays set after `stop`.
 */
package com.g.gysdk.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.g.gysdk.CloudVerifyCallBack;
import com.g.gysdk.api.APIManager;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信，读出验证码后自动提交
 */
public class AuthHelper {
    /**
     * The lookarounds stop a match from touching another digit. In "code 123456, ok" the match is
     * "123456". "123456789" yields no match at all, because every 4 to 8 digit window has a digit
     * beside it.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private static AuthHelper instance;
    private static CloudVerifyCallBack callback;

    private final Context context;
    private BroadcastReceiver receiver;

    private AuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthHelper(context);
        }
        return instance;
    }

    public static void setCallback(CloudVerifyCallBack verifyCallBack) {
        callback = verifyCallBack;
    }

    public synchronized void start(Handler handler) {
        // A second `start` keeps the existing receiver, and the handler passed in that call is
        // ignored.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Each part is matched on its own, and the first match across the parts ends the
                // scan. A code split across two parts is therefore not found.
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    // `String.valueOf` turns a null body into "null", which contains no digits.
                    Matcher matcher = CODE_PATTERN.matcher(String.valueOf(message.getMessageBody()));
                    if (matcher.find()) {
                        onCode(matcher.group());
                        return;
                    }
                }
            }
        };
        // With a handler, `onReceive` runs on that handler's thread; with null it runs on the main
        // thread.
        context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), null, handler);
    }

    private void onCode(String code) {
        Logger.log("GYSDK-AuthHelper", "sms code received");
        // The code is stored before the callback and `verifyFromBroadcast` run, so it is already
        // in `RuntimeInfo` when they read state.
        RuntimeInfo.setSmsCodeFromBroadcast(code);
        if (callback != null) {
            callback.onSmsCode(code);
        }
        APIManager.getInstance().verifyFromBroadcast();
    }

    /**
     * A failure to unregister is only logged. The receiver reference is still cleared, so the next
     * `start` registers a new one.
     */
    public static synchronized void stop() {
        if (instance != null && instance.receiver != null) {
            try {
                instance.context.unregisterReceiver(instance.receiver);
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
            instance.receiver = null;
        }
    }
}
