/*
 * Response that Gson fills with a card list and a message list. Through ListProvider it exposes
 * the messages, not the cards, as its items.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.util.List;

public class CardsResponse implements ListProvider {
    @SerializedName("KartyaAdatok")
    private List<CardData> cards;

    /**
     * Public, unlike cards, so it can be read directly as well as through getItems.
     */
    @SerializedName("Uzenetek")
    public List<TextNotice> messages;

    public List<CardData> getCards() {
        return cards;
    }

    public void setCards(List<CardData> cards) {
        this.cards = cards;
    }

    @Override
    public List<TextNotice> getItems() {
        return messages;
    }

    public void setMessages(List<TextNotice> messages) {
        this.messages = messages;
    }
}
