/*
 * Static, app-wide state for seat reservations. buildPlacedItems turns a ticket package and a
 * train offer into booking requests in placedItems, and sendPlacedItems submits them when a
 * session is valid. The reservations that come back are handed in through setPendingItems and kept
 * alive by a countdown timer that sends extension requests for them. startOverReservationTimer
 * does nothing unless setOverReservationActive(true) was called first. sendCancelRequest stops the
 * timer, clears the flags and releases every pending reservation.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Intent;
import android.os.CountDownTimer;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.ServiceTable;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.model.BookingRequest;
import hu.alvivia.vonatinfo2.model.OfferVO;
import hu.alvivia.vonatinfo2.model.Passenger2;
import hu.alvivia.vonatinfo2.model.ReservationCancelRequest;
import hu.alvivia.vonatinfo2.model.ReservationInfo;
import hu.alvivia.vonatinfo2.model.SeatReservationRequest;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketPackage;
import hu.alvivia.vonatinfo2.model.TrainInfo;
import hu.alvivia.vonatinfo2.model.TrainOffer;
import hu.alvivia.vonatinfo2.model.TravelPermitData;
import hu.alvivia.vonatinfo2.callback.RequestManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class OverReservationManager {
    /**
     * Set and read only through the accessors; sendCancelRequest resets it to false.
     */
    private static boolean requestSent;
    /**
     * Gates startOverReservationTimer. sendCancelRequest clears it, while stopOverReservationTimer
     * leaves it as it is.
     */
    private static boolean overReservationActive = false;
    /**
     * Only stored here and read back by callers.
     */
    private static boolean placeable;
    /**
     * One list reused for every build: buildPlacedItems clears and refills it, and sendPlacedItems
     * sends it whole.
     */
    private static final List<BookingRequest> placedItems = new ArrayList<>();
    /**
     * Bookings that the timer extends and sendCancelRequest cancels. It is null after a cancel
     * until setPendingItems sets it again.
     */
    private static List<ReservationInfo> pendingItems = new ArrayList<>();
    /**
     * Tick period in milliseconds; 720000 is 12 minutes, and stopOverReservationTimer restores
     * that value.
     */
    private static long tickInterval = 720000;
    private static CountDownTimer overReservationTimer;

    /**
     * Builds one BookingRequest for each pair of train detail and distinct service id, merging
     * every ticket for that service on that train. Pairs with zero seats are dropped, so 2 details
     * and 2 service ids give at most 4 requests. Returns true if at least one request was built.
     */
    public static boolean buildPlacedItems(final TicketPackage ticketPackage, final TrainOffer trainOffer) {
        boolean hasSeat = false;
        placedItems.clear();
        // Collects the distinct service ids of tickets that have passengers, in first-seen order.
        List<String> serviceIdList = new ArrayList<>();

        for (final TicketItem3 ticket : ticketPackage.getTickets()) {
            if (ticket.getPassengers() == null) continue;

            if (!serviceIdList.contains(ticket.getServiceId())) {
                serviceIdList.add(ticket.getServiceId());
            }
        }

        // Declared outside the loops, but a request is only built when quantity is above 0, and
        // then carClass was set by a ticket in that same pass.
        String carClass = "";
        for (final TrainInfo.Detail detail : trainOffer.getDetails()) {
            for (String serviceId: serviceIdList) {
                final BookingRequest bookingRequest = new BookingRequest();
                List<String> fareTariffs = new ArrayList<>();
                List<Passenger2> passengers = new ArrayList<>();
                List<TravelPermitData> travelPermits = new ArrayList<>();
                int quantity = 0;

                for (final TicketItem3 ticket : ticketPackage.getTickets()) {
                    if (ticket.getPassengers() == null) {
                        continue;
                    }

                    // Skips tickets of other services and of services for which
                    // ServiceTable.hasHelyszolgaltatas is false.
                    if (!ticket.getServiceId().equals(serviceId)
                            || !ServiceTable.hasHelyszolgaltatas(ticket.getServiceId())) continue;
                    // The flag is set before the train and offer checks, so a ticket of a matching
                    // service is marked even if it ends up in no request.
                    ticket.setSeatReserved(true);
                    final OfferVO offerVO = VonatInfo.findTicketById(ticket.getOfferReferenceId());

                    // A detail with no train or no seat reservation data gets no tickets, so no
                    // request is built for it.
                    if (detail.getTrain() == null || detail.getTrain().getSeatReservation() == null) continue;

                    if (ticket.getTrainNumber() == null) {
                        continue;
                    }

                    if (!ticket.getTrainNumber().equals(detail.getTrain().getNumber())) continue;
                    if (ticket.getPassengers() == null || ticket.getPassengers().size() <= 0) continue;

                    // Tickets whose offer is not found, or whose offer needs no seat reservation,
                    // add nothing.
                    if (offerVO != null && !offerVO.getNoSeatReservationNeeded()) {

                        carClass = ticket.getDecodedServiceId();
                        fareTariffs.addAll(ticket.getGroupIds());
                        passengers.addAll(ticket.getPassengers());
                        quantity += ticket.getQuantity();
                        // Replaced rather than appended, so a request carries the fare codes of
                        // its last matching ticket only.
                        travelPermits = ticket.getFareCodes();

                        if (travelPermits != null && !isNullOrEmpty(travelPermits)) {
                            // Non-group offers set the person count to "1". Group offers use the
                            // running quantity, so group tickets of 2 and then 3 leave "5".
                            if (!offerVO.getGroupOffer()) {
                                travelPermits.get(0).setPersonCount("1");
                            } else {
                                travelPermits.get(0).setPersonCount(String.valueOf(quantity));
                            }
                        }
                    }
                }

                // Example: a pair whose tickets total 3 seats gets seat count "3" plus the train's
                // seat info, its times and its station ids.
                if (quantity > 0) {
                    hasSeat = true;
                    bookingRequest.setPassengers(passengers);
                    bookingRequest.setGroupIds(fareTariffs);
                    bookingRequest.setSeatCount(String.valueOf(quantity));
                    bookingRequest.setCarClass(carClass);
                    bookingRequest.setServiceCode(serviceId);
                    bookingRequest.setSeatInfo(detail.getTrain().getSeatReservation());
                    bookingRequest.setDepartureTime(String.valueOf(detail.getTime().getScheduleDepartureDate()));
                    bookingRequest.setArrivalStationId(detail.getArrivalStationId());
                    bookingRequest.setDepartureStationId(detail.getDepartureStationId());
                    bookingRequest.setTrainNumber(detail.getTrainId());

                    if (travelPermits != null && !isNullOrEmpty(travelPermits)) {
                        bookingRequest.setFareTariffs(travelPermits);
                    }

                    placedItems.add(bookingRequest);
                }
            }
        }

        return hasSeat;
    }

    /**
     * Does nothing without a valid session. Otherwise it sends all of placedItems in one request
     * and shows the placing-in-progress text.
     */
    public static void sendPlacedItems() {
        if (SessionManager.hasValidSession()) {
            final SeatReservationRequest seatReservationRequest = new SeatReservationRequest();
            seatReservationRequest.setLanguage(VonatInfo.getLanguage2());
            seatReservationRequest.setUaId(DeviceIdUtil.getDeviceId());
            seatReservationRequest.setTrainReservations(placedItems);
            seatReservationRequest.setToken(SessionManager.getToken());
            seatReservationRequest.setUserId(VonatInfo.getSessionToken());
            final hu.alvivia.vonatinfo2.request.SeatReservationRequest seatRservation =
                    new hu.alvivia.vonatinfo2.request.SeatReservationRequest(seatReservationRequest);
            RequestManager.getInstance().execute(seatRservation, VonatInfo.getAppContext()
                    .getString(R.string.placing_in_progress));
        }
    }

    public static void sendCancelRequest() {
        // Timer and flags are reset first, so extensions stop even when there is nothing to
        // cancel.
        OverReservationManager.stopOverReservationTimer();
        OverReservationManager.setOverReservationActive(false);
        OverReservationManager.setRequestSent(false);
        final List<String> reservationIds = new ArrayList<>();

        // Every pending booking id goes into one cancel request. Unlike the extension path,
        // duplicate ids are kept.
        if (pendingItems != null && pendingItems.size() > 0) {
            for (final ReservationInfo reservationInfo : pendingItems) {
                reservationIds.add(reservationInfo.getBookingId());
            }

            final ReservationCancelRequest reservationCancelRequest = new ReservationCancelRequest();
            reservationCancelRequest.setUaId(DeviceIdUtil.getDeviceId());
            reservationCancelRequest.setUserId(VonatInfo.getSessionToken());
            reservationCancelRequest.setToken(SessionManager.getToken());
            reservationCancelRequest.setLanguage(VonatInfo.getLanguage2());
            reservationCancelRequest.setReservationIds(reservationIds);
            final hu.alvivia.vonatinfo2.request.ReservationCancelRequest cancelRequester =
                    new hu.alvivia.vonatinfo2.request.ReservationCancelRequest(reservationCancelRequest);
            RequestManager.getInstance().execute(cancelRequester, null);
        }

        // onTick and a second cancel both accept null, so this state is handled until
        // setPendingItems is called again.
        pendingItems = null;
    }

    public static void startOverReservationTimer() {
        if (!overReservationActive) {
            return;
        }

        // Runs for 3361000 ms, just over 56 minutes, ticking every tickInterval.
        overReservationTimer = new CountDownTimer(3361000, tickInterval) {

            @Override
            public void onTick(final long remainingTime) {
                // CountDownTimer's first tick comes at once with almost the full time left, so it
                // is skipped. With 720000, requests start once less than 2641000 ms remain.
                // tickInterval is read on every tick, so a later setTickInterval moves this
                // threshold.
                if (remainingTime < 3361000 - tickInterval) {
                    final List<String> reservationIds = new ArrayList<>();

                    if (pendingItems != null) {
                        for (final ReservationInfo reservationInfo : pendingItems) {
                            if (!reservationIds.contains(reservationInfo.getBookingId())) {
                                reservationIds.add(reservationInfo.getBookingId());
                            }
                        }
                    }

                    // The extension payload reuses the ReservationCancelRequest model inside a
                    // ReservationExtendRequest. Ids are deduplicated, and a null pendingItems
                    // sends an empty list.
                    final ReservationCancelRequest extendRequest = new ReservationCancelRequest();
                    extendRequest.setUaId(DeviceIdUtil.getDeviceId());
                    extendRequest.setUserId(VonatInfo.getSessionToken());
                    extendRequest.setToken(SessionManager.getToken());
                    extendRequest.setLanguage(VonatInfo.getLanguage2());
                    extendRequest.setReservationIds(reservationIds);

                    try {
                        final hu.alvivia.vonatinfo2.request.ReservationExtendRequest extendTime =
                                new hu.alvivia.vonatinfo2.request.ReservationExtendRequest(extendRequest);
                        RequestManager.getInstance().execute(extendTime, VonatInfo.getAppContext()
                                .getString(R.string.overreservation_request));
                    } catch (final Exception e) {
                        Logger.logException("getActivity()", e);
                    }
                }
            }

            @Override
            public void onFinish() {
                // When the full period passes without a cancel, the current activity is sent to
                // MainActivity. Nothing happens when there is no current activity.
                if (VonatInfo.getCurrentActivity() == null) {
                    return;
                }

                final Intent newIntent = new Intent(VonatInfo.getCurrentActivity(), MainActivity.class);
                VonatInfo.getCurrentActivity().startActivity(newIntent);
            }
        }.start();
    }

    /**
     * Cancels and restores the default interval. The timer field is kept and overReservationActive
     * is not touched.
     */
    public static void stopOverReservationTimer() {
        if (overReservationTimer != null) {
            overReservationTimer.cancel();
            tickInterval = 720000;
        }
    }

    public static void setOverReservationActive(final boolean overReservationActive) {
        OverReservationManager.overReservationActive = overReservationActive;
    }

    /**
     * Changes the period only for timers started later, though a running timer's onTick reads it
     * live.
     */
    public static void setTickInterval(final long tickInterval) {
        OverReservationManager.tickInterval = tickInterval;
    }

    public static boolean isRequestSent() {
        return requestSent;
    }

    public static void setRequestSent(boolean isRequestSent) {
        OverReservationManager.requestSent = isRequestSent;
    }

    public static boolean isPlaceable() {
        return placeable;
    }

    public static void setPlaceable(boolean placeable) {
        OverReservationManager.placeable = placeable;
    }

    public static void setPendingItems(final List<ReservationInfo> pendingItems) {
        OverReservationManager.pendingItems = pendingItems;
    }

    private static boolean isNullOrEmpty(final Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
