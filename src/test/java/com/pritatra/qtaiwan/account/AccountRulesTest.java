/*
 * Starts one ApiServer for the whole class, calls its account endpoints over HTTP without any
 * screen, and checks each JSON reply, reduced to "status message", against the expected text. The
 * tests share the server, so a phone registered in one test stays registered. That is why each
 * test registers its own phone, and 0933000009 is never registered.
 */
package com.pritatra.qtaiwan.account;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;

/** The account endpoints' error replies that the screens cannot reach or that the screen tests do not take. */
public class AccountRulesTest {

    private static ApiServer server;

    @BeforeClass
    public static void start() {
        // Nothing here builds a URL from the port; reply reads the address from baseUrl().
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** The reply of an account endpoint as "status message". */
    private static String reply(String endpointAndQuery) throws Exception {
        // The query is sent as written, without encoding. The stream is closed even when parsing
        // fails.
        try (InputStream in = new URL(server.baseUrl() + "1955yes_en/api/" + endpointAndQuery).openStream()) {
            // A body that is not a JSON object makes getAsJsonObject throw, which fails the test.
            JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // For example, status 0 with message "Unknown member group." gives "0 Unknown member
            // group.".
            return json.get("status").getAsString() + " " + json.get("message").getAsString();
        }
    }

    @Test
    public void registerNeedsAPhoneAKnownGroupAndAPhoneNotYetRegistered() throws Exception {
        assertEquals("0 Please enter a phone number.", reply("account_register.php?phone=&name=Al&member_group_id=Member&data_id=1"));
        // The unknown group is rejected while the phone is still free, so only the group can cause
        // this reply.
        assertEquals("0 Unknown member group.", reply("account_register.php?phone=0933000001&name=Al&member_group_id=Gold&data_id=1"));
        assertEquals("1 Registered. An activation code has been sent to 0933000001.",
                reply("account_register.php?phone=0933000001&name=Al&member_group_id=Member&data_id=1"));
        assertEquals("0 This phone number is already registered.",
                reply("account_register.php?phone=0933000001&name=Al&member_group_id=VIP&data_id=1"));
        // The server's password is the group of the first registration; the refused second try
        // with VIP left it unchanged.
        assertEquals("Member", server.password("0933000001"));
    }

    @Test
    public void codesAndLoginNeedARegisteredPhoneAndTheRightCode() throws Exception {
        assertEquals("0 This phone number is not registered.", reply("account_register_resend.php?phone=0933000009"));
        assertEquals("0 This phone number is not registered.", reply("account_active.php?phone=0933000009&code=1"));
        reply("account_register.php?phone=0933000002&name=Bea&member_group_id=Member&data_id=1");
        assertEquals("0 The activation code is wrong.", reply("account_active.php?phone=0933000002&code=x"));
        assertEquals("0 This account is not active yet.", reply("account_login.php?phone=0933000002&data_id=1"));
        // The reply is not checked, but the next assertion only holds if this activation
        // succeeded.
        reply("account_active.php?phone=0933000002&code=" + server.lastCode("0933000002"));
        assertEquals("0 This account is already active.", reply("account_register_resend.php?phone=0933000002"));
    }

    @Test
    public void passwordsNeedARegisteredPhone() throws Exception {
        assertEquals("0 This phone number is not registered.", reply("forget.php?phone=0933000009&email=a@b.c"));
        assertEquals("0 This phone number is not registered.",
                reply("account_ch_password.php?phone=0933000009&password=a&new_password=b"));
    }
}
