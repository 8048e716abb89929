/*
 * Stand-in server (see StandInServer): route planning: the travel offers between the asked stations (GetUtazasiAjanlat).
 */
package standin;

final class RouteEndpoints {

    private RouteEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
