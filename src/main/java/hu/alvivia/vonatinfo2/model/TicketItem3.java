/*
 * Models one ticket offer or sold ticket item read through Gson, plus local state for rates,
 * prepayment, cancellation, seat choice and selected ids. Seat selection works on the list given
 * to setSeats: selectSeats marks free seats occupied and collects them in selectedSeats, and
 * deselectAllSeats undoes that. Both seat methods do nothing unless seatReserved is true and seats
 * is set. The price getters fall back to 0, or to the undiscounted price, when the JSON omitted a
 * value.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.b.dao.ServiceTable;
import hu.alvivia.vonatinfo2.e.model.TrainRoute;

import java.util.ArrayList;
import java.util.List;

public final class TicketItem3 implements Cloneable {

	@SerializedName("AjanlatReferenciaAzonosito")
	private String offerReferenceId;

	@SerializedName("Nev")
	private String name;

	@SerializedName("Vonatszam")
	private String trainNumber;

	@SerializedName("Viszonylat")
	private TrainRoute route;

	@SerializedName("Kedvezmeny")
	private String discount;

	@SerializedName("Km")
	private String km;

	/**
	 * Long rather than long, so a missing value stays null; getValidFrom and getValidTo pass that
	 * null on.
	 */
	@SerializedName("ErvKezd")
	private Long validFrom;

	@SerializedName("ErvVeg")
	private Long validTo;

	@SerializedName("EgysegAr")
	private Long unitPrice;

	@SerializedName("KedvEgysegAr")
	private Long discountedUnitPrice;

	@SerializedName("SzolgaltatasAzonosito")
	private String serviceId;

	@SerializedName("UtazasIranya")
	private String direction;

	@SerializedName("Darab")
	private int quantity;

	@SerializedName("TarifaKod")
	private List<TravelPermitData> fareCodes;

	@SerializedName("KiegeszitoAdatok")
	private List<FieldRule> extraData;

	@SerializedName("Utasok")
	private List<Passenger2> passengers;

	@SerializedName("CsoportAzonOsszerendelesek")
	private ArrayList<IdMapping> groupAssignments;

	@SerializedName("CsoportAzonok")
	private ArrayList<String> groupIds;

	@SerializedName("AjanlatHash")
	private String offerHash;

	@SerializedName("FoglalasAzonosito")
	private String bookingId;

	@SerializedName("Helyfoglalas")
	private boolean seatReserved;

	@SerializedName("Allapot")
	private String status;

	@SerializedName("Ar")
	private String price;
	/**
	 * The fields from here on carry no SerializedName and are filled through setters and the seat
	 * methods.
	 */
	private float discountRate;
	private float extraRate;
	private boolean prepaid;
	private boolean cancelled;
	private List<SeatPosition> seats;
	/**
	 * Final and created up front, so it is never null; it is also shared with any clone.
	 */
	private final List<SeatPosition> selectedSeats = new ArrayList<>();
	private TicketItem payment;
	private boolean allSelected = false;

	private String note;
	/**
	 * Filled through addSelectedId without any duplicate check; getSelectedIds hands out this same
	 * list.
	 */
	private final ArrayList<String> selectedIds = new ArrayList<>();

	public ArrayList<IdMapping> getGroupAssignments() {
		return this.groupAssignments;
	}

	public List<TravelPermitData> getFareCodes() {
		return this.fareCodes;
	}

	public String getOfferHash() {
		return this.offerHash;
	}

	public boolean getAllSelected() {
		return this.allSelected;
	}

	public void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getStatus() {
		return this.status;
	}

	public boolean getCancelled() {
		return this.cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public TicketItem getPayment() {
		return this.payment;
	}

	public void setPayment(TicketItem payment) {
		this.payment = payment;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public void setSeatReserved(boolean seatReserved) {
		this.seatReserved = seatReserved;
	}

	public boolean getSeatReserved() {
		return this.seatReserved;
	}

	public String getBookingId() {
		return this.bookingId;
	}

	public String getOfferReferenceId() {
		return this.offerReferenceId;
	}

	public String getName() {
		return this.name;
	}

	public String getTrainNumber() {
		return this.trainNumber;
	}

	public TrainRoute getRoute() {
		return this.route;
	}

	public String getDiscount() {
		return this.discount;
	}

	public String getKm() {
		return this.km;
	}

	public Long getValidFrom() {
		return this.validFrom;
	}

	public Long getValidTo() {
		return this.validTo;
	}

	public Long getUnitPrice() {
		// A missing unit price reads as 0.
		return this.unitPrice == null ? 0L : this.unitPrice;
	}

	public String getServiceId() {
		return this.serviceId;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public List<FieldRule> getExtraData() {
		return this.extraData;
	}

	public List<Passenger2> getPassengers() {
		return this.passengers;
	}

	public void setPassengers(List<Passenger2> passengers) {
		this.passengers = passengers;
	}

	public ArrayList<String> getGroupIds() {
		return this.groupIds;
	}

	public ArrayList<String> getSelectedIds() {
		return this.selectedIds;
	}

	public void addSelectedId(String id) {
		this.selectedIds.add(id);
	}

	public void setExtraRate(float extraRate) {
		this.extraRate = extraRate;
	}

	public void setDiscountRate(float discountRate) {
		this.discountRate = discountRate;
	}

	public float getDiscountRate() {
		return this.discountRate;
	}

	public Long getDiscountedUnitPrice() {
		// Falls back to the unit price when no discounted price came, so with neither present the
		// result is 0.
		return this.discountedUnitPrice == null ? getUnitPrice() : this.discountedUnitPrice;
	}

	public boolean getPrepaid() {
		return this.prepaid;
	}

	public void setPrepaid(boolean prepaid) {
		this.prepaid = prepaid;
	}

	public String getDecodedServiceId() {
		// Null and "" both give "" without calling ServiceTable; any other id is passed to
		// ServiceTable.getWagonClassId.
		return this.serviceId == null || this.serviceId.equals("") ? "" : ServiceTable.getWagonClassId(this.serviceId);
	}

	public void setSeats(List<SeatPosition> seats) {
		this.seats = seats;
	}

	public List<SeatPosition> getSeats() {
		return this.seats;
	}

	public List<SeatPosition> getSelectedSeats() {
		return this.selectedSeats;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRoute(TrainRoute route) {
		this.route = route;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setValidFrom(Long validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Long validTo) {
		this.validTo = validTo;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}

	/**
	 * Walks the seats in list order, marking each free seat occupied and appending it to
	 * selectedSeats until count seats are taken. For example, with seats free, taken, free, free
	 * and a count of 2, it selects the first and third. Earlier selections are kept, not replaced.
	 */
	public void selectSeats(int count) {
		if (!getSeatReserved() || this.seats == null)
			return;

		int cnt = 0;
		for (SeatPosition sp : this.seats) {
			if (!sp.isOccupied()) {
				sp.setOccupied(true);
				this.selectedSeats.add(sp);
				// cnt is at least 1 when tested, so a count of 0 or below never matches and every
				// free seat gets selected.
				if (++cnt == count)
					break;
			}
		}

	}

	/**
	 * Empties the selection list only; the seats themselves stay marked occupied.
	 */
	public void clearSelectedSeats() {
		this.selectedSeats.clear();
	}

	/**
	 * Frees every seat in the list, not only the ones this object selected, and then the selection
	 * is empty.
	 */
	public void deselectAllSeats() {
		if (!getSeatReserved() || this.seats == null)
			return;

		clearSelectedSeats();
		for (SeatPosition sp : this.seats)
			sp.setOccupied(false);
	}

	@Override
	public Object clone() {
		try {
			// A shallow copy: lists and referenced objects, including the final selectedSeats and
			// selectedIds, are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Can never happen
			return null;
		}
	}

	/** The price ("Ar") as listed or stored with a sold ticket, e.g. "1500". */
	public String getPrice() {
		return this.price;
	}


	public float getExtraRate() {
		return extraRate;
	}
}
