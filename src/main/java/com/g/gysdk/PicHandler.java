/*
 * Shows a picture-check input dialog and reports the result through a PicCallBackHolder. init
 * builds the dialog and its text field and must run before show; otherwise show falls back to a
 * 28002 failure carrying the raw data. With no challenge data, the typed answer is returned
 * locally as a 28001 success. With data, the answer and the challenge field are posted to the
 * server on the HTTP executor, and NonsenseVerifyCallback handles the reply.
 */
package com.g.gysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.g.gysdk.api.request.BaseRequest;
import com.g.gysdk.api.request.NonsenseVerifyRequest;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.net.HttpClient;
import com.g.gysdk.net.callback.NonsenseVerifyCallback;
import com.g.gysdk.util.Logger;

import org.json.JSONObject;

/**
 * 图片验证输入框（代码构建，无布局文件）
 */
public class PicHandler {

    /**
     * Built once by init and reused by every show; it is null until init runs.
     */
    private AlertDialog dialog;
    private EditText input;

    public void init(Activity activity) {
        input = new EditText(activity);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("图片验证")
                .setMessage("请输入图片中的字符")
                .setView(input)
                .setNegativeButton("取消", null)
                .create();
    }

    public void show(Activity activity, PicCallBackHolder callBack) {
        show(activity, null, callBack);
    }

    /**
     * @param data 服务端下发的验证挑战，为空时只采集输入
     */
    public void show(final Activity activity, final String data, final PicCallBackHolder callBack) {
        if (dialog == null || !callBack.isNeedInputDialog()) {
            // 由应用自行展示验证
            callBack.notifyFailed(28002, data);
            return;
        }
        // Unparsable data yields an empty object, so the default question is shown and an empty
        // challenge is sent.
        final JSONObject challenge = TextUtils.isEmpty(data) ? new JSONObject() : parse(data);
        dialog.setMessage(challenge.optString("question", "请输入图片中的字符"));
        input.setText("");
        // Set again on each show, replacing the previous listener, so a click uses this call's
        // data and callBack. The cancel button has no listener and reports nothing.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // For example, data {"question":"q","challenge":"c"} shows q and posts c with the
                // trimmed answer. An empty answer fails with 10005 before any request, and empty
                // data skips the server.
                final String answer = input.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    callBack.notifyFailed(10005, "验证码为空");
                } else if (TextUtils.isEmpty(data)) {
                    GYResponse response = callBack.build(true, 28001, "验证成功");
                    response.setValidate(answer);
                    callBack.onSuccess(response);
                } else {
                    check(activity, challenge.optString("challenge", ""), answer, callBack);
                }
            }
        });
        dialog.show();
    }

    private static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            Logger.logErrorObject(e);
            return new JSONObject();
        }
    }

    /**
     * 将挑战的答案交服务端校验，通过时返回 28001 与 validate
     */
    private void check(final Activity activity, final String challenge, final String answer, final PicCallBackHolder callBack) {
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseRequest base = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getPrimaryCache(), RuntimeInfo.getSecondaryCache());
                    // The first two fields go out empty, and the scene field carries
                    // RuntimeInfo.getGtCid().
                    NonsenseVerifyRequest request = NonsenseVerifyRequest.create("", "", RuntimeInfo.getGtCid(), challenge, answer, RuntimeInfo.getGyuid(), base);
                    HttpClient.getInstance().post("gy.as", "/v2/gy/non_sense_captcha/check", request.toBody(), new NonsenseVerifyCallback(activity, callBack));
                } catch (Exception e) {
                    Logger.log("GYSDK-PicHandler", e.toString());
                    // Only failures while building or sending the request land here; the server's
                    // reply goes to NonsenseVerifyCallback.
                    callBack.notifyFailed(10006, "网络请求异常");
                }
            }
        });
    }
}
