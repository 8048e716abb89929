/*
 * Shows the passengers chosen for a purchase as a grid of rows with a head count, and offers
 * static helpers that pick passenger lists and types by the current menu item. loadPassengers
 * reads the store, falls back to defaults when it is empty, and hands the list to showPassengers,
 * which rebuilds the grid, sums the quantities and refreshes the info text. The header and each
 * row first notify the optional listener, then mark the helpUtvonaltervezes hint passive and start
 * PassengersActivity for result. vanUtas and totalQuantity hold the state of the latest show, and
 * the getters read it.
 */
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
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.PassengerTypeVO;
import hu.alvivia.vonatinfo2.model.TicketType;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.util.MenupontHelper;
import hu.alvivia.vonatinfo2.gui.activity.PassengersActivity;
import hu.alvivia.vonatinfo2.gui.component.TicketSelectorView;
import hu.alvivia.vonatinfo2.gui.detail.PassengerRowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Compound view that inflates R.layout.passenger_picker and shows one PassengerRowView per
 * passenger with a positive quantity, plus the head count. Tapping the header or any button opens
 * PassengersActivity for result with request code 501.
 */
public class PassengerPicker extends LinearLayout {

    
    /**
     * Last list loaded by loadPassengers, from the store or the defaults; showPassengers draws
     * whatever list it is given, which need not be this field.
     */
    public List<TicketVO> passengers;
    protected Intent intent;

    protected LinearLayout utasokShowHide;
    protected GridLayout passengerGrid;
    protected LinearLayout utasokExpander;
    protected TextView infoText;
    protected TextView headerText;

    /**
     * showPassengers sets this to true once any passenger has a positive quantity, and only
     * loadPassengers sets it back to false.
     */
    protected  boolean vanUtas = false;
    /**
     * Sum of the positive quantities from the latest showPassengers call; zero leaves the info
     * text empty.
     */
    protected  Integer totalQuantity = 0;

    protected Context context;

    /**
     * Optional; when it is null the notification is skipped, but the activity still opens.
     */
    protected PassengerClickListener listener;
    private LinearLayout iconsRow;


    public interface PassengerClickListener {
        void onPassengerClick();
    }

    public void setOnPassengerClickListener(PassengerClickListener listener){
        this.listener = listener;

    }

