/*
 * Stand-in server (see StandInServer): the user's orders and tickets, ticket images and refunds.
 */
package standin;

final class TicketEndpoints {

    private TicketEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
