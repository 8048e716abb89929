package hu.alvivia.vonatinfo2.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.ServiceTable;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.model.ReservationInfo;
import hu.alvivia.vonatinfo2.model.ReservationResponse;
import hu.alvivia.vonatinfo2.model.SeatPosition;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketPackage;
import hu.alvivia.vonatinfo2.util.OverReservationManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a seat reservation and applies each per-train result to the stored ticket package. Starts
 * the over-reservation timer when bookings succeed.
 */
public final class SeatReservationRequest extends ApiRequest
{
    // Final members
    private final static String SEAT_URL = VonatInfo.secureUrl + "Helyfoglalas";

    // Request data, response fields, members
    private hu.alvivia.vonatinfo2.model.SeatReservationRequest requestData;



    /**
     * The model class with the same simple name is written fully qualified because this class's
     * own name shadows it.
     */
    public SeatReservationRequest(hu.alvivia.vonatinfo2.model.SeatReservationRequest r)
    {
        requestData = r;
        responseClass = ReservationResponse.class;
    }



    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        URL url = new URL(SEAT_URL);

        final HttpURLConnection connection = super.openConnection(url);

        // Pending items are cleared before sending, so none from an earlier reservation remain if
        // this one yields no results.
        OverReservationManager.setPendingItems(null);
        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final ReservationResponse response = (ReservationResponse) data;

