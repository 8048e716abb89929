/*
 * Shows billing addresses as striped rows with a name and an edit icon, and styles and guards
 * addresses whose status is JovahagyasraVar. The edit icon opens BillingDataActivity for the
 * address. Tapping the name, but only while PaymentPoller.isBusy() returns true, stores the
 * address as the current one, moves on to the card or trip summary screen and closes the list
 * activity. Both actions make the tapped address the only selected one in the list. The list sits
 * in a static field, so the static lookup helpers read the list of the most recently constructed
 * adapter.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;
import hu.alvivia.vonatinfo2.gui.activity.BillingDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.BillingListActivity;
import hu.alvivia.vonatinfo2.gui.activity.TripSummaryActivity;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PaymentPoller;

import java.util.List;

/**
 * A számlázási címek listájának adaptere.
 */
public final class BillingListAdapter extends ArrayAdapter<BillingAddress> {

  private final BillingListActivity activity;
  private Context context;
  /**
   * Static and overwritten by every constructor call; hasMultipleItems and findItemById read it,
   * so they answer for the last adapter created and return their empty defaults before any exists.
   */
  private static List<BillingAddress> billingItems;
  /**
   * Reassigned on every getView call, so it only points at the row being bound at that moment; the
   * click handlers below capture item, not this field.
   */
  BillingViewHolder viewHolder;

  /**
   * Példányosítja az adaptert.
   * @param context az alkalmazáskörnyezet
   * @param resource a lista elemek layoutja
   * @param billingItems a lista elemei
   * @param activity a listát megjelenítő activity
   */
  public BillingListAdapter(Context context, int resource, List<BillingAddress> billingItems, BillingListActivity activity) {
    super(context, resource, billingItems);
    BillingListAdapter.billingItems = billingItems;
    this.activity = activity;
    this.context = context;
  }

  /**
   * Kitölti a {@link #viewHolder} objektumot, majd a {@link #viewHolder}-en keresztül a lista sorát.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;

    if (convertView == null) {
      view = LayoutInflater.from(context).inflate(R.layout.billing_list_row, parent, false);
      viewHolder = new BillingViewHolder();
      viewHolder.editIcon = (ImageView) view.findViewById(R.id.edit_icon);
      viewHolder.nameText = (TextView) view.findViewById(R.id.item_name);
      view.setTag(viewHolder);
    }
    else {
      view = convertView;
      viewHolder = (BillingViewHolder) view.getTag();
    }

    // The background is set on every bind because a recycled row may come from a position of the
    // other parity; odd positions get the darker stripe.
    if ((position % 2) == 1) {
      view.setBackgroundColor(Color.parseColor("#d2e4ef"));
    } else {
      // minden páros sor legyen ez a háttér
      view.setBackgroundColor(Color.parseColor("#e6edf2"));
    }

    final BillingAddress item = getItem(position);
    if (item != null) {
      // Addresses waiting for approval are drawn italic and grey; the else branch resets typeface
      // and colour, which a recycled row may still carry.
      if (item.getStatus().equals("JovahagyasraVar")) {
        viewHolder.nameText.setTypeface(null, Typeface.ITALIC);
        viewHolder.nameText.setText(String.format("%s", item.getInvoiceName()));
        viewHolder.nameText.setTextColor(Color.parseColor("#a6a9aa"));
      }
      else {
        viewHolder.nameText.setTypeface(null, Typeface.NORMAL);
        viewHolder.nameText.setText(String.format("%s", item.getInvoiceName()));
        viewHolder.nameText.setTextColor(Color.parseColor("#6a6e70"));
      }
    }

    // A new listener is set on every bind, replacing the one left from the row's previous item.
    viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Editing an address that still waits for approval is refused with an info message.
        if ((item != null) && item.getStatus().equals("JovahagyasraVar")) {
          DialogHelper.showInfoMessageRes(R.string.billing_address_wait_for_review, activity);
        }
        else {
          if (item != null) {
            // a számlázási adat szerkesztő oldalának megnyitása
            OverReservationManager.setPlaceable(false);
            Intent editIntent = new Intent(activity, BillingDataActivity.class);
            editIntent.putExtra(BillingDataActivity.BILLING_ID_EXTRA, item.getInvoiceId());
            // NO_HISTORY keeps the edit screen out of the back stack once the user leaves it.
            editIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(editIntent);
            // Items are compared by identity, so only the tapped object is marked selected, even
            // if another entry has equal fields.
            for (BillingAddress itm : billingItems) {
              if (itm == item) {
                itm.setSelected(true);
              } else {
                itm.setSelected(false);
              }
            }
            notifyDataSetChanged();
          }
        }
      }
    });

    /**
     * Ha a panelre kattintunk, mentsük ezt a számlázási adatot, mert most ezzel fogunk számlázni, és utána erre irányítunk.
     */
    viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A name tap does nothing unless PaymentPoller.isBusy() returns true.
        if (PaymentPoller.isBusy()) {
          if ((item != null) && item.getStatus().equals("JovahagyasraVar")) {
            DialogHelper.showInfoMessageRes(R.string.billing_address_wait_for_review_not_useable, activity);
          }
          else {
            for (BillingAddress itm : billingItems) {
              if (itm == item) {
                itm.setSelected(true);
              } else {
                itm.setSelected(false);
              }
            }
            notifyDataSetChanged();

            // The address is remembered as the last used one only when UserDao reports an active
            // user.
            if (UserDao.getActiveUser() != null) {
              if (item != null) {
                VonatInfo.saveLastBillAddress(String.valueOf(item.getInvoiceId()));
              }
            }
            /**
             * Hogy ne dobja fel megint a tooltipot, állítsuk passzívra.
             */
            HelpForPassengerDao.setHintPassive("helpSelectBillingAddress");
            OverReservationManager.setPlaceable(false);
            // VonatInfo.usesDvnmfr() picks the next screen: BankcardActivity when true,
            // TripSummaryActivity otherwise.
            Intent activityIntent =
                    new Intent(activity, VonatInfo.usesDvnmfr() ? BankcardActivity.class : TripSummaryActivity.class);
            if (item != null) {
              // Navigator receives the chosen invoice id before the next screen starts.
              Navigator.setCurrentBillId(item.getInvoiceId());
            }
            activity.startActivity(activityIntent);
            // The list activity is finished, so going back from the next screen skips the address
            // list.
            activity.finish();

          }


        }
      }
    });

    return view;
  }

  /**
   * Igaz, ha egynél több számlázási cím van a listában.
   */
  public static Boolean hasMultipleItems() {
    // Returns false when no adapter has set the list yet and for lists of zero or one entries.
    Boolean hasMultipleItems = false;
    if (billingItems!=null) {
      hasMultipleItems = billingItems.size() > 1;
    }
    return hasMultipleItems;
  }

  /**
   * Visszaadja a megadott azonosítójú számlázási címet, vagy null-t.
   */
  public static BillingAddress findItemById(int billingId) {
    // Linear search returning the first address with a matching invoice id; returns null when the
    // list is unset or nothing matches.
    if (billingItems!=null)
    for (BillingAddress itm : billingItems) {
      if(itm.getInvoiceId() == billingId) {
        return itm;
      }
    }
    return null;
  }


  /**
   * Tartalmazza egy egy listaelem részelementeit
   */
  static final class BillingViewHolder {

    ImageView editIcon;
    TextView nameText;
  }


}
