/*
 * Builds the payment request for the current trip from VonatInfo's current order state and session
 * values, and offers a confirmation dialog for cancelling the order.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.DialogInterface;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.model.OrderDetails;
import hu.alvivia.vonatinfo2.model.PaymentRequest2;
import hu.alvivia.vonatinfo2.model.TicketDocument;

public final class TicketOrderUtils {

    /**
     * With no current trip, the request has no receipt id, order id or paid amount but still
     * carries the user, language, token and device id.
     */
    public static PaymentRequest2 buildTicketOrder() {
        final OrderDetails orderDetails = VonatInfo.getCurrentTrip();
        final PaymentRequest2 ticketOrder = new PaymentRequest2();

        if(orderDetails != null) {
            ticketOrder.setBizonylatTechId(getFirstPendingId(orderDetails));
            if(orderDetails.getOrderId() != null ) {
                ticketOrder.setOrderId(orderDetails.getOrderId());
            }
        }

        ticketOrder.setUserId(VonatInfo.getSessionToken());
        ticketOrder.setLanguage(VonatInfo.getLanguage2());
        if(orderDetails != null) {
            // update() is called on the current order before the discounted price is read from the
            // current trip; that order of calls is kept here.
            VonatInfo.getCurrentOrder().update();
            ticketOrder.setPaidAmount(VonatInfo.getCurrentTrip().getDiscountedPrice());
        }
        ticketOrder.setToken(SessionManager.getToken());
        ticketOrder.setUaId(DeviceIdUtil.getDeviceId());
        return ticketOrder;
    }

    public static void showCancelDialog(final Context context) {
        DialogHelper.showFourButtonResDialog(context, R.string.bankcard_trans_cancel_title,
                R.string.bankcard_trans_cancel, R.string.yes, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        // Only the positive button deletes the order; the listener ignores every
                        // other button.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            OrderManager.deleteOrder();
                        }
                    }
                });
    }

    /**
     * Returns the technical id of the first receipt that is not a ticket, or null when there are
     * no receipts or all of them are tickets.
     */
    private static String getFirstPendingId(final OrderDetails orderDetails) {
        String techId = null;

        if (orderDetails.getReceipts() != null) {
            for (final TicketDocument doc : orderDetails.getReceipts()) {
                if (!doc.isTicket()) {
                    techId = doc.getReceiptTechnicalId();
                    break;
                }
            }
        }

        return techId;
    }
}
