/*
 * Robolectric tests of the login and risk APIs against the in-process server. They cover carrier
 * token upload, including the preview-demo path and the saved last login, token validation per
 * phone number, and the `queryGyps` input check. They also cover the login and register risk
 * checks and the upload of event logs and local logs. Each test starts the SDK with `init` and
 * reads results through `Captured`.
 */
package com.g.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.g.gysdk.api.APIManager;
import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.database.LoginLogDao;
import com.gysdk.cta.CtaLogger;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class LoginTest extends GyTestBase {

    /**
     * The carrier result object holds the phone number and a fixed token.
     */
    private static JSONObject carrierResult(String pn) throws Exception {
        return new JSONObject().put("pn", pn).put("token", "carrier-token");
    }

    /**
     * Uploads a carrier result with type 1 and blocks until the SDK answers.
     */
    private GYResponse upload(String pn) throws Exception {
        Captured captured = new Captured();
        APIManager.getInstance().tokenUpload(1, carrierResult(pn), captured);
        return captured.next();
    }

    @Test
    public void tokenUploadReturnsTokenAndSavesLastLogin() throws Exception {
        init("cid-1");

        GYResponse response = upload("13800138000");

        assertTrue(response.isSuccess());
        assertEquals(30000, response.getCode());
        // The message is the server's JSON. Its data carries a token and an expiry time that must
        // lie in the future.
        JSONObject data = new JSONObject(response.getMsg()).getJSONObject("data");
        assertTrue(data.getLong("expiredTime") > System.currentTimeMillis());
        // The last login is expected in the "gy_elogin" preferences, holding the phone number and
        // the token the server returned.
        SharedPreferences login = app.getSharedPreferences("gy_elogin", Context.MODE_PRIVATE);
        assertEquals("13800138000", login.getString("pn", ""));
        assertEquals(data.getString("token"), login.getString("token", ""));
    }

    @Test
    public void tokenUploadInPreviewDemoAnswersLocally() throws Exception {
        // With the preview-demo flag set in meta-data, the SDK is expected to echo the carrier
        // result back without a server round trip.
        meta.putBoolean("GY_PREVIEW_DEMO", true);
        init("cid-1");

        GYResponse response = upload("");

        assertTrue(response.isSuccess());
        assertEquals(carrierResult("").toString(), response.getMsg());
    }

    @Test
    public void tokenValidatePassesOnlyForThePhoneOfTheToken() throws Exception {
        init("cid-1");
        String token = new JSONObject(upload("13800138000").getMsg()).getJSONObject("data").getString("token");
        Captured valid = new Captured();
        Captured other = new Captured();

        // The same token is checked against its own phone number and against another number. Only
        // the first should pass; the second fails with 30001.
        APIManager.getInstance().tokenValidate(token, "13800138000", "sig", 1, valid);
        APIManager.getInstance().tokenValidate(token, "13900139000", "sig", 1, other);

        assertEquals(30000, valid.next().getCode());
        GYResponse failed = other.next();
        assertFalse(failed.isSuccess());
        assertEquals(30001, failed.getCode());
    }

    @Test
    public void queryGypsSucceedsForJsonOnly() {
        Captured json = new Captured();
        Captured text = new Captured();
        init("cid-1");

        // A JSON body is expected to succeed, while plain text is expected to fail.
        APIManager.getInstance().queryGyps("{\"pn\":\"13800138000\"}", json);
        APIManager.getInstance().queryGyps("not json", text);

        assertTrue(json.next().isSuccess());
        assertFalse(text.next().isSuccess());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void riskChecksReturnLevelAndRiskType() throws Exception {
        init("cid-1");
        Captured login = new Captured();
        Captured register = new Captured();

        // The login check passes an account and a phone number and is expected to get code 20000
        // with level "low".
        APIManager.getInstance().checkLogin(new CheckBuilder().setAccount("alice").setPhone("13800138000"), (GyCallBack) login);
        // The register check goes through the deprecated `CheckCallBack`, forwarding into a
        // `Captured`. With no phone it is expected to give level "medium" with the first risk type
        // "no_phone".
        APIManager.getInstance().checkRegister(new CheckBuilder().setAccount("bob"), new CheckCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                register.onSuccess(response);
            }

            @Override
            public void onFailed(GYResponse response) {
                register.onFailed(response);
            }
        });

        GYResponse loginResponse = login.next();
        assertEquals(20000, loginResponse.getCode());
        assertEquals("low", new JSONObject(loginResponse.getMsg()).getString("level"));
        JSONObject registerData = new JSONObject(register.next().getMsg());
        assertEquals("medium", registerData.getString("level"));
        assertEquals("no_phone", registerData.getJSONArray("riskType").getString(0));
    }

    @Test
    public void eventLogsAreUploadedAndCleared() {
        init("cid-1");
        // Waiting for this device's two register requests lets startup finish before the log count
        // is taken.
        await(() -> registers().size() == 2);
        // Only logs received after this index are checked, since the shared server keeps logs from
        // earlier tests.
        int uploaded = server.logs.size();

        APIManager.getInstance().uploadLogs();

        // The local event log table is expected to be emptied after the upload, and one of the new
        // server logs should carry code 10110.
        await(() -> DaoFactory.getInstance().getLogDao().getAllValues().isEmpty());
        assertTrue(server.logs.subList(uploaded, server.logs.size()).stream().anyMatch(log -> "10110".equals(((Map<?, ?>) log).get("code"))));
    }

    @Test
    public void localLogsUploadFreshOnesAndDropExpiredOnes() {
        init("cid-1");
        LoginLogDao dao = DaoFactory.getInstance().getLoginLogDao();
        // The entry is dated 8 days back, which is 691,200,000 ms before now.
        dao.insert("expired", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        CtaLogger.log("fresh");
        int uploaded = server.logs.size();

        APIManager.getInstance().uploadLocalLog();

        await(() -> dao.getAllLogs().isEmpty());
        // Exactly one new server log is expected, the fresh entry. The expired entry is expected
        // to be dropped from the table without being uploaded.
        assertEquals(1, server.logs.size() - uploaded);
        assertEquals("fresh", ((Map<?, ?>) server.logs.get(uploaded)).get("log"));
    }
}
