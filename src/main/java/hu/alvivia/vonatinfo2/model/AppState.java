package hu.alvivia.vonatinfo2.model;

import hu.alvivia.vonatinfo2.VonatInfo;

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
    return VonatInfo.getUserData() != null && VonatInfo.getUserData().getUserId() != null;
  }


}
