/*
 * Shows one row per ListItem with a title and a formatted total, and each row holds a nested
 * RecyclerView of TicketItem3 entries that slides open and shut when its header is tapped. At most
 * one row is kept expanded. currentItem and currentHolder remember that row, expanding another row
 * first collapses it, and collapse clears them through setCurrent. The expanded flag lives on the
 * ListItem itself, so it outlasts the rebuilding of rows. The context must be an Activity and the
 * parent a GridView, because both are cast when a row is clicked.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.model.ListItem;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public final class TripPassengersAdapter extends StripedArrayAdapter<ListItem>
{
  LayoutInflater inflater;
  Context context;
  ListItem currentItem;
  PassengerHolder currentHolder;

  /**
   * Played on the detail area when a row opens; slideUpAnimation is played when it closes.
   */
  Animation slideDownAnimation;
  private Animation slideUpAnimation;

  public TripPassengersAdapter(Context context, List<ListItem> trainPassengers)
  {
    super(context, R.layout.activity_trip_summary_passengers, trainPassengers);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
    slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
    slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent)
  {
    final PassengerHolder holder;
    final ListItem item = getItem(position);

    // A new row is inflated on every call and convertView is never used, so each holder belongs to
    // exactly one inflated view.
    View utas_cella = inflater.inflate(R.layout.activity_trip_summary_passengers, parent, false);
    holder = new PassengerHolder();
    holder.recyclerView = (RecyclerView) utas_cella.findViewById(R.id.lvUtasokReszletek);
    holder.passengersLayout = (LinearLayout) utas_cella.findViewById(R.id.passengers_layout);
    holder.expandParent = (LinearLayout) utas_cella.findViewById(R.id.expandRecyclerViewParent);
    holder.totalAmount = (TextView) utas_cella.findViewById(R.id.tvPassengerOsszeg);
    holder.passengerName = (TextView) utas_cella.findViewById(R.id.passenger_name);
    holder.recyclerView.setClickable(false);
    // Holder-owned list that backs the inner TripSummaryAdapter; it is refilled below rather than
    // replaced, so the adapter keeps reading the same instance.
    holder.passengers = new ArrayList<>();
    holder.passengerAdapter = new TripSummaryAdapter(context, holder.passengers);
    holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
    holder.recyclerView.setAdapter(holder.passengerAdapter);
    utas_cella.setTag(holder);

    if (item != null)
    {
      holder.passengers.clear();
      holder.passengers.addAll(item.getItems());
      // The inner adapter is refreshed after the list it was built on has been refilled.
      holder.passengerAdapter.notifyDataSetChanged();
      // The progress value is cast to int before formatting, so any fractional part is dropped
      // from the displayed total.
      holder.totalAmount.setText(PriceFormatter.formatPrice((int) item.getProgress()));
      holder.passengerName.setText(item.getTitle());
      holder.passengersLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Tapping a collapsed row expands it and scrolls the grid to its position; tapping the
          // expanded row collapses it.
          if (!item.isExpanded())
          {
            if (!item.isExpanded())
            {
              ((Activity) context).runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  // Collapses the previously expanded row before marking this one, which keeps at
                  // most one row open.
                  if (currentItem != null && currentHolder != null)
                    currentHolder.collapse(currentItem);
                  item.setExpanded(true);
                  setCurrent(item, holder);
                  holder.expandParent.setVisibility(View.VISIBLE);
                  holder.expandParent.startAnimation(slideDownAnimation);
                }
              });
            }

            ((GridView) parent).setSelection(position);
          }
          else
            holder.collapse(item);

        }
      });

      // Rows of collapsed items start with the detail area hidden; expanded items keep the
      // layout's own visibility, so a rebuilt row stays open.
      if (!item.isExpanded())
        holder.expandParent.setVisibility(View.GONE);
      // Rows are re-inflated on each bind, so the current item's new row becomes currentHolder
      // here; a later collapse then animates the view actually on screen.
      if (item == currentItem)
        currentHolder = holder;
    }

    return utas_cella;
  }

  /**
   * Simulates a tap on the header of the first visible child; it does nothing unless that child
   * exists and has a PassengerHolder tag with a header view.
   */
  public static void clickFirstRow(ViewGroup grid)
  {
    if (grid != null && grid.getChildAt(0) != null && grid.getChildAt(0).getTag() != null &&
        ((PassengerHolder) grid.getChildAt(0).getTag()).passengersLayout != null)
      ((PassengerHolder) grid.getChildAt(0).getTag()).passengersLayout.performClick();
  }

  final class PassengerHolder
  {
    LinearLayout passengersLayout;
    RecyclerView recyclerView;
    TextView totalAmount;
    TextView passengerName;
    LinearLayout expandParent;
    List<TicketItem3> passengers;
    TripSummaryAdapter passengerAdapter;

    /**
     * Acts only on an expanded item; it clears the current pointers so the next expansion does not
     * try to collapse this row again.
     */
    void collapse(final ListItem item)
    {
      if (item.isExpanded())
      {
        ((Activity) context).runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            item.setExpanded(false);
            setCurrent(null, null);
            // az elrejtés a felcsúszó animáció után történik
            CountDownTimer timer = new CountDownTimer(382, 16)
            {
              @Override
              public void onTick(long l)
              {
              }

              @Override
              public void onFinish()
              {
                expandParent.setVisibility(View.GONE);
              }
            };
            // The countdown starts in the same UI pass as the slide-up animation; only onFinish
            // acts, 382 ms later, and the 16 ms ticks do nothing.
            timer.start();

            expandParent.startAnimation(slideUpAnimation);
          }
        });
      }
    }
  }

  /**
   * Records the single expanded row and its holder, or clears both when called with (null, null).
   */
  private void setCurrent(ListItem current, PassengerHolder holder)
  {
    this.currentItem = current;
    this.currentHolder = holder;
  }
}
