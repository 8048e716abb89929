package hu.alvivia.vonatinfo2.gui.view.vasarlasTab.passenger_picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.db.dao.HelpManager;
import hu.alvivia.vonatinfo2.db.dao.PassengerStore;
import hu.alvivia.vonatinfo2.db.dao.PassengerTypeLoader;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.Passenger;
import hu.alvivia.vonatinfo2.model.PassengerType;
import hu.alvivia.vonatinfo2.model.TicketType;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DefaultPassengerProvider;
import hu.alvivia.vonatinfo2.util.MenupontHelper;
import hu.alvivia.vonatinfo2.gui.activity.HungaryPassActivity;
import hu.alvivia.vonatinfo2.gui.activity.PassengersActivity;
import hu.alvivia.vonatinfo2.gui.component.BerletSelectorView;
import hu.alvivia.vonatinfo2.gui.component.PassengerButton;
import hu.alvivia.vonatinfo2.gui.component.TicketSelectorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Compound view that inflates R.layout.passenger_picker and shows one PassengerButton per
 * passenger with a positive quantity, plus the head count. Tapping the header or any button opens
 * PassengersActivity for result with request code 501.
 */
public class PassengerPicker extends LinearLayout {

    
    public List<Passenger> passengers;
    protected Intent intent;

    protected LinearLayout utasokShowHide;
    protected GridLayout passengerGrid;
    protected LinearLayout utasokExpander;
    protected TextView infoText;
    protected TextView headerText;

    protected  boolean vanUtas = false;
    protected  Integer totalQuantity = 0;

    protected Context context;

    protected PassengerClickListener listener;
    private LinearLayout iconsRow;


    public interface PassengerClickListener {
        void onPassengerClick();
    }

    public void setOnPassengerClickListener(PassengerClickListener listener){
        this.listener = listener;

    }

