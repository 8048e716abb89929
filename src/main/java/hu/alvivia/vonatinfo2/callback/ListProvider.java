package hu.alvivia.vonatinfo2.callback;

import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.util.List;

/**
 * A válasz üzenetelemeit (H, M, R) szolgáltató interfész
 */
public interface ListProvider {
    /**
     * handleResponse casts every parsed response to this, so response classes must implement it.
     */
    List<TextNotice> getItems();
}
