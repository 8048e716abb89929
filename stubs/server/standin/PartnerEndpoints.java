/*
 * Stand-in server (see StandInServer): the mobile-payment partners.
 */
package standin;

final class PartnerEndpoints {

    private PartnerEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
