package hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.contract;

/**
 * The screen's options menu items, hidden and shown again as a whole.
 */
public interface OptionsMenuListener {
    void hideActionItems();

    void showActionItems();
}