    /**
     * The context must be an Activity, because the click handlers cast it to start
     * PassengersActivity for a result. The showIcons attribute defaults to true when the layout
     * omits it.
     */
    public PassengerPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.passenger_picker, this);

        // The hint stays hidden once the help key is dismissed, and is always hidden on the bérlet
        // menu item.
        if (!HelpManager.isHelpVisible("helpUtvonaltervezes"))
            findViewById(R.id.passenger_hint).setVisibility(GONE);

        if (MenupontHelper.isBerletMenupont()) {
            findViewById(R.id.passenger_hint).setVisibility(GONE);
        }



        utasokShowHide = (LinearLayout)findViewById(R.id.utasok_showhide);
        passengerGrid = (GridLayout)findViewById(R.id.utasok_grid_view);
        utasokExpander = (LinearLayout)findViewById(R.id.utasok_expander);
        infoText = (TextView) findViewById(R.id.text_info_utasok);
        headerText = (TextView)findViewById(R.id.utasok_fejlec);

        utasokExpander.setClickable(true);
        utasokExpander.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPassengerClick();
                }

                // Dismissing the help here keeps the hint hidden the next time a picker is built.
                HelpManager.hideHelp("helpUtvonaltervezes");
                intent = new Intent(context, PassengersActivity.class);
                ((Activity) context).startActivityForResult(intent, 501);
            }
        });



        iconsRow = findViewById(R.id.icons_row);

        // The TypedArray must be recycled after reading, so only the boolean is kept.
        TypedArray attrs = this.context.obtainStyledAttributes(attributeSet, R.styleable.PassengerPicker);
        boolean showIcons = attrs.getBoolean(R.styleable.PassengerPicker_showIcons, true);
        attrs.recycle();


        if(showIcons)
            iconsRow.setVisibility(VISIBLE);
        else
            iconsRow.setVisibility(GONE);



        invalidate();
    }

    /**
     * Clears vanUtas first, because showPassengers only ever sets it to true. If the store holds
     * no passengers for the current menu item, the defaults are shown instead.
     */
    public final void loadPassengers() {
        vanUtas = false;

        passengers = PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), true);

        if(CollectionUtils.isEmpty(passengers)) {
            passengers = DefaultPassengerProvider.getPassengers(context, true);
        }

        showPassengers(passengers);
    }

    /**
     * Rebuilds the grid from scratch. Passengers with a quantity of zero or less get no button and
     * do not count towards totalQuantity. The list must not be null.
     */
    public final void showPassengers(List<Passenger> passengers) {
        PassengerButton gomb = null;
        totalQuantity = 0;

        passengerGrid.removeAllViews();

        for (Passenger passenger : passengers) {
            if (passenger.getQuantity() > 0) {
                vanUtas = true;
                int val = passenger.getQuantity();
                totalQuantity += val;
                String s = val + " " + passenger.getName();
                String desc = "";
                List<Discount> discounts = passenger.getDiscounts();
                if (discounts != null) {
                    for (int i = 0; i < discounts.size(); i++) {
                        Discount pr = discounts.get(i);
                        // Prepending reverses the order and leaves a trailing newline. For
                        // example, discounts A then B give "B\nA\n".
                        desc = pr.getName() + "\n" + desc;
                    }

                    // Drops that trailing newline, so "B\nA\n" becomes "B\nA".
                    if (desc.length() > 2) {
                        desc = desc.substring(0, desc.length() - 1);
                    }
                }

                gomb = new PassengerButton(context, s, desc);
                gomb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if(listener != null) {
                            listener.onPassengerClick();
                        }
                        HelpManager.hideHelp("helpUtvonaltervezes");
                        Intent intent = new Intent(context, PassengersActivity.class);
                        ((Activity) context).startActivityForResult(intent, 501);
                    }
                });
                passengerGrid.addView(gomb);
                passengerGrid.invalidate();
                passengerGrid.requestLayout();
            }
        }
        updateInfoText();
        // gomb is the last button added, or null when nobody has a positive quantity. Removing its
        // separator keeps the grid from ending in a divider.
        if (null != gomb) {
            gomb.container.removeView(gomb.separator);
        }
    }

    /**
     * Zero shows an empty label. Otherwise the label is the count plus the capita string, e.g. 3
     * gives "3 " followed by that string.
     */
    private void updateInfoText() {
        if (totalQuantity == 0) {
            infoText.setText("");
        } else {
            String s = totalQuantity + " " + context.getString(hu.alvivia.vonatinfo2.R.string.capita);

            infoText.setText(s);
        }
    }

    public LinearLayout getUtasokShowHide() {
        return utasokShowHide;
    }
    public LinearLayout getUtasokExpander(){
        return utasokExpander;
    }
    /**
     * Returns the sum of positive quantities from the last showPassengers call.
     */
    public int getShowQuantitiyAllTicket() {
        return totalQuantity;
    }
    public boolean getVanUtas(){ return vanUtas;}


    public void setFelirat(String arg){
        headerText.setText(arg);
    }

    /**
     * Picks the store query by the current menu item's kind, and the first matching check wins.
     * The trailing false is passed on every branch.
     */
    public static List<Passenger> getPassengersByMenupont() {
        if(MenupontHelper.isErvenyessegMenupont()) {
            return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), TicketSelectorView.getKivalasztottErvenyesseg(), false);
        }
        if(MenupontHelper.isJegyfajtaMenupont()) {
            return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), TicketSelectorView.getKivalasztottJegyfajta(), false);
        }
        if(MenupontHelper.isHungaryPassMenupont()) {
            return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), HungaryPassActivity.getSelectedPassType(), false);
        }
        if(MenupontHelper.isBerletMenupont()) {
            return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), BerletSelectorView.getKivalasztottBerlettipus(), false);
        }

        return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), false);
    }

    /**
     * Uses the same branch selection, but the checks run in a different order, with HungaryPass
     * tested before Jegyfajta.
     */
    public static List<Passenger> getCheckedPassengersByMenupont() {
        if(MenupontHelper.isErvenyessegMenupont()) {
            return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), TicketSelectorView.getKivalasztottErvenyesseg(), true);
        }
        if(MenupontHelper.isHungaryPassMenupont()) {
            return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), HungaryPassActivity.getSelectedPassType(), true);
        }
        if(MenupontHelper.isJegyfajtaMenupont()) {
            return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), TicketSelectorView.getKivalasztottJegyfajta(), true);
        }
        if(MenupontHelper.isBerletMenupont()) {
            return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), BerletSelectorView.getKivalasztottBerlettipus(), false);
        }

        return PassengerStore.getPassengers(MenupontHelper.getCurrentMenupont(), true);
    }

    public static List<PassengerType> getPassengerTypesByMenupont() {
        if(MenupontHelper.isErvenyessegMenupont()) {
            return PassengerTypeLoader.getPassengerTypes(MenupontHelper.getCurrentMenupont(), TicketSelectorView.getKivalasztottErvenyesseg());
        }
        if(MenupontHelper.isHungaryPassMenupont()) {
            return PassengerTypeLoader.getPassengerTypes(MenupontHelper.getCurrentMenupont(), HungaryPassActivity.getSelectedPassType());
        }

        // Filters inline rather than through the loader. A type is kept when one of its codes
        // equals the menu code ignoring case, and the selected ticket type allows its type code. A
        // type is added once per matching code, so repeated codes add it repeatedly.
        if(MenupontHelper.isJegyfajtaMenupont()) {
            String responsible_code = MenupontHelper.getCurrentMenupont();
            TicketType jegyfajta = TicketSelectorView.getKivalasztottJegyfajta();

            List<PassengerType> all_tolls = PassengerTypeLoader.getAllPassengerTypes();
            List<PassengerType> ret_tolls = new ArrayList<>();

            for (PassengerType toll : all_tolls) {
                // Types with no codes can never match, so they are skipped.
                if(toll.getCodes() == null || toll.getCodes().size() <= 0 )
                    continue;

                for (String elem : toll.getCodes()) {
                    if(elem.toUpperCase().equals(responsible_code.toUpperCase())) {
                        if(jegyfajta.getPassengerTypeCodes().contains(toll.getTypeCode()))
                        {
                            ret_tolls.add(toll);
                        }
                    }
                }
            }

            return ret_tolls;
        }
        if(MenupontHelper.isBerletMenupont()) {
            return PassengerTypeLoader.getPassengerTypes(MenupontHelper.getCurrentMenupont(), BerletSelectorView.getKivalasztottBerlettipus());
        }

        return PassengerTypeLoader.getPassengerTypes(MenupontHelper.getCurrentMenupont());
    }

    /**
     * Mirrors the branch order of getPassengerTypesByMenupont, except that Jegyfajta uses its own
     * loader method.
     */
    public static PassengerType getDefaultPassengerTypeByMenupont() {
        if(MenupontHelper.isErvenyessegMenupont()) {
            return PassengerTypeLoader.getDefaultPassengerType(MenupontHelper.getCurrentMenupont(), TicketSelectorView.getKivalasztottErvenyesseg());
        }
        if(MenupontHelper.isHungaryPassMenupont()) {
            return PassengerTypeLoader.getDefaultPassengerType(MenupontHelper.getCurrentMenupont(), HungaryPassActivity.getSelectedPassType());
        }
        if(MenupontHelper.isJegyfajtaMenupont()) {
            return PassengerTypeLoader.getDefaultPassengerTypeForJegyfajta(MenupontHelper.getCurrentMenupont(), TicketSelectorView.getKivalasztottJegyfajta());
        }
        if(MenupontHelper.isBerletMenupont()) {
            return PassengerTypeLoader.getDefaultPassengerType(MenupontHelper.getCurrentMenupont(), BerletSelectorView.getKivalasztottBerlettipus());
        }

        return PassengerTypeLoader.getDefaultPassengerType(MenupontHelper.getCurrentMenupont());
    }
}