        if (response != null)
        {
            final List<ReservationInfo> results = response.getSeatReservations();
            if (results == null) return;

            // Every returned result, successful or not, becomes the pending set.
            OverReservationManager.setPendingItems(results);
            // refresh ends up reflecting the last result handled. A success sets it and any other
            // result clears it, so one failure after successes keeps the timer from starting.
            boolean refresh = false;

            for (final ReservationInfo res : results)
            {
                // "Sikeres" stores the seats on existing tickets. "ElteroenSikeres" first swaps in
                // the new tickets the server returned. Anything else becomes a message.
                switch (res.getResult())
                {
                    case "Sikeres":
                        refresh = true;
                        // Store the booking id and the returned seats on the matching tickets
                        final String bookingId = res.getBookingId();
                        final List<SeatPosition> seats = res.getSeats();

                        updateTrainSeats(res.getTrainNumber(), res.getServiceCode(), bookingId, seats);

                        break;
                    case "ElteroenSikeres":
                        // Find the corresponding ticket items
                        final TicketPackage ticketPackage = VonatInfo.getCurrentOrder().getDeparture();
                        final List<TicketItem3> ticketItems = ticketPackage.getTickets();

                        loopTickets:
                        for (int i = 0; i < ticketItems.size(); i++)
                        {
                            final TicketItem3 ticket = ticketItems.get(i);
                            final String ticketTrainNumber = ticket.getTrainNumber();
                            final String ticketServiceId = ticket.getServiceId();
                            final ArrayList<String> ticketGroupIds = ticket.getGroupIds();

                            // Tickets lacking a train number, service id or group ids cannot be
                            // matched and are kept as they are.
                            if (ticketTrainNumber == null || ticketServiceId == null || ticketGroupIds == null) continue;

                            TicketItem3 newTi = null;
                            loopNewTickets:
                            for (final TicketItem3 newTicket : res.getNewTickets())
                            {
                                final String newTicketTrainNumber = newTicket.getTrainNumber();
                                final String newTicketServiceId = newTicket.getServiceId();
                                final ArrayList<String> newTicketGroupIds = newTicket.getGroupIds();

                                // A new ticket replaces an old one only when train number, service
                                // id and group ids are all equal. The first such match wins.
                                if (
                                        newTicketTrainNumber != null && newTicketTrainNumber.equals(ticketTrainNumber) &&
                                                newTicketServiceId != null && newTicketServiceId.equals(ticketServiceId) &&
                                                newTicketGroupIds != null && newTicketGroupIds.equals(ticketGroupIds)
                                        )
                                {
                                    newTi = newTicket;
                                    break loopNewTickets;
                                }
                            }

                            // No new tickets were received for this train and service
                            if (newTi == null) continue loopTickets;

                            // Replace the old ticket with the new one, keeping its passengers
                            newTi.setPassengers(ticket.getPassengers());
                            // Replacement is by index, so the order and size of the package stay
                            // the same.
                            ticketPackage.getTickets().set(i, newTi);

                            // Seat reserved is set only for services that ServiceTable lists with
                            // a seat service.
                            if (ServiceTable.hasHelyszolgaltatas(newTi.getServiceId())) newTi.setSeatReserved(true);
                        }

                        // Update offers if new ones were returned
                        if (response.getNewOffers() != null) VonatInfo.setRouteGroups(response.getNewOffers());

                        // Store the booking id and the returned seats on the matching tickets
                        final String bookingId_2 = res.getBookingId();
                        final List<SeatPosition> seats_2 = res.getSeats();

                        updateTrainSeats(res.getTrainNumber(), res.getServiceCode(), bookingId_2, seats_2);

                        refresh = true;

                        break;
                    default:
                        // Put the failed result in front of the messages
                        final List<TextNotice> messages = response.getItems();
                        // The result text itself is shown, tagged with the seat reservation label.
                        final String msgText = res.getResult() + " (Helyfoglalás)";

                        // The failure goes first. With no messages, the response builds the list
                        // itself through addMessage.
                        if (messages != null && messages.size() > 0) {
                            messages.add(0, new TextNotice("000", msgText, "H"));
                        } else {
                            response.addMessage(msgText, "H");
                        }

                        super.splitResults(response.getItems());
                        refresh = false;
                }
            }

            if (refresh) {
                // Reset over-reservation timers
                new Handler(Looper.getMainLooper())
                {
                    @Override
                    public void handleMessage(Message inputMessage)
                    {
                        // Start over-reservation timer
                        OverReservationManager.setOverReservationActive(true);
                        OverReservationManager.startOverReservationTimer();
                    }
                }.sendMessage(new Message());
            }
        }
    }



    // Sets the booking id and the seats on the tickets of the given train and service,
    // dividing the seats by ticket quantity when there are more seats than one ticket holds
    private static void updateTrainSeats(String trainNumToFind, String serviceIdToFind, String bookingId, List<SeatPosition> foundSeats)
    {
        // Worked example: with 4 seats and two matching tickets of quantity 2, the first ticket
        // gets seats 0–1 and the second gets 2–3. A ticket whose quantity is at least the seat
        // count gets the whole list when no seats were handed out before it.
        final List<TicketItem3> trainList = VonatInfo.getCurrentOrder().getDeparture().getTickets();
        int cntr = 0, numCycled;

        for (final TicketItem3 ticket : trainList)
        {
            final String ticketTrainNumber = ticket.getTrainNumber();
            final String ticketServiceId = ticket.getServiceId();
            if (ticketTrainNumber == null || ticketServiceId == null) continue;

            if (ticketTrainNumber.equals(trainNumToFind) && ticketServiceId.equals(serviceIdToFind))
            {
                ticket.setBookingId(bookingId);

                numCycled = ticket.getQuantity();
                // cntr carries across tickets, so each later match continues after the seats
                // already handed out.
                if (foundSeats.size() > numCycled || cntr > 0) // More seats than this ticket holds, or some already handed out: take the next ones
                {
                    List<SeatPosition> limited = new ArrayList<>();
                    for (int i = cntr; i < Math.min(cntr + numCycled, foundSeats.size()); i++) limited.add(foundSeats.get(i));
                    ticket.setSeats(limited);
                    cntr += numCycled;
                } else { // Otherwise the ticket gets all returned seats
                    ticket.setSeats(foundSeats);
                    cntr += numCycled;
                }
            }
        }
    }
}
