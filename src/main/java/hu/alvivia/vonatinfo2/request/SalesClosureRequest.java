/*
 * Closes a sale and stores the returned ticket documents locally. refreshErrorCodes is the only
 * way to build the request: it fills a ReceiptRequest from the current trip and session,
 * constructs the request, which ends over-reservation, and queues it on RequestManager. The
 * VoucherResponse is checked against the orders already stored under the user's key; for a new
 * order number one order row plus one detail row per document are inserted, and the ticket screen
 * is opened or marked pending. A reply without vouchers goes to the PaymentPoller callback as an
 * error instead.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.b.dao.TicketDaoKt;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.model.OrderDetails;
import hu.alvivia.vonatinfo2.model.Order2;
import hu.alvivia.vonatinfo2.model.PassengerTicket2;
import hu.alvivia.vonatinfo2.model.TicketDocument;
import hu.alvivia.vonatinfo2.model.ReceiptRequest;
import hu.alvivia.vonatinfo2.model.VoucherResponse;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.TicketState;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

  /** Lezárja az értékesítést, és elmenti a kapott technikai jegyeket. */
  public final class SalesClosureRequest extends ApiRequest {
    private static final String closureUrl = VonatInfo.secureUrl + "ErtekesitesLezaras";
    private ReceiptRequest closure;

    /**
     * Private, so every closure goes through refreshErrorCodes; building it already stops the
     * over-reservation timer and flag, before anything is sent.
     */
    private SalesClosureRequest(final ReceiptRequest closure) {
      OverReservationManager.stopOverReservationTimer();
      OverReservationManager.setOverReservationActive(false);

      this.closure = closure;
      responseClass = VoucherResponse.class;
      // Sets the inherited retryable flag; since a repeat can bring the same vouchers again,
      // processResponse skips order numbers already stored.
      retryable = true;
    }

    @Override
    public final HttpURLConnection createConnection(final String uaid, final String language)
        throws IOException {
      HttpURLConnection connection = super.openConnection(new URL(closureUrl));

      sendJson(connection, closure);
      return connection;
    }

    @Override public final void processResponse(final Object response) {
      final VoucherResponse voucherResponse = (VoucherResponse) response;
      if (voucherResponse != null && voucherResponse.getVouchers() != null) {
        // Cleared only on a reply that carries vouchers; a failed reply leaves the sent flag as it
        // was.
        OverReservationManager.setRequestSent(false);

        List<TicketDocument> documents = voucherResponse.getVouchers();
        if (documents != null) {
          boolean purchased = false;
          String userId;
          // When a user is active, that user's e-mail is the storage key for tickets (the ticket
          // screens read by it). Otherwise the user name is used, and the duplicate lookup below
          // runs against the same key.
          if (UserDao.getActiveUser() != null) {
            userId = String.valueOf(UserDao.getActiveUser().getEmailAddress());
          } else {
            // This is the same session token that refreshErrorCodes puts into the request's user
            // id.
            userId = VonatInfo.getSessionToken();
          }

          // Loads the orders stored under that key so the order number can be checked for
          // duplicates.
          List<Order2> orders2 = TicketDaoKt.getTickets(userId);
          String orderIdToCheck = closure.getOrderId();

          // Az adott megrendelés jegyei már el vannak-e mentve
          for (Order2 order2 : orders2) {
            // Matching is by order number against the id sent in the closure: a stored order "A1"
            // and a closure for "A1" means these vouchers are not saved again.
            if (order2.getOrderNumber().equals(orderIdToCheck)) {
              purchased = true;
              break;
            }
          }

          if (!purchased) {
            Order2 newOrder = new Order2();
            newOrder.setName(TicketState.getTicketCode());
            newOrder.setDate(DateUtils2.getCurrentTimestamp());
            newOrder.setValid(1);
            newOrder.setUser(userId);
            // Orders saved from a closure are tagged with group id "technical", valid set to 1 and
            // the ticket code from TicketState as name.
            newOrder.setGroupId("technical");
            newOrder.setOrderNumber(closure.getOrderId());
            // The row id returned here, narrowed to int, becomes the ticket number of every detail
            // row, which links them to this order.
            long orderId = TicketDaoKt.insertTicket(newOrder);

            List<PassengerTicket2> passengers = new ArrayList<>();
            for (TicketDocument doc : documents) {
              PassengerTicket2 ticket = new PassengerTicket2();
              ticket.setTicketNumber((int)orderId);
              ticket.setTicketType(doc.getReceiptType());
              ticket.setPersonId(doc.getReceiptTechnicalId());
              ticket.setSerialNumber(doc.getTicketSerialNumber());
              ticket.setPicture(doc.getTicketImage());
              passengers.add(ticket);
            }

            // An empty voucher list still stores the order and activates the ticket, only without
            // detail rows.
            if (passengers.size() > 0) {
              TicketDaoKt.insertTicketDetails(passengers);
            }

            TicketState.setTicketActive(true);
            // With no current activity the screen is not opened; the ticket is marked pending
            // instead.
            if (VonatInfo.getCurrentActivity() != null) {
              TicketState.openTicketScreen();
            } else {
              TicketState.markPending();
            }
          }
        }
      }

      // Covers both a null response and one without vouchers: the callback gets a null link and
      // the fixed error code, and nothing happens if no callback is registered.
      if (voucherResponse == null || voucherResponse.getVouchers() == null) {
        if (PaymentPoller.getCallback() != null) {
          PaymentPoller.getCallback().onLink(null, "ERTEKESITES_LEZARAS_HIBA");
        }
      }
    }

    /**
     * Builds and queues a closure for VonatInfo.getCurrentTrip(); with no current trip it returns
     * early and nothing is sent.
     */
    public static void refreshErrorCodes() {
      OrderDetails selectedOrder = VonatInfo.getCurrentTrip();
      ReceiptRequest voucherRequest = new ReceiptRequest();
      if (selectedOrder == null) {
        return;
      } else {
        // Cached receipts and the selected address are taken from the trip only while null, so
        // values from an earlier call win: if trip A cached them and trip B is current now, A's
        // receipts and order id are sent.
        if (VonatInfo.getCachedStations() == null) {
          VonatInfo.setCachedStations(selectedOrder.getReceipts());
        }
        voucherRequest.setDocuments(VonatInfo.getCachedStations());
        if (VonatInfo.getSelectedAddress() == null) {
          VonatInfo.setSelectedAddress(selectedOrder.getOrderId());
        }
        voucherRequest.setOrderId(VonatInfo.getSelectedAddress());
      }
      // The user id is the session token, the same fallback key processResponse uses when no user
      // is active.
      voucherRequest.setUserId(VonatInfo.getSessionToken());

      voucherRequest.setToken(SessionManager.getToken());
      voucherRequest.setUaId(DeviceIdUtil.getDeviceId());
      voucherRequest.setLanguage(VonatInfo.getLanguage2());
      final SalesClosureRequest closureRequest = new SalesClosureRequest(voucherRequest);
      // Queued with the download_tickets string resource as its label.
      RequestManager.getInstance().execute(closureRequest,
          VonatInfo.getAppContext().getString(R.string.download_tickets));
    }
  }
