/*
 * Stand-in server (see StandInServer): registration, sign-in and the user's data. Sign-in is a
 * plain stand-in: a user registered here logs in with the same password; nothing else is checked.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.UUID;

final class AccountEndpoints {

    /** How long a session token is valid, in seconds. */
    static final long TOKEN_SECONDS = 24 * 3600;

    private AccountEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;
        // A valid token of the user is swapped for a new one with a new expiry.
        server.register("BejelentkezesHosszabbitas", request -> {
            String email = user(data, request);
            data.sessions.remove(StandInServer.str(request, "Token"));
            return session(data, email);
        });
    }

    /** The e-mail address of the request's session (FelhasznaloAzonosito + Token), else a refusal. */
    static String user(Data data, JsonObject request) {
        String email = StandInServer.str(request, "FelhasznaloAzonosito");
        String token = StandInServer.str(request, "Token");
        if (email == null || token == null || !email.equals(data.sessions.get(token))) {
            throw new StandInServer.Refusal("H401", "Please log in again.");
        }
        return email;
    }

    /** A new session token for a user: Token and ErvenyessegVege (epoch seconds). */
    static JsonObject session(Data data, String email) {
        String token = UUID.randomUUID().toString();
        data.sessions.put(token, email);
        JsonObject answer = new JsonObject();
        answer.addProperty("Token", token);
        answer.addProperty("ErvenyessegVege", String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_SECONDS));
        return answer;
    }
}
