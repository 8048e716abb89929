/*
 * Lists the tickets of one refund entry in a RecyclerView, with a switch per ticket marking it for
 * refund. Binding sets each switch from the prepaid flag, enables it only for cancelled tickets,
 * gives it a view id parsed from the ticket note and records it in switches so other tickets can
 * reach it. Toggling updates the ticket and RefundActivity's selection and spreads the change to
 * matching surcharge tickets on the same train. It then sets the parent RefundListAdapter's
 * switches for this entry from allEnabledChecked and reports through applyRefundChecked. An arrow
 * collapses or expands the row details.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.gui.activity.RefundActivity;
import hu.alvivia.vonatinfo2.gui.detail.ViewAnimations;
import hu.alvivia.vonatinfo2.model.TicketItem;
import hu.alvivia.vonatinfo2.model.TicketItem3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public final class TicketDetailsAdapter extends RecyclerView.Adapter {

  List<TicketItem3> trains;
  /**
   * Bound switches, looked up by view id, which is the ticket note, when a change must be mirrored
   * on another ticket's switch.
   */
  List<SwitchCompat> switches;
  /**
   * Index of this entry in the parent RefundListAdapter, passed back with every call to it.
   */
  int position;
  RefundListAdapter listener;

  private Context context;
  private SimpleDateFormat dateFormat;

  TicketDetailsAdapter(Context context, List<TicketItem3> list, int position, RefundListAdapter listener) {
    this.context = context;
    this.trains = list;
    this.position = position;
    // Validity times are always shown in Budapest time, whatever the device's zone.
    dateFormat = new SimpleDateFormat("yyyy.MM.dd. HH:mm");
    dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
    switches = new ArrayList<>();
    this.listener = listener;
  }

  // azonos viszonylatok.
  private void checkMatchingTrain(String offer, String trainNumber) {
    // Marks only the first ticket in list order with equal offer type and train number, which may
    // be the ticket being bound itself, then stops; null arguments mark nothing.
    for (TicketItem3 ticketItem3 : trains) {
      if (offer != null
              && trainNumber != null
              && ticketItem3.getPayment().getOfferType() != null
              && ticketItem3.getPayment().getTrainNumber() != null
              && offer.equals(ticketItem3.getPayment().getOfferType())
              && trainNumber.equals(ticketItem3.getPayment().getTrainNumber())) {
          ticketItem3.setAllSelected(true);
    	  return;
      }
    }
  }

  // Az összes engedélyezett kapcsolónak igaz-nak kell lennie
  public boolean allEnabledChecked() {
    // A ticket whose switch is enabled (cancelled) but off (not prepaid) makes this false. For
    // example, tickets with cancelled/prepaid of true/true and true/false give false, and an empty
    // list gives true.
    for (TicketItem3 ticketItem3 : trains) {
      if (!ticketItem3.getPrepaid() && ticketItem3.getCancelled()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int getItemCount() {
    return trains.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.refund_row_row, parent, false);
    return new RefundViewHolder(view);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
    final RefundViewHolder disViewHolder = (RefundViewHolder) holder;
    final TicketItem3 item = trains.get(pos);

    if (item != null) {
      // The old listener is removed before setChecked, so restoring a recycled switch does not run
      // the previous ticket's listener or change the selection.
      disViewHolder.passengerSwitch.setOnCheckedChangeListener(null);
      disViewHolder.passengerSwitch.setChecked(item.getPrepaid());

      disViewHolder.passengerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
          if (selected) {
            item.setPrepaid(true);
            RefundActivity.addSelected(item.getPayment());
          } else {
            item.setPrepaid(false);
            RefundActivity.removeSelected(item.getPayment());
          }

          if(item.getPayment() != null) {
            final TicketItem payment = item.getPayment();
            // csak a feláron megvásárolt vonatjegy esetében azonos viszonylat.
            if (payment.getOfferType() != null && payment.getOfferType().equals("Felar") && payment.getTrainNumber() != null) {
              for (TicketItem3 ticketItem3 : trains) {
                if (ticketItem3.getPayment() != null &&
                        ticketItem3.getPayment().getTicketName() != null &&
                        payment.getTicketName() != null &&
                        ticketItem3.getPayment().getTrainNumber() != null &&
                        !ticketItem3.getPayment().getTicketName().equals(payment.getTicketName()) &&
                        ticketItem3.getPayment().getTrainNumber().equals(payment.getTrainNumber()) &&
                        ticketItem3.getPayment().getOfferType() != null &&
                        ticketItem3.getPayment().getOfferType().equals(payment.getOfferType())) {
                  ticketItem3.setPrepaid(selected);
                  if (selected) {
                    RefundActivity.addSelected(ticketItem3.getPayment());
                  } else {
                    RefundActivity.removeSelected(ticketItem3.getPayment());
                  }
                  // The note must parse as an integer or NumberFormatException is thrown. Only
                  // switches already bound are in the list, and setting one that changes state
                  // also runs that switch's own listener.
                  final Integer switchId = Integer.valueOf(ticketItem3.getNote());
                  SwitchCompat matchingSwitch = null;
                  for (SwitchCompat candidate : switches) {
                    if (candidate.getId() == switchId) {
                      matchingSwitch = candidate;
                      break;
                    }
                  }

                  if (matchingSwitch != null) {
                    matchingSwitch.setChecked(selected);
                  }
                }
              }
            }
          }
          // The parent's suppressSwitchEvents flag is held true only while its switches for this
          // entry are set, then cleared before the parent redraws.
          listener.suppressSwitchEvents = true;
          if (allEnabledChecked()) {
            listener.setSwitchesChecked(true, position);
          } else {
            listener.setSwitchesChecked(false, position);
          }
          listener.suppressSwitchEvents = false;
          listener.notifyDataSetChanged();
          if(item.getPayment() != null) {
            listener.applyRefundChecked(selected, position);
          }
        }
      });

      // Only cancelled tickets can be toggled; the others show their state read-only.
      disViewHolder.passengerSwitch.setEnabled(item.getCancelled());
      // The note becomes the switch's view id so the propagation loop can find it; a switch is
      // recorded once per id.
      disViewHolder.passengerSwitch.setId(Integer.valueOf(item.getNote()));
      boolean contains = false;
      int id = disViewHolder.passengerSwitch.getId();
      for (SwitchCompat switchCompat : switches) {
        if (switchCompat.getId() == id) {
          contains = true;
          break;
        }
      }
      if (!contains) {
        switches.add(disViewHolder.passengerSwitch);
      }

      HashSet<String> start = new HashSet<>();
      start.add(item.getRoute().getFromStationCode());
      HashMap<String, String> startStation = StationQueries.fetchNamesByIds(start);

      HashSet<String> finish = new HashSet<>();
      finish.add(item.getRoute().getToStationCode());
      HashMap<String, String> finishStation = StationQueries.fetchNamesByIds(finish);

      disViewHolder.ticketType.setText(item.getName());
      checkMatchingTrain(item.getPayment().getOfferType(), item.getPayment().getTrainNumber());

      String train = item.getRoute().getRouteName();

      // Label fallback: the route name if not blank, else the train_number string followed by the
      // payment's train number, else nothing, in which case the view is hidden.
      if (train == null || train.trim().equals("")) {
        if (item.getPayment().getTrainNumber() != null && !item.getPayment().getTrainNumber().equals("")) {
          train = context.getString(R.string.train_number) + ": " + item.getPayment().getTrainNumber();
        } else {
          train = "";
        }
      }

      if (train.trim().equals("")) {
        train = null;
      }
      disViewHolder.route.setText(startStation.get(item.getRoute().getFromStationCode()) + " - " + finishStation.get(item.getRoute().getToStationCode()));
      disViewHolder.discount.setText(item.getDiscount() + ", " + item.getStatus());
      // validFrom and validTo are in seconds, hence the multiply by 1000L to get the milliseconds
      // Date expects.
      disViewHolder.validity.setText(context.getString(R.string.valid)
              + ":\n"
              + dateFormat.format(new Date(item.getValidFrom() * 1000L))
              + " - "
              + dateFormat.format(new Date(item.getValidTo() * 1000L)));
      if (train != null) {
        disViewHolder.trainName.setText(train);
        disViewHolder.trainName.setVisibility(View.VISIBLE);
      } else {
        disViewHolder.trainName.setVisibility(View.GONE);
      }

      disViewHolder.arrow.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // Holders start expanded, so the first tap collapses the details and shows the expand
          // icon.
          if(!disViewHolder.expanded) {
            ViewAnimations.expandAndScroll(disViewHolder.rowParent, null);
            disViewHolder.expanded = true;
            disViewHolder.arrow.setImageResource(R.drawable.ic_action_collapse_dark);
          } else {
            ViewAnimations.collapse(disViewHolder.rowParent);
            disViewHolder.expanded = false;
            disViewHolder.arrow.setImageResource(R.drawable.ic_action_expand_dark);
          }
        }
      });
    }
  }

  protected final class RefundViewHolder extends RecyclerView.ViewHolder {

    private TextView ticketType;
    private TextView route;
    private TextView discount;
    private TextView validity;
    private TextView trainName;
    RelativeLayout rowParent;
    ImageView arrow;
    boolean expanded = true;
    private SwitchCompat passengerSwitch;

    public RefundViewHolder(View v) {
      super(v);
      ticketType = (TextView) v.findViewById(R.id.ticket_type);
      route = (TextView) v.findViewById(R.id.viszonylat);
      discount = (TextView) v.findViewById(R.id.kedvezmeny);
      validity = (TextView) v.findViewById(R.id.ervenyesseg);
      trainName = (TextView) v.findViewById(R.id.vonat_nev);
      rowParent = (RelativeLayout) v.findViewById(R.id.rl_row_parent);
      arrow = (ImageView) v.findViewById(R.id.open_list_arrow);
      passengerSwitch = (SwitchCompat) v.findViewById(R.id.passenger_switch);
    }
  }
}
