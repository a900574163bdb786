/*
 * Tests APIManager's verification entry points: cloud and SMS verification, SMS code checking, and
 * the picture and nonsense challenges, each run after the SDK has been started. Every call reports
 * to a Captured callback, and the test reads the result with next(). An incoming SMS is simulated
 * by broadcasting a hand-built PDU. Dialogs are found and answered through Robolectric's
 * ShadowAlertDialog.
 */
package com.g.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.EditText;

import com.g.gysdk.api.APIManager;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.util.Md5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class VerifyTest extends GyTestBase {
    /**
     * verify expects the phone number as its MD5 digest; the raw number is refused with 10003
     * further down.
     */
    private static final String PN = Md5Util.md5("13800138000");
    private static final String CLOUD = GYManager.VerifyType.CLOUD.value();
    private static final String SMS = GYManager.VerifyType.SMS.value();

    /**
     * Starts a verification and returns the first response that the callback yields through
     * next().
     */
    private GYResponse verify(String pn, String type, String smsType) {
        Captured captured = new Captured();
        APIManager.getInstance().verify(pn, type, smsType, captured);
        return captured.next();
    }

    @Test
    public void cloudVerifySucceeds() {
        init("cid-1");

        GYResponse response = verify(PN, CLOUD, "");

        assertTrue(response.isSuccess());
        assertEquals(20000, response.getCode());
        assertEquals(RuntimeInfo.getGyuid(), response.getGyuid());
    }

    /**
     * The order of the calls matters. Before init the call gives 10002; after init a raw number
     * gives 10003, an empty type 10004, and SMS without an sms type 10009. A repeat right after a
     * success gives 10010 until the last request time is reset. With the daily limit stored as 2,
     * the second success reaches it (the refused calls are not counted), so a third call gives
     * 10011 even after the reset.
     */
    @Test
    public void verifyRefusesBadCallsAndTooManyRequests() {
        assertEquals(10002, verify(PN, CLOUD, "").getCode());
        init("cid-1");
        assertEquals(10003, verify("13800138000", CLOUD, "").getCode());
        assertEquals(10004, verify(PN, "", "").getCode());
        assertEquals(10009, verify(PN, SMS, "").getCode());

        assertTrue(verify(PN, CLOUD, "").isSuccess());
        assertEquals(10010, verify(PN, CLOUD, "").getCode());
        RuntimeInfo.setBiLastRequestTime(0);
        DaoFactory.getInstance().getRunTimeDao().storeInt("sdk.gy.verify.daily.limit", 2);
        assertTrue(verify(PN, CLOUD, "").isSuccess());
        RuntimeInfo.setBiLastRequestTime(0);
        assertEquals(10011, verify(PN, CLOUD, "").getCode());
    }

    /**
     * A gyuid the server never issued makes verify fail with 40009 and also clears the stored
     * gyuid.
     */
    @Test
    public void unknownGyuidIsCleared() {
        init("cid-1");
        RuntimeInfo.setGyuid("never-issued");

        GYResponse response = verify(PN, CLOUD, "");

        assertEquals(40009, response.getCode());
        assertEquals("", RuntimeInfo.getGyuid());
    }

    /**
     * Requests an SMS code of type "1", reads the code the test server issued for PN, and delivers
     * it inside a simulated incoming SMS. The SDK must pull the code out of the message text, hand
     * it to the callback and RuntimeInfo, and unregister its receivers. Checking that code with
     * smsVerify must then succeed with 22002 and a request id.
     */
    @Test
    public void smsCodeIsSentReadFromTheSmsAndChecked() {
        init("cid-1");
        Captured captured = new Captured();
        APIManager.getInstance().verify(PN, SMS, "1", captured);
        assertTrue(captured.next().isSuccess());
        String code = server.smsCodes.get(PN);

        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{pdu("【GY】您的验证码是" + code + "，5分钟内有效。")});
        sms.putExtra("format", "3gpp");
        // The pdus and format extras are the ones Android's
        // Telephony.Sms.Intents.getMessagesFromIntent reads when it rebuilds the messages.
        app.sendBroadcast(sms);

        await(() -> code.equals(captured.smsCode));
        assertEquals(code, RuntimeInfo.getSmsCodeFromBroadcast());
        // the code read is sent at once, which stops listening
        await(() -> shadowOf(app).getRegisteredReceivers().isEmpty());
        Captured check = new Captured();
        APIManager.getInstance().smsVerify(PN, code, check);
        GYResponse response = check.next();
        assertTrue(response.isSuccess());
        assertEquals(22002, response.getCode());
        assertNotNull(response.getReqId());
    }

    /**
     * Putting a dash in front of the issued code makes it certain to differ from the real one; an
     * empty code is refused with 10005.
     */
    @Test
    public void smsVerifyFailsOnWrongOrEmptyCode() {
        init("cid-1");
        verify(PN, SMS, "1");
        Captured wrong = new Captured();
        Captured empty = new Captured();

        APIManager.getInstance().smsVerify(PN, "-" + server.smsCodes.get(PN), wrong);
        APIManager.getInstance().smsVerify(PN, "", empty);

        assertFalse(wrong.next().isSuccess());
        assertEquals(10005, empty.next().getCode());
    }

    /** an SMS-DELIVER pdu with a UCS2 text */
    private static byte[] pdu(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // UTF-16BE writes each character of this message as two bytes, which is the byte layout
        // the UCS2 body uses.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The text's byte length is written as the last header byte, just before the text itself.
        out.writeBytes(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x08, 0x62, 0x21, 0x01, 0x21, 0x43, 0x65, 0x00, (byte) body.length});
        out.writeBytes(body);
        return out.toByteArray();
    }

    /**
     * Waits until a dialog is showing, types the text into its EditText and clicks the positive
     * button.
     */
    private static AlertDialog answer(String text) {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * When the picture challenge is shown in a dialog, the text typed there comes back as the
     * validate value.
     */
    @Test
    public void picVerifyReturnsTheTypedAnswer() {
        init("cid-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Captured captured = new Captured();

        APIManager.getInstance().picVerify(activity, "gt-1", true, captured);
        answer("x7k2");

        GYResponse response = captured.next();
        assertTrue(response.isSuccess());
        assertEquals("x7k2", response.getValidate());
    }

    /**
     * A single space counts as no answer, so the challenge fails with 10005.
     */
    @Test
    public void picVerifyFailsOnEmptyAnswer() {
        init("cid-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Captured captured = new Captured();

        APIManager.getInstance().picVerify(activity, "gt-1", true, captured);
        answer(" ");

        assertEquals(10005, captured.next().getCode());
    }

    /**
     * The challenge text is split on spaces, and the first and third tokens are added, so a
     * message such as "3 + 4 = ?" is answered with 7. A correct answer gives 28001 and a
     * 32-character validate value.
     */
    @Test
    public void nonsenseVerifyShowsTheChallengeAndPassesWithItsAnswer() {
        init("cid-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Captured captured = new Captured();

        APIManager.getInstance().nonsenseVerify(PN, "gt-1", "login", activity, true, captured);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String[] question = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).split(" ");
        answer(String.valueOf(Integer.parseInt(question[0]) + Integer.parseInt(question[2])));

        GYResponse response = captured.next();
        assertTrue(response.isSuccess());
        assertEquals(28001, response.getCode());
        assertEquals(32, response.getValidate().length());
    }

    /**
     * When the dialog flag is false, no dialog is shown. Instead the call fails and its message is
     * JSON whose question ends with "= ?", so the app can ask it itself.
     */
    @Test
    public void nonsenseVerifyWithoutDialogHandsTheChallengeToTheApp() throws Exception {
        init("cid-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Captured captured = new Captured();

        APIManager.getInstance().nonsenseVerify(PN, "gt-1", "login", activity, false, captured);

        GYResponse response = captured.next();
        assertFalse(response.isSuccess());
        assertTrue(new JSONObject(response.getMsg()).getString("question").endsWith("= ?"));
    }
}
