/*
 * Checks that the parse methods of the net response classes do not throw on malformed or partial
 * JSON. Non-JSON text, null, or a data field of the wrong type give an object with result 0 or
 * null fields. When an object is missing from the data, the fields read before that point keep
 * their values.
 */
package com.g.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.g.gysdk.net.response.CredentialResponse;
import com.g.gysdk.net.response.RegisterInfoResponse;
import com.g.gysdk.net.response.SmsResponse;
import com.g.gysdk.net.response.TokenResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    @Test
    public void badJsonGivesEmptyResponses() {
        RegisterInfoResponse register = RegisterInfoResponse.parse("<html>502</html>");
        assertEquals(0, register.getResult());
        assertNull(register.getGyuid());
        assertEquals(0, SmsResponse.parse(null).getResult());
        assertNull(TokenResponse.parse("{\"result\":20000,\"data\":\"oops\"}").getToken());
    }

    /**
     * The register reply carries gyuid and ct but no cu, so the gyuid and the ct id are kept while
     * the cu id stays null; likewise the credential's ct has an id but no key.
     */
    @Test
    public void partialDataKeepsWhatCameBeforeTheGap() {
        RegisterInfoResponse register = RegisterInfoResponse.parse(
                "{\"result\":29001,\"data\":{\"gyuid\":\"g1\",\"ct\":{\"id\":\"c\",\"key\":\"k\"}}}");
        assertEquals(29001, register.getResult());
        assertEquals("g1", register.getGyuid());
        assertEquals("c", register.getCtId());
        assertNull(register.getCuId());

        CredentialResponse credential = CredentialResponse.parse("{\"result\":20000,\"data\":{\"ct\":{\"id\":\"c\"}}}");
        assertEquals(20000, credential.getResult());
        assertEquals("c", credential.getCtId());
        assertNull(credential.getCtKey());
    }
}
