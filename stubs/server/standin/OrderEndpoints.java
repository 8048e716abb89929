/*
 * Stand-in server (see StandInServer): seat reservation and orders.
 */
package standin;

final class OrderEndpoints {

    private OrderEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
