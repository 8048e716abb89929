/*
 * Supplies discount rows, inflating a fresh row on every getView call and choosing its layout from
 * the constructor's mode flags. With a passenger id other than -1, the passenger's TicketVO is
 * fetched once. Each row's checkbox then shows whether that ticket holds a discount with the same
 * id, and ticking adds or removes it and saves the passenger through PassengerStore. The row
 * holder shows a name and description dialog on long press. With favourites enabled, it also
 * toggles and saves the favourite flag, then asks SearchDiscountActivity to refresh its lists.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.DiscountDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDiscountActivity;
import hu.alvivia.vonatinfo2.gui.activity.SearchDiscountActivity;
import hu.alvivia.vonatinfo2.gui.view.TristateCheckBox;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public final class DiscountListAdapter extends StripedArrayAdapter<Discount> {

  private LayoutInflater inflater;
  private int passengerId;
  private boolean favoritesMode;
  private boolean passengerMode;
  private boolean favoriteEnabled;
  private Context context;
  /**
   * Stays null for passenger id -1, and rows then neither set nor save checkbox state.
   */
  private TicketVO selectedDiscounts;

  public DiscountListAdapter(Context context, int rowResourceId, List<Discount> discounts, int passengerId,
      boolean passengerMode, boolean favoriteEnabled) {
    super(context, rowResourceId, discounts);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.passengerId = passengerId;
    this.favoritesMode = false;
    this.passengerMode = passengerMode;
    this.favoriteEnabled = favoriteEnabled;
    this.context = context;

    if (passengerId != -1)
      selectedDiscounts = PassengerAndDiscountActivity.findPassenger(passengerId);
  }

  final class DiscountViewHolder implements View.OnClickListener, View.OnLongClickListener,
      TristateCheckBox.OnClickHandler {

    TextView nameView;
    TristateCheckBox favoriteBox;
    public int position;
    public CheckBox checkBox;
    String itemCode;

    /**
     * Never reached from the row, because getView later installs its own click listener in place
     * of the holder.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {
      // A missing item shows an empty title and text; the context must be an Activity for the
      // cast.
      Discount item = getItem(position);
      DialogHelper.showIconDialog(R.drawable.ic_action_about_dark, (item != null) ? item.getName() : "",
          (item != null) ? item.getDescription() : "", (Activity) context);
      return true;
    }

    @Override
    public void handle() {

      // The flag is flipped before DiscountDao.setDiscountsFavorite, which takes a list, so the
      // stored value is the new one; the casts below need the context to be a
      // SearchDiscountActivity.
      Discount item = getItem(position);
      List<Discount> discounts = new ArrayList<Discount>();
      discounts.add(item);
      if (item != null) {
        if (item.isFavorite())
          item.setFavorite(false);
        else
          item.setFavorite(true);
      }

      DiscountDao.setDiscountsFavorite(discounts);
      notifyDataSetChanged();
      ((SearchDiscountActivity) context).refreshFavoriteList();
      ((SearchDiscountActivity) context).refreshDiscountList();
    }

  }

  @Override
  public View getView(final int pos, View view, ViewGroup parent) {
    // The recycled view is ignored. favoritesMode wins, passengerMode or favoriteEnabled share the
    // passenger layout, and anything else uses the plain discount layout.
    View rowView = null;
    if (favoritesMode) {
      rowView = inflater.inflate(R.layout.search_discount_favorite_list_row, parent, false);
    } else if (passengerMode || favoriteEnabled) {
      rowView = inflater.inflate(R.layout.passenger_discounts_list_row, parent, false);
    } else {
      rowView = inflater.inflate(R.layout.discount_for_passenger, parent, false);
    }
    final DiscountViewHolder holder = new DiscountViewHolder();
    holder.nameView = (TextView) rowView.findViewById(R.id.child_name);
    holder.checkBox = (CheckBox) rowView.findViewById(R.id.kedvezmeny_checkbox);
    holder.favoriteBox = (TristateCheckBox) rowView.findViewById(R.id.favourite_checkbox);

    if (favoriteEnabled)
      holder.favoriteBox.setOnClickHandler(holder);
    rowView.setOnClickListener(holder);
    rowView.setOnLongClickListener(holder);
    rowView.setTag(holder);
    final Discount discount = getItem(pos);
    holder.position = pos;
    if (discount != null) {
      holder.itemCode = discount.getDiscountId();
      holder.nameView.setText(discount.getName());
      if (favoriteEnabled && discount.isFavorite())
        holder.favoriteBox.setStatus(TristateCheckBox.FAVORITE_STATUS);
      else if (favoriteEnabled)
        holder.favoriteBox.setStatus(TristateCheckBox.NOT_FAVORITE_STATUS);
    }
    if (!passengerMode) {
      holder.checkBox.setVisibility(View.GONE);
    }

    // Linear search by id: a ticket holding discounts "A" and "B" ticks the row for "B", and a
    // null discount list leaves the row unticked.
    if (selectedDiscounts != null) {
      List<Discount> discounts = selectedDiscounts.getDiscounts();
      boolean found = false;
      if (discounts != null) {
        for (Discount discount2 : discounts) {
          if (discount2.getDiscountId().equals(discount.getDiscountId())) {
            found = true;
            break;
          }
        }
      }
      if (found)
        holder.checkBox.setChecked(true);
      else
        holder.checkBox.setChecked(false);
    }

    // The box has already toggled when this runs, so checked adds the discount and unchecked
    // removes it; the whole passenger is then saved and the list redrawn.
    holder.checkBox.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (selectedDiscounts != null) {
          if (holder.checkBox.isChecked())
            selectedDiscounts.addDiscount(discount);
          else
            selectedDiscounts.removeDiscount(discount);
          PassengerStore.updatePassenger(selectedDiscounts, true);
          notifyDataSetChanged();
        }
      }
    });

    // Replaces the holder as the row's click listener: in passenger mode taps do nothing,
    // otherwise they open SearchDiscountActivity for this passenger id.
    rowView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (!passengerMode) {
          Intent i = new Intent(context, SearchDiscountActivity.class);
          i.putExtra(SearchDiscountActivity.EXTRA_PASSENGER_ID, passengerId);
          context.startActivity(i);
        }

      }
    });

    return rowView;
  }

}
