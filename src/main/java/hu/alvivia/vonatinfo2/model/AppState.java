package hu.alvivia.vonatinfo2.model;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.UserDao;

/**
 * Holds the current departure and arrival choice and the selected date. selectedDate is plain text
 * that this class never parses.
 */
public final class AppState {

  private TicketPackage departure;

  private TrainOffer arrival;

  private String selectedDate;

  public TicketPackage getDeparture() {
    return departure;
  }

  public void setDeparture(TicketPackage departure) {
    this.departure = departure;
  }

  public TrainOffer getArrival() {
    return arrival;
  }

  public void setArrival(TrainOffer arrival) {
    this.arrival = arrival;
  }

  public String getSelectedDate() {
    return selectedDate;
  }

  public void setSelectedDate(String selectedDate) {
    this.selectedDate = selectedDate;
  }

  /**
   * Logged in only when user data exists and it has a user id.
   */
  public boolean isLoggedIn() {
    RegistrationData userData = UserDao.getActiveUser();
    return userData != null && userData.getUserId() != null;
  }

  /**
   * An order is placed once Megrendeles answered with receipts: OrderRequest then stores the
   * order details as VonatInfo's current trip, and OrderManager.deleteOrder clears them.
   */
  public boolean isOrderPlaced() {
    return VonatInfo.getCurrentTrip() != null;
  }

  /**
   * Called before the paid amount is read for a payment. Nothing in the program shows what it
   * refreshed (the amount comes from the current trip, which the order answer set), so it does
   * nothing.
   */
  public void update() {
  }
}