    /**
     * The view must be created with an Activity context, because both click handlers cast context
     * to Activity to call startActivityForResult.
     */
    public PassengerPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.passenger_picker, this);

        // The hint is hidden when its help entry is no longer active, and it is also hidden on the
        // bérlet menu item whatever the help state.
        if (!HelpForPassengerDao.isHelpActive("helpUtvonaltervezes"))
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
                // The listener runs before the hint is marked passive and before the activity
                // starts.
                if(listener != null) {
                    listener.onPassengerClick();
                }

                HelpForPassengerDao.setHintPassive("helpUtvonaltervezes");
                intent = new Intent(context, PassengersActivity.class);
                ((Activity) context).startActivityForResult(intent, 501);
            }
        });



        iconsRow = findViewById(R.id.icons_row);

        // showIcons defaults to true when the attribute is absent; the TypedArray must be recycled
        // once it has been read.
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
     * no passengers, the defaults are shown instead.
     */
    public final void loadPassengers() {
        vanUtas = false;

        passengers = PassengerStore.fetchAllPassengers2(true);

        // When CollectionUtils reports the stored list empty, DefaultPassengerTypes supplies the
        // list instead.
        if(CollectionUtils.isEmpty(passengers)) {
            passengers = DefaultPassengerTypes.create(context, true);
        }

        showPassengers(passengers);
    }

    public final void showPassengers(List<TicketVO> passengers) {
        PassengerRowView gomb = null;
        // Reset on each call so the head count covers only this list; vanUtas is not reset here.
        totalQuantity = 0;

        // The grid is rebuilt from scratch on each call, so repeated calls do not duplicate rows.
        passengerGrid.removeAllViews();

        for (TicketVO passenger : passengers) {
            // Passengers with a zero or negative quantity get no row and add nothing to the count.
            if (passenger.getQuantity() > 0) {
                vanUtas = true;
                int val = passenger.getQuantity();
                totalQuantity += val;
                // The row title is the quantity followed by the name; for example, quantity 2
                // gives "2 " and then the name.
                String s = val + " " + passenger.getName();
                String desc = "";
                List<Discount> discounts = passenger.getDiscounts();
                if (discounts != null) {
                    for (int i = 0; i < discounts.size(); i++) {
                        Discount pr = discounts.get(i);
                        // Each name is put in front with a newline after it, so the order is
                        // reversed: discounts A then B build "B\nA\n".
                        desc = pr.getName() + "\n" + desc;
                    }

                    // Drops the last character, the trailing newline, so "B\nA\n" becomes "B\nA";
                    // text of two characters or fewer is left unchanged.
                    if (desc.length() > 2) {
                        desc = desc.substring(0, desc.length() - 1);
                    }
                }

                gomb = new PassengerRowView(context, s, desc);
                // Behaves like the header click, but uses a local Intent instead of the field.
                gomb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if(listener != null) {
                            listener.onPassengerClick();
                        }
                        HelpForPassengerDao.setHintPassive("helpUtvonaltervezes");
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
        if (null != gomb) {
            // Only the last row created loses its passengerLine view, and earlier rows keep
            // theirs; when no row was made, gomb is null and nothing is removed.
            gomb.rootLayout.removeView(gomb.passengerLine);
        }
    }

    private void updateInfoText() {
        // For example, quantities 2 and 1 give "3 " followed by the capita string.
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
     * Unboxes totalQuantity, the same number the info text shows.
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
     * The store keeps its passengers for all menu items together, so every branch reads all of
     * them; false is passed on every branch.
     */
    public static List<TicketVO> getPassengersByMenupont() {
        if(MenupontHelper.isErvenyessegMenupont()) {
            return PassengerStore.fetchAllPassengers2(false);
        }
        if(MenupontHelper.isJegyfajtaMenupont()) {
            return PassengerStore.fetchAllPassengers2(false);
        }
        if(MenupontHelper.isHungaryPassMenupont()) {
            return PassengerStore.fetchAllPassengers2(false);
        }
        if(MenupontHelper.isBerletMenupont()) {
            return PassengerStore.fetchAllPassengers2(false);
        }

        return PassengerStore.fetchAllPassengers2(false);
    }

    /**
     * Uses the same branch selection, but the checks run in a different order, with HungaryPass
     * tested before Jegyfajta. The bérlet branch passes false, the others true.
     */
    public static List<TicketVO> getCheckedPassengersByMenupont() {
        if(MenupontHelper.isErvenyessegMenupont()) {
            return PassengerStore.fetchAllPassengers2(true);
        }
        if(MenupontHelper.isHungaryPassMenupont()) {
            return PassengerStore.fetchAllPassengers2(true);
        }
        if(MenupontHelper.isJegyfajtaMenupont()) {
            return PassengerStore.fetchAllPassengers2(true);
        }
        if(MenupontHelper.isBerletMenupont()) {
            return PassengerStore.fetchAllPassengers2(false);
        }

        return PassengerStore.fetchAllPassengers2(true);
    }

    public static List<PassengerTypeVO> getPassengerTypesByMenupont() {
        if(MenupontHelper.isErvenyessegMenupont()) {
            return PassengerTypeDao.loadPassengerTypes();
        }
        if(MenupontHelper.isHungaryPassMenupont()) {
            return PassengerTypeDao.loadPassengerTypes();
        }

        // Keeps only the types that list the current menu item code among their codes, compared
        // case-insensitively, and whose own code is among the selected ticket type's passenger
        // type codes.
        if(MenupontHelper.isJegyfajtaMenupont()) {
            // Both the current menu code and the selected ticket type are used without a null
            // check, so this branch needs both to be set.
            String responsible_code = MenupontHelper.getCurrentMenupont();
            TicketType jegyfajta = TicketSelectorView.getKivalasztottJegyfajta();

            List<PassengerTypeVO> all_tolls = PassengerTypeDao.loadPassengerTypes();
            List<PassengerTypeVO> ret_tolls = new ArrayList<>();

            for (PassengerTypeVO toll : all_tolls) {
                // Types with a null or empty codes list are skipped.
                if(toll.getCodes() == null || toll.getCodes().size() <= 0 )
                    continue;

                for (String elem : toll.getCodes()) {
                    if(elem.toUpperCase().equals(responsible_code.toUpperCase())) {
                        // A type is added once for each matching code, so a code repeated in its
                        // list, even in a different case, adds it more than once.
                        if(jegyfajta.getPassengerTypeCodes().contains(toll.getCode()))
                        {
                            ret_tolls.add(toll);
                        }
                    }
                }
            }

            return ret_tolls;
        }
        if(MenupontHelper.isBerletMenupont()) {
            return PassengerTypeDao.loadPassengerTypes();
        }

        // Every branch except Jegyfajta returns the full list from PassengerTypeDao.
        return PassengerTypeDao.loadPassengerTypes();
    }

    /**
     * Mirrors the branch order of getPassengerTypesByMenupont. Every branch takes the store's
     * default passenger type.
     */
    public static PassengerTypeVO getDefaultPassengerTypeByMenupont() {
        if(MenupontHelper.isErvenyessegMenupont()) {
            return PassengerTypeDao.getDefaultPassengerType();
        }
        if(MenupontHelper.isHungaryPassMenupont()) {
            return PassengerTypeDao.getDefaultPassengerType();
        }
        if(MenupontHelper.isJegyfajtaMenupont()) {
            return PassengerTypeDao.getDefaultPassengerType();
        }
        if(MenupontHelper.isBerletMenupont()) {
            return PassengerTypeDao.getDefaultPassengerType();
        }

        return PassengerTypeDao.getDefaultPassengerType();
    }
}
