/*
 * Holds, statically for the whole process, the current ticket's text, code, index, ids and flags.
 * It also keeps a pending flag that defers opening the ticket screen: markPending records the
 * request, and openPendingTicket later opens the screen once and clears the flag.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Intent;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.JegyKepActivity;

import java.util.ArrayList;
import java.util.List;

public final class TicketState {
    private static String ticketText;
    /**
     * Null until resetTicketIds runs, so calling addTicketId before that throws
     * NullPointerException.
     */
    private static List<Integer> ticketIds;
    /**
     * Has a setter only; nothing in this class reads it.
     */
    private static boolean ticketFlag;
    private static String ticketCode;
    private static int ticketIndex;
    private static boolean ticketActive;
    private static boolean pendingOpen;

    public static void markPending() {
        pendingOpen = true;
    }

    /**
     * Opens JegyKepActivity as the root of a fresh task, marked as a new ticket.
     * VonatInfo.getCurrentActivity() must be non-null, because the intent is started from it.
     */
    public static void openTicketScreen() {
        Intent intent = new Intent(VonatInfo.getCurrentActivity(), JegyKepActivity.class);
        // The sale's order id must go into the intent before the sale receipts and order id are
        // cleared below.
        intent.putExtra(JegyKepActivity.ORDER_ID_KEY, VonatInfo.getSelectedAddress());
        VonatInfo.setCachedStations((List) null);
        VonatInfo.setSelectedAddress(null);
        intent.putExtra(JegyKepActivity.NEW_TICKET_KEY, true);
        // NEW_TASK together with CLEAR_TASK wipes the existing task first, so Back cannot return
        // to the screens that were open before.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        VonatInfo.getCurrentActivity().startActivity(intent);
    }

    /**
     * Clears the flag before opening, so a second or re-entrant call does nothing.
     */
    public static void openPendingTicket() {
        if (pendingOpen) {
            pendingOpen = false;
            openTicketScreen();
        }
    }

    public static String getTicketCode() {
        return ticketCode;
    }

    public static void setTicketCode(String value) {
        ticketCode = value;
    }

    public static int getTicketIndex() {
        return ticketIndex;
    }

    public static void setTicketIndex(int value) {
        ticketIndex = value;
    }

    public static List<Integer> getTicketIds() {
        return ticketIds;
    }

    public static void addTicketId(int id) {
        ticketIds.add(Integer.valueOf(id));
    }

    public static void resetTicketIds() {
        ticketIds = new ArrayList<>();
    }

    public static String getTicketText() {
        return ticketText;
    }

    public static void setTicketText(String value) {
        ticketText = value;
    }

    public static void setTicketFlag(boolean value) {
        ticketFlag = value;
    }

    public static boolean isTicketActive() {
        return ticketActive;
    }

    public static void setTicketActive(boolean value) {
        ticketActive = value;
    }
}
