/*
 * Stand-in server (see StandInServer): news, alerts, chat and rating.
 */
package standin;

final class InfoEndpoints {

    private InfoEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
