package hu.alvivia.vonatinfo2.model;

import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;

import java.util.List;

/**
 * The holder of the season pass being bought, as the trip summary shows it: from the chosen pass
 * certificate, or from the passenger form when the passenger has an e-ID card.
 */
public final class PassengerDataHolder {
    private String name;
    /** As shown: a formatted date. */
    private String birthDate;
    /** The e-ID card's number as shown. */
    private String eszigName;
    /** The e-ID card's scanned code. */
    private String eszigCode;
    /** The pass certificate's number. */
    private String passId;
    /** The pass certificate's photo, JPEG in Base64. */
    private String photo;
    private String ticketType;
    /** The extra data (card numbers and the like) with their values. */
    private List<BerletPassengerItem> cards;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getEszigName() {
        return eszigName;
    }

    public void setEszigName(String eszigName) {
        this.eszigName = eszigName;
    }

    public void setEszigCode(String eszigCode) {
        this.eszigCode = eszigCode;
    }

    public String getPassId() {
        return passId;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public List<BerletPassengerItem> getCards() {
        return cards;
    }

    public void setCards(List<BerletPassengerItem> cards) {
        this.cards = cards;
    }
}
