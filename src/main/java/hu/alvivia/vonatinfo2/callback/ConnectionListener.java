package hu.alvivia.vonatinfo2.callback;

/**
 * Internet változást jelző callback
 */
public interface ConnectionListener {
}
