/*
 * Drives the phone-call tab against the test server. setUp opens the tab and keeps the message
 * container and the device UUID. call taps the call button and waits for the connecting text, and
 * worker plays the shop's side by calling the server's console commands for this device. Each
 * message shows as a web view in the container, and shown reads back what each view was given, so
 * the asserts compare that list in order. poll keeps looper time in step with real time, because
 * the app's polling needs real replies from the server.
 */
package com.pritatra.qtaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritatra.qtaiwan.tabbarcontrollers.PhoneCallFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

    private GSViewActivity main;
    private ViewGroup messages;
    /**
     * The device UUID that every console command passes, so the server acts on this device's
     * session.
     */
    private String device;

    @Before
    public void setUp() {
        Host.begin();
        main = Host.mainScreen("1955yes_en/");
        main.tabbarItem4.performClick();
        Host.until("the phone-call tab", () -> main.getFragmentManager().findFragmentById(R.id.container) instanceof PhoneCallFragment);
        messages = main.findViewById(R.id.scrollView_container);
        device = GSAppDelegate.sharedApplication().mUser.getUuid();
    }

    /** Taps the call button, checks the shop's number is dialled and waits until the session is open. */
    private void call() {
        main.findViewById(R.id.imageButton_phonecall).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled URI must be exactly this tel: number.
        assertEquals("tel:0223456789", dial.getDataString());
        Host.until("the connecting text", () -> shown().contains(main.getString(R.string.PhoneCall_ScrollView_Message_isConnectingNow)));
    }

    /** What the message web views were given: the HTML, or the address for a URL message. */
    private List<String> shown() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < messages.getChildCount(); i++) {
            ShadowWebView web = shadowOf((WebView) messages.getChildAt(i));
            // HTML messages arrive through loadDataWithBaseURL and URL messages through loadUrl;
            // the HTML data is used whenever it was set.
            out.add(web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl());
        }
        return out;
    }

    /** The shop's worker at the console. */
    private void worker(String command) throws Exception {
        try (InputStream in = new URL(Host.server.baseUrl() + "console/" + command).openStream()) {
            // A console command counts only if the JSON reply contains status 1.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"status\":1"));
        }
    }

    private List<String> alert() {
        // Returns an empty list when no dialog shows, so a contains check fails instead of
        // throwing.
        return Host.dialog() == null ? List.of() : Host.texts(Host.dialog().getWindow().getDecorView());
    }

    /**
     * Lets the app poll the server until the condition holds (or for the given time when it is
     * null), keeping the looper's clock no faster than the real one: the app polls once a second
     * and expects each reply within that second.
     */
    private void poll(long millis, BooleanSupplier until) throws Exception {
        // Each round steps 20 ms of looper time and sleeps 20 ms, so poll(2000, null) runs 100
        // rounds; with a condition, the loop stops as soon as the condition is true.
        for (long t = 0; t < millis && (until == null || !until.getAsBoolean()); t += 20) {
            Host.step(20);
            Thread.sleep(20);
        }
    }

    @Test
    public void aCallWaitsForTheWorkerShowsTheirMessagesAndHangsUp() throws Exception {
        call();
        // Two seconds pass with no worker, and the connecting text must still be the only message.
        poll(2000, null);
        assertEquals(List.of(main.getString(R.string.PhoneCall_ScrollView_Message_isConnectingNow)), shown());

        worker("answer?device=" + device);
        String answered = main.getString(R.string.PhoneCall_ScrollView_Message_isPhoneCallResponse);
        Host.until("the answered text", () -> shown().contains(answered));
        // Types 1 to 4 with URL-encoded text. Type 1 comes back HTML-escaped, type 2 wrapped in a
        // link, type 3 loaded as a URL and type 4 kept as HTML.
        worker("push?device=" + device + "&type=1&message=Today%20%3C20%25%20off%3E");
        worker("push?device=" + device + "&type=2&message=http://127.0.0.1/a");
        worker("push?device=" + device + "&type=3&message=http://127.0.0.1/b");
        worker("push?device=" + device + "&type=4&message=%3Cb%3EOpen%3C/b%3E");
        // Five views means the answered text plus the four pushed messages.
        poll(20000, () -> shown().size() == 5);
        assertEquals(List.of(answered, "Today &lt;20% off&gt;", "<a href='http://127.0.0.1/a'>http://127.0.0.1/a</a>",
                "http://127.0.0.1/b", "<b>Open</b>"), shown());

        // Waits 1.1 s, as Taps.navigation does for a click limit, before tapping call again.
        Host.step(1100);
        main.findViewById(R.id.imageButton_phonecall).performClick();
        Host.step(100);
        // A call tap while a session is open shows the is-calling-now alert and dials nothing.
        assertTrue(alert().contains(main.getString(R.string.AlertMessage_PhoneCall_isCallingNow)));
        Host.dialog().dismiss();

        // The second right bar item hangs up, and the server records the hang-up for this device
        // in its log.
        main.navigationBarRightItem2.performClick();
        Host.until("the hang-up alert", () -> alert().contains("hang up!"));
        assertTrue(Host.server.log().contains("device " + device + " hung up"));
    }

    @Test
    public void aCallTheWorkerClosesShowsTheClosedTextAndStopsPolling() throws Exception {
        call();
        worker("answer?device=" + device);
        worker("close?device=" + device);
        String answered = main.getString(R.string.PhoneCall_ScrollView_Message_isPhoneCallResponse);
        String closed = main.getString(R.string.PhoneCall_ScrollView_Message_Close_Phone_Call);
        // First waits for the closed text, then two more seconds to show that no message follows
        // it.
        poll(20000, () -> shown().contains(closed));
        poll(2000, null);
        assertEquals(List.of(answered, closed), shown());
    }
}
