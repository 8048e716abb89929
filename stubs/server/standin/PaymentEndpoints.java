/*
 * Stand-in server (see StandInServer): the billing stand-in: card payment, saved cards and billing addresses.
 */
package standin;

final class PaymentEndpoints {

    private PaymentEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
