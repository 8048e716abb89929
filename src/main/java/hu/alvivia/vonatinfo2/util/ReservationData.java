package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.model.SeatPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the graphical seat reservation: the seat map (JSON) shown by GrafHelyfoglalasActivity
 * and the seats picked on it.
 */
public final class ReservationData {
    /**
     * The cars and seats of the map as JSON. Nothing in this program fills it, so the map shows
     * no car.
     */
    public static String reservationMapJson = "[]";

    private static List<SeatPosition> selectedSeats = new ArrayList<>();

    public static void setSelectedSeats(List<SeatPosition> seats) {
        selectedSeats = seats;
    }
}
