/*
 * Stand-in server (see StandInServer): news, chat and journey rating. The news articles come from
 * stubs/server/data/news.json (dated days before the stand-in's day, at a time), the chat starts with
 * the messages of stubs/server/data/chat.json and keeps what the devices send. A chat login takes
 * the answer of the captcha last handed to the device; the captcha image is a plain grey
 * placeholder, and its answer is kept in Data.captchas and written to the output.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

final class InfoEndpoints {

    /** The chat answer size when the request names none (Darab). */
    private static final int CHAT_PAGE = 100;

    private static final Random RANDOM = new SecureRandom();

    private InfoEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;
        JsonArray articles = read("news.json").getAsJsonArray("articles");
        seedChat(data, read("chat.json").getAsJsonArray("messages"));

        // Without HirID every article in the order of the data file (newest first), without its
        // content; with it that article.
        server.register("GetHirek", request -> {
            String newsId = StandInServer.str(request, "HirID");
            LocalDate today = LocalDate.now(data.clock.withZone(Data.BUDAPEST));
            JsonArray news = new JsonArray();
            for (JsonElement e : articles) {
                JsonObject a = e.getAsJsonObject();
                if (newsId != null && !newsId.equals(a.get("id").getAsString())) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("ID", a.get("id").getAsString());
                o.addProperty("Cim", a.get("title").getAsString());
                o.addProperty("Bevezeto", a.get("lead").getAsString());
                o.addProperty("Datum", Data.epochSeconds(today.minusDays(a.get("daysAgo").getAsLong()),
                        Data.minutes(a.get("time").getAsString())));
                o.addProperty("Link", "https://www.transit-operator.example/news/" + a.get("id").getAsString());
                if (newsId != null) {
                    o.addProperty("Tartalom", a.get("html").getAsString());
                }
                news.add(o);
            }
            if (newsId != null && news.size() == 0) {
                throw new StandInServer.Refusal("H404", "The article is no longer available.");
            }
            JsonObject answer = new JsonObject();
            answer.add("Hirek", news);
            return answer;
        });

        // A new captcha for the device; the previous one is no longer accepted. The picture is
        // blank, so its code is written to the stand-in's output for whoever runs it by hand.
        server.register("GetCaptcha", request -> {
            String answer = String.format("%05d", RANDOM.nextInt(100000));
            data.captchas.put(device(request), answer);
            System.out.println("Stand-in GetCaptcha: the code in the picture is " + answer);
            JsonObject result = new JsonObject();
            result.addProperty("Captcha", Base64.getEncoder().encodeToString(placeholderPng()));
            return result;
        });

        // The device logs in to the room (Vonatszam) under the name when it gives the answer of its
        // last captcha; each captcha is good for one try.
        server.register("SetChatBejelentkezes", request -> {
            String uaid = device(request);
            String expected = data.captchas.remove(uaid);
            String name = StandInServer.str(request, "Felhasznalo");
            String solution = StandInServer.str(request, "Megoldas");
            boolean valid = expected != null && solution != null && expected.equals(solution.trim())
                    && name != null && !name.trim().isEmpty();
            if (valid) {
                data.chatUsers.put(uaid + "/" + room(request), name.trim());
            }
            return valid(valid);
        });

        // The room's messages from Datum (epoch seconds) on, oldest first, the last Darab of them;
        // a message the device reported is left out for it.
        server.register("GetChatUzenetek", request -> {
            String uaid = device(request);
            String room = room(request);
            JsonElement since = request.get("Datum");
            JsonElement count = request.get("Darab");
            JsonArray messages = new JsonArray();
            for (JsonObject m : data.chatMessages) {
                if (m.get("Vonatszam").getAsString().equals(room)
                        && (since == null || since.isJsonNull() || m.get("Datum").getAsLong() >= since.getAsLong())
                        && !m.getAsJsonArray("Bejelentok").contains(new JsonPrimitive(uaid))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ID", m.get("ID").getAsInt());
                    o.addProperty("Datum", m.get("Datum").getAsLong());
                    o.addProperty("Felhasznalo", m.get("Felhasznalo").getAsString());
                    o.addProperty("Sajat", uaid.equals(m.get("UAID").getAsString()));
                    o.addProperty("Uzenet", m.get("Uzenet").getAsString());
                    messages.add(o);
                }
            }
            int limit = count == null || count.isJsonNull() ? CHAT_PAGE : count.getAsInt();
            while (messages.size() > limit) {
                messages.remove(0);
            }
            JsonObject answer = new JsonObject();
            answer.add("ChatUzenetek", messages);
            return answer;
        });

        // A device logged in to the room posts there under its chat name; a blank text is not
        // posted (Valasz false).
        server.register("SetChatUzenet", request -> {
            String uaid = device(request);
            String room = room(request);
            String name = data.chatUsers.get(uaid + "/" + room);
            if (name == null) {
                throw new StandInServer.Refusal("H401", "Log in to the chat of this train first.");
            }
            String text = unescape(StandInServer.str(request, "Uzenet"));
            if (text == null || text.trim().isEmpty()) {
                return valid(false);
            }
            addMessage(data, room, data.clock.millis() / 1000, name, text, uaid);
            return valid(true);
        });

        // Another device's message is reported once per device; the reporter no longer gets it.
        server.register("SetChatUzenetBejelentes", request -> {
            String uaid = device(request);
            JsonElement id = request.get("UzenetID");
            JsonObject message = null;
            for (JsonObject m : data.chatMessages) {
                if (id != null && !id.isJsonNull() && m.get("ID").getAsString().equals(id.getAsString())) {
                    message = m;
                }
            }
            if (message == null) {
                throw new StandInServer.Refusal("H404", "The message no longer exists.");
            }
            if (uaid.equals(message.get("UAID").getAsString())) {
                throw new StandInServer.Refusal("H400", "You cannot report your own message.");
            }
            JsonArray reporters = message.getAsJsonArray("Bejelentok");
            if (!reporters.contains(new JsonPrimitive(uaid))) {
                reporters.add(uaid);
            }
            return valid(true);
        });

        // A rating of a train of the timetable: each value (Ertek 1-5) of a criterion of the basic
        // data's rating table (Ertekelesek); at least one value or a text.
        server.register("SetErtekeles", request -> {
            String trainId = StandInServer.str(request, "VonatID");
            if (trainId == null || !data.trains.containsKey(trainId)) {
                throw new StandInServer.Refusal("H400", "Choose the train you travelled on.");
            }
            JsonArray values = request.has("Ertekek") && request.get("Ertekek").isJsonArray()
                    ? request.getAsJsonArray("Ertekek") : new JsonArray();
            for (JsonElement e : values) {
                JsonObject value = e.getAsJsonObject();
                int rating = value.get("Ertek").getAsInt();
                if (!criterion(data, value.get("ID").getAsString()) || rating < 1 || rating > 5) {
                    throw new StandInServer.Refusal("H400", "Invalid rating: " + value);
                }
            }
            String text = StandInServer.str(request, "Szoveg");
            if (values.size() == 0 && (text == null || text.trim().isEmpty())) {
                throw new StandInServer.Refusal("H400", "Rate at least one question or write a few words.");
            }
            JsonObject rating = new JsonObject();
            rating.addProperty("VonatID", trainId);
            rating.add("Ertekek", values);
            rating.addProperty("Szoveg", text);
            rating.addProperty("UAID", device(request));
            data.ratings.add(rating);
            return valid(true);
        });
    }

    private static JsonObject read(String file) {
        try {
            return Data.read(Paths.get(System.getProperty("standin.data", "stubs/server/data"), file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The shipped messages, dated minutes before the stand-in's clock, from no device. */
    private static void seedChat(Data data, JsonArray messages) {
        long now = data.clock.millis() / 1000;
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            addMessage(data, m.get("room").getAsString(), now - m.get("minutesAgo").getAsLong() * 60,
                    m.get("user").getAsString(), m.get("text").getAsString(), "");
        }
    }

    private static void addMessage(Data data, String room, long date, String user, String text, String uaid) {
        JsonObject m = new JsonObject();
        m.addProperty("ID", data.chatMessages.size() + 1);
        m.addProperty("Vonatszam", room);
        m.addProperty("Datum", date);
        m.addProperty("Felhasznalo", user);
        m.addProperty("Uzenet", text);
        m.addProperty("UAID", uaid);
        m.add("Bejelentok", new JsonArray());
        data.chatMessages.add(m);
    }

    private static String device(JsonObject request) {
        String uaid = StandInServer.str(request, "UAID");
        if (uaid == null) {
            throw new StandInServer.Refusal("H400", "The device id (UAID) is missing.");
        }
        return uaid;
    }

    /** The chat room: the train number (Vonatszam), 99999 for the main room. */
    private static String room(JsonObject request) {
        String room = StandInServer.str(request, "Vonatszam");
        if (room == null || room.isEmpty()) {
            throw new StandInServer.Refusal("H400", "Choose a train.");
        }
        return room;
    }

    /** The app sends the text JSON-escaped once more than the body needs; this undoes it. */
    private static String unescape(String text) {
        try {
            return text == null ? null : JsonParser.parseString("\"" + text + "\"").getAsString();
        } catch (JsonParseException e) {
            return text;
        }
    }

    private static boolean criterion(Data data, String id) {
        for (JsonElement e : data.basicData.getAsJsonArray("Ertekelesek")) {
            if (e.getAsJsonObject().get("ID").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject valid(boolean valid) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Valasz", valid);
        return answer;
    }

    /** The captcha image: a plain light grey PNG. */
    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(160, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0xDDDDDD);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
