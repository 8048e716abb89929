/*
 * Exercises the chat rooms through AppHost. The code of each captcha picture is read from the
 * server data of StandInApp by device id, so a login can be made to succeed or to fail on purpose.
 * Messages from another device are sent as raw HTTP posts to the same server under a different
 * device id. The app's periodic refresh is reached by advancing the main looper's clock. The last
 * test calls ChatMessagesRequest.processResponse directly on a list of already shown messages to
 * check an empty refresh.
 */
package hu.alvivia.vonatinfo2.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.ChatActivity;
import hu.alvivia.vonatinfo2.model.Params;
import hu.alvivia.vonatinfo2.request.ChatMessagesRequest;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;

/**
 * The chat from the drawer and from a train's page: the room's messages (refreshed), logging in with
 * the code of the picture, sending and reporting a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w400dp-h1600dp")
public class ChatTest {

    /**
     * Starts the app and taps OK on every dialog the main screen opens with.
     */
    private static AppHost start() {
        AppHost host = new AppHost();
        host.start();
        // The HÉV notice and the service messages of the main screen.
        while (host.dialog() != null) {
            host.tap("OK");
        }
        return host;
    }

    /** Main screen, drawer, Comfort, Chat, the main room. */
    private static AppHost openMainRoom() {
        AppHost host = start();
        host.home();
        host.tap("Comfort");
        host.tap("Chat");
        host.tap("Main room");
        host.current(ChatActivity.class);
        return host;
    }

    /** The code the stand-in drew in the captcha picture it last gave this device. */
    private static String pictureCode() {
        // Read this only after the login dialog has asked for its picture; read earlier, it would
        // not be the code of the picture on screen.
        return StandInApp.server.data.captchas.get(DeviceIdUtil.getDeviceId());
    }

    private static void logIn(AppHost host, String name, String code) {
        host.type("Name", name);
        host.type("Code in the picture", code);
        host.tap("Send");
    }

    @Test
    public void logInSendAndReportAMessage() {
        AppHost host = openMainRoom();
        String room = host.screen();
        assertTrue(room, room.contains("Bence\n"));
        assertTrue(room, room.contains("It left Budapest on time. Carriage 3 is quite full though.\n"));
        assertTrue(room, room.contains("Csilla\n"));

        host.menu("Log in");
        logIn(host, "Zoli", pictureCode());
        host.type("Your message", "Is the dining car \"open\"?");
        host.tapIcon("Send");
        String sent = host.screen();
        // The new message is listed under Zoli as Now, and the message box after it is shown
        // empty.
        assertTrue(sent, sent.contains("Zoli\nNow\nIs the dining car \"open\"?\n[Your message: ]"));

        // A long tap on Csilla's message asks to report it, and Send confirms the report.
        host.longTap("Anyone on the Balaton train? Is the bistro open?");
        assertTrue(host.screen(), host.screen().contains("Do you want to report this message (Csilla) as offensive?"));
        host.tap("Send");
        // Reported, it is no longer shown to this device.
        host.back();
        // Reopening the room loads it afresh, so the reported message must stay hidden from then
        // on.
        host.tap("Main room");
        String again = host.screen();
        assertFalse(again, again.contains("Anyone on the Balaton train?"));
        assertTrue(again, again.contains("Is the dining car \"open\"?"));
    }

    @Test
    public void wrongCodeAndEmptyMessagesAreRefused() {
        AppHost host = openMainRoom();
        // Nothing is sent from an empty box.
        host.tapIcon("Send");
        // No dialog means the empty box was not sent at all.
        assertNull(host.dialog());

        // Not logged in, the message is refused and kept.
        host.type("Your message", "Hello");
        host.tapIcon("Send");
        assertTrue(host.screen(), host.screen().contains("Log in to the chat of this train first."));
        host.tap("OK");

        // A wrong code: the login is refused and asked for again, with a new picture.
        host.menu("Log in");
        String code = pictureCode();
        // Any code other than the real one will do: 12345 is used, unless that is the real code,
        // in which case 54321 is used.
        logIn(host, "Kati", code.equals("12345") ? "54321" : "12345");
        assertTrue(host.screen(), host.screen().contains("-- dialog AlertDialog --\nLog in to chat\n"));
        // The code is read again because the refused login brought a new picture.
        logIn(host, "Kati", pictureCode());

        // Only blanks are not posted; they stay in the box.
        host.type("Hello", "   ");
        host.tapIcon("Send");
        assertTrue(host.screen(), host.screen().contains("The message could not be sent."));
        host.tap("OK");
        // The box is read directly so that the three blanks can be compared exactly.
        EditText message = host.current().findViewById(R.id.new_message_edit_text);
        assertEquals("   ", message.getText().toString());
        // No line with Kati's name means nothing was posted.
        assertFalse(host.screen(), host.screen().contains("Kati\n"));
    }

    @Test
    public void aTrainsInfoOpensTheTrainsOwnRoom() {
        AppHost host = start();
        host.home();
        host.tap("Travel");
        host.tap("Train info");
        host.type("Search", "701");
        host.tap("Szeged - Budapest-Nyugati");
        host.tapIcon("Chat");
        host.current(ChatActivity.class);
        assertTrue(host.screen(), host.screen().contains("701 Tisza InterCity"));
        // The main room's messages are not in this room.
        assertFalse(host.screen(), host.screen().contains("Bence"));

        host.menu("Log in");
        logIn(host, "Panni", pictureCode());
        host.type("Your message", "Which end is first class?");
        host.tapIcon("Send");
        assertTrue(host.screen(), host.screen().contains("Panni\nNow\nWhich end is first class?\n"));
    }

    /** Another traveller's phone (its own device id) logs in to the main room and posts there. */
    private static void anotherTravellerPosts(String name, String text) {
        // A unique id for each call, so each traveller logs in as a new device with a captcha of
        // its own.
        String device = "OTHER" + System.nanoTime();
        // Issues a captcha for the id, logs in with the code the server stored for it, then posts;
        // the login reads that stored code, so the captcha call has to come first.
        post("GetCaptcha", "{\"UAID\":\"" + device + "\"}");
        post("SetChatBejelentkezes", "{\"UAID\":\"" + device + "\",\"Felhasznalo\":\"" + name
                + "\",\"Megoldas\":\"" + StandInApp.server.data.captchas.get(device) + "\",\"Vonatszam\":99999}");
        post("SetChatUzenet", "{\"UAID\":\"" + device + "\",\"Uzenet\":\"" + text + "\",\"Vonatszam\":99999}");
    }

    private static void post(String method, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    StandInApp.server.baseUrl() + "VIMCHAT/PR/MobileService.svc/" + method).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            // Reading the reply completes the exchange; a network failure or an HTTP error status,
            // which HttpURLConnection raises as an IOException here, fails the test.
            connection.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anotherTravellersMessageShowsAtTheNextRefresh() {
        AppHost host = openMainRoom();
        anotherTravellerPosts("Dani", "The bistro is open until Cegled.");
        // The message was posted outside the app, so it is not shown until the room refreshes.
        assertFalse(host.screen(), host.screen().contains("The bistro is open until Cegled."));

        // The room is refreshed every 20 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Dani\nNow\nThe bistro is open until Cegled.\n"));
    }

    @Test
    public void aRefreshWithNothingNewKeepsTheLastMessage() {
        List<Params> shown = new ArrayList<>();
        shown.add(new Params(7, 1700000000000L, "Bence", false, "It left Budapest on time."));
        // The request works on the list of shown messages in place, so the list itself is checked
        // after the response.
        ChatMessagesRequest refresh = new ChatMessagesRequest(shown, "99999", false);
        // An answer with empty message lists: the one message already shown must be kept, not
        // cleared.
        refresh.processResponse(new Gson().fromJson("{\"ChatUzenetek\":[],\"Uzenetek\":[]}",
                ChatMessagesRequest.ChatMessagesResponse.class));
        assertEquals(1, shown.size());
        assertEquals("It left Budapest on time.", shown.get(0).getExtra());
    }
}
