/*
 * Assembles and cancels ticket orders and holds small price helpers. buildOrder reads the current
 * order state and indexes passenger details by group id. It then walks the session's tickets as
 * grouped by TripSummaryActivity.groupItems, turning each group into a PassengerGroup of
 * OfferItems while collecting the matching offers by reference id, and fillOrder wraps everything
 * with session and device identifiers into an OfferBundle2. deleteOrder sends a cancel request for
 * a placed order, and the price helpers compare locally summed ticket prices with the price the
 * server returned.
 */
package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.OrderCancelRequest;
import hu.alvivia.vonatinfo2.gui.activity.TripSummaryActivity;
import hu.alvivia.vonatinfo2.model.AppState;
import hu.alvivia.vonatinfo2.model.CodeValue;
import hu.alvivia.vonatinfo2.model.IdMapping;
import hu.alvivia.vonatinfo2.model.OfferBundle2;
import hu.alvivia.vonatinfo2.model.OfferItem;
import hu.alvivia.vonatinfo2.model.OfferVO;
import hu.alvivia.vonatinfo2.model.OrderDetails;
import hu.alvivia.vonatinfo2.model.OrderLookupRequest;
import hu.alvivia.vonatinfo2.model.Passenger2;
import hu.alvivia.vonatinfo2.model.PassengerGroup;
import hu.alvivia.vonatinfo2.model.TicketItem3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OrderManager {
	public static OfferBundle2 buildOrder(int invoiceId, String payment) {
		OfferBundle2 order;
		AppState departure = VonatInfo.getCurrentOrder();
    HashMap<String, HashMap<String, String>> passengerInfoIndex = indexPassengers(departure);
    HashMap<String, OfferVO> offers = new HashMap<>();
    List<PassengerGroup> passengers = new ArrayList<>();
    // The outer key of each grouped entry is used as a group id to look up passenger details, so
    // groupItems must key groups by the same ids that indexPassengers uses.
    LinkedHashMap<String, LinkedHashMap<String, TicketItem3>> allGroupedItems = TripSummaryActivity.groupItems(VonatInfo.getSession().getTickets(), true);
		for (Map.Entry<String, LinkedHashMap<String, TicketItem3>> te : allGroupedItems.entrySet()) {
			List<OfferItem> items = new ArrayList<>();
			PassengerGroup group = new PassengerGroup();
			// fillPassengerInfo runs first because addPassengers needs its returned detail map for
			// group-id remapping and card data.
			HashMap<String, String> ue = fillPassengerInfo(passengerInfoIndex, te, group);
			addPassengers(offers, te, items, ue);
			group.setItems(items);
			passengers.add(group);
		}
		order = fillOrder(invoiceId, payment, departure, offers, passengers);
		return order;
	}

	private static void addPassengers(HashMap<String, OfferVO> offers, Map.Entry<String, LinkedHashMap<String, TicketItem3>> te, List<OfferItem> items, HashMap<String, String> ue) {
		for (Map.Entry<String, TicketItem3> ue2: te.getValue().entrySet()) {
			TicketItem3 ti = ue2.getValue();
			OfferVO o = VonatInfo.findTicketInAll(ti.getOfferReferenceId());
			// When the offer needs a seat reservation, the ticket's booking id becomes the offer's
			// seat reservation id.
			if (!o.getNoSeatReservationNeeded())
				o.setSeatReservationId(ti.getBookingId());
      // An offer referenced by several tickets is stored once, under its reference id.
      offers.put(ti.getOfferReferenceId(), o);
			OfferItem item = new OfferItem();
			item.setOfferReferenceId(ti.getOfferReferenceId());
			item.setOfferHash(ti.getOfferHash());
			if (ti.getGroupAssignments() != null) {
				// The group's csopazon is matched against each mapping's old id; the first match
				// supplies the item's new group id, and no match leaves it unset.
				String item1 = ue.get("csopazon");
				String newId = null;
        for (IdMapping mapping : ti.getGroupAssignments()) {
          if (mapping.getOldId().equals(item1)) {
            newId = mapping.getNewId();
            break;
          }
        }
				if (newId != null) {
					item.setNewGroupId(newId);
				}
			}
			// Card data is attached only when the ticket has extra data and both kartyatipus and
			// kartyaszam are non-empty.
			boolean isExtra = ti.getExtraData() != null &&
            !ue.get("kartyatipus").equals("") && !ue.get("kartyaszam").equals("");
			if (isExtra) {
				List<CodeValue> extra = new ArrayList<>();
				CodeValue cv = new CodeValue();
				cv.setCode(ue.get("kartyatipus"));
				cv.setValue(ue.get("kartyaszam"));
				extra.add(cv);
        item.setExtraData(extra);
			}
			// The item carries a reservation id only for a non-empty booking id on an offer that
			// needs seat reservation.
			if (ti.getBookingId() != null && !ti.getBookingId().equals("") && !o.getNoSeatReservationNeeded())
        item.setReservationId(ti.getBookingId());
      item.setTrainNumber(ti.getTrainNumber());
			items.add(item);
		}
	}

	private static HashMap<String, String> fillPassengerInfo(HashMap<String, HashMap<String, String>> passengerInfoIndex, Map.Entry<String, LinkedHashMap<String, TicketItem3>> te, PassengerGroup group) {
		HashMap<String, String> ue;
		ue = passengerInfoIndex.get(te.getKey());
		// The name is copied when present and the birth date only when non-empty, while the group
		// id is always set, possibly to null.
		if (ue.get("nev") != null)
			group.setPassengerName(ue.get("nev"));
		if (ue.get("szuldat") != null && !ue.get("szuldat").equals(""))
			group.setBirthDate(ue.get("szuldat"));
		group.setGroupId(ue.get("csopazon"));
		return ue;
	}

	// Collects passenger data per group id; the first passenger of a group wins
	private static HashMap<String, HashMap<String, String>> indexPassengers(AppState departure) {
	  HashMap<String, HashMap<String, String>> passengerInfoIndex = new HashMap<>();
		// With no departure or no departure tickets, the index stays empty.
		if (departure != null && departure.getDeparture() != null && departure.getDeparture().getTickets() != null) {
			for (TicketItem3 i: departure.getDeparture().getTickets()) {
        for (Passenger2 p : i.getPassengers()) {
          // Passengers without a group id are not indexed.
          if (p.getGroupId() != null) {
            HashMap<String, String> groupInfo = new HashMap<>();
            groupInfo.put("nev", p.getName());
            groupInfo.put("szuldat", p.getBirthDate());
            groupInfo.put("csopazon", p.getGroupId());
            groupInfo.put("kartyaszam", p.getIdNumber());
            groupInfo.put("kartyatipus", p.getIdType());
            if (passengerInfoIndex.get(p.getGroupId()) == null)
              passengerInfoIndex.put(p.getGroupId(), groupInfo);
          }
        }
			}
		}
		return passengerInfoIndex;
	}

	private static OfferBundle2 fillOrder(int invoiceId, String payment, AppState departure, HashMap<String, OfferVO> offers, List<PassengerGroup> passengers) {
		OfferBundle2 order = new OfferBundle2();
		order.setLanguage(VonatInfo.getLanguage2());
		order.setUaid(DeviceIdUtil.getDeviceId());
		order.setUserId(VonatInfo.getSessionToken());
    order.setToken(SessionManager.getToken());
    // New offers are set only when route groups exist; otherwise the field is left untouched.
    if (VonatInfo.getRouteGroups() != null)
      order.setNewOffers(VonatInfo.getRouteGroups());
		if (departure != null) {
			order.setPackageId(departure.getDeparture().getPackageId());
			// The package collector comes from the arrival leg and is set only when there is one.
			if (departure.getArrival() != null)
			  order.setOfferPackageCollector(departure.getArrival().getPackageCollector());
		}
		order.setInvoiceId(invoiceId);
		order.setPaymentMode(payment);
		order.setOfferHashKey(departure.getSelectedDate());
		order.setOrders(passengers);
		// Offers are copied out of a HashMap, so their order in the list is not tied to ticket
		// order.
		order.setOffers(new ArrayList<>(offers.values()));
		return order;
	}

	public static void deleteOrder() {
		// Only a placed order is cancelled; otherwise nothing happens.
		if (VonatInfo.getCurrentOrder() != null && VonatInfo.getCurrentOrder().isOrderPlaced()) {
		  // The over-reservation state is switched off and its timer stopped before the order is
		  // dropped.
		  OverReservationManager.setOverReservationActive(false);
			OverReservationManager.stopOverReservationTimer();
			OrderLookupRequest request = new OrderLookupRequest();
			request.setUaid(DeviceIdUtil.getDeviceId());
			request.setUserId(VonatInfo.getSessionToken());
      request.setToken(SessionManager.getToken());
			request.setLanguage(VonatInfo.getLanguage2());
			// The order id is read from the current trip before that trip is cleared on the next
			// line, so these two steps must stay in this order.
			request.setOrderId(VonatInfo.getCurrentTrip().getOrderId());
			VonatInfo.setCurrentTrip((OrderDetails) null);
			OrderCancelRequest request1 = new OrderCancelRequest(request);
			// The cancel request runs through RequestManager with a deleting-order progress text.
			RequestManager.getInstance().execute(request1, VonatInfo.getAppContext().getString(R.string.deleting_order));
		}
	}


	/**
	 * The holder of the season pass being bought; null until a pass certificate is chosen or the
	 * passenger form stores an e-ID holder.
	 */
	private static hu.alvivia.vonatinfo2.model.PassengerDataHolder passengerData;

	public static hu.alvivia.vonatinfo2.model.PassengerDataHolder getPassengerData() {
		return passengerData;
	}

	public static void store(hu.alvivia.vonatinfo2.model.PassengerDataHolder holder) {
		passengerData = holder;
	}


	/**
	 * Receipt types of an order's single ticket, as the local trip summary tells them apart.
	 */
	public static final String PRODUCT_LINE_TICKET = "Vonaljegy";
	public static final String PRODUCT_ROUTE_TICKET = "Menetjegy";
	public static final String PRODUCT_ROUTE_PASS = "Viszonylati bérlet";

	/**
	 * Puts the item's price into price: with original the unit price (EgysegAr), else the
	 * discounted unit price (KedvEgysegAr), times the quantity. A missing unit price counts as 0.
	 */
	public static void calculatePrice(boolean original, hu.alvivia.vonatinfo2.model.Price price, TicketItem3 item) {
		Long unitPrice = original ? item.getUnitPrice() : item.getDiscountedUnitPrice();
		// Example: a unit price of 1500 and a quantity of 2 give 3000.0.
		price.setAmount((double) ((unitPrice != null ? unitPrice : 0L) * item.getQuantity()));
	}

	/**
	 * The price of every ticket of the package, as calculatePrice counts them.
	 */
	public static hu.alvivia.vonatinfo2.model.Price getPriceInfo(hu.alvivia.vonatinfo2.model.TicketPackage ticketPackage, boolean original) {
		// Example: items priced 1500 × 2 and 800 × 1 sum to 3800.0; a null package or ticket list
		// gives 0.
		double sum = 0;
		if (ticketPackage != null && ticketPackage.getTickets() != null) {
			for (TicketItem3 item : ticketPackage.getTickets()) {
				hu.alvivia.vonatinfo2.model.Price itemPrice = new hu.alvivia.vonatinfo2.model.Price();
				calculatePrice(original, itemPrice, item);
				sum += itemPrice.getAmount();
			}
		}
		hu.alvivia.vonatinfo2.model.Price price = new hu.alvivia.vonatinfo2.model.Price();
		price.setAmount(sum);
		return price;
	}

	/**
	 * The discounted price of the placed order (KedvezmenyesAr); null before an order is placed.
	 */
	public static String getPayablePrice() {
		return VonatInfo.getCurrentTrip() != null ? VonatInfo.getCurrentTrip().getDiscountedPrice() : null;
	}

	/**
	 * True when the placed order's discounted price is not the price the trip summary stored on
	 * the ticket package.
	 */
	public static boolean hasPriceDifference() {
		String payable = getPayablePrice();
		AppState order = VonatInfo.getCurrentOrder();
		if (payable == null || order == null || order.getDeparture() == null || order.getDeparture().getDiscountedPackagePrice() == null) {
			return false;
		}
		try {
			// Comparing as numbers makes "1200" and "1200.0" equal; if either is not numeric, the
			// strings are compared as they are.
			return Double.parseDouble(payable) != Double.parseDouble(order.getDeparture().getDiscountedPackagePrice());
		} catch (NumberFormatException e) {
			return !payable.equals(order.getDeparture().getDiscountedPackagePrice());
		}
	}
}
