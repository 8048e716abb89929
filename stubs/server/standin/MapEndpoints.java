/*
 * Stand-in server (see StandInServer): the live map: running trains' positions and their lines.
 */
package standin;

final class MapEndpoints {

    private MapEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
