package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.model.ListItem;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.gui.activity.RefundActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each row is one passenger group with a group switch and an expandable nested list of ticket
 * details. getCount() of a ListItem acts as the group key: it is matched against
 * detailAdapter.position and used as the switch id.
 */
public final class RefundListAdapter extends StripedArrayAdapter<ListItem> {

	private LayoutInflater inflater;

	/* activity context */
	private Context context;

	/* List of ListItems */
	public List<ListItem> refunds;

	/* list with all passeneger switches */
	private List<SwitchCompat> passengerSwitches;

	/* detail adapters of the rows */
	private List<TicketDetailsAdapter> detailAdapters;

	/* Setting the switches programatically */
	boolean suppressSwitchEvents = false;

	/* Animations */
	private Animation expandAnimation;
	private Animation collapseAnimation;

	/* The currently expanded holder */
	RefundRowHolder expandedHolder;

	public RefundListAdapter(Context context, List<ListItem> objects) {

		super(context, R.layout.refund_row, objects);
		this.detailAdapters = new ArrayList<>();
		this.context = context;

		this.passengerSwitches = new ArrayList<>();

		// This is the same list object given to super, so changes made through refunds are the
		// adapter's items.
		this.refunds = objects;

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.expandAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		this.collapseAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);

		// propaget the train names
		Iterator<ListItem> listIterator = objects.iterator();
		// For each group, only the first ticket with a non-empty train name is used. It is then
		// applied across all groups.
		while (listIterator.hasNext()) {
			ListItem listItem = listIterator.next();
			// iterate through the list, find the train name to propagate
			List<TicketItem3> items = listItem.getItems();
			for (TicketItem3 ticket : items) {
				if (ticket.getPayment() != null && ticket.getPayment().getTrainName() != null && !ticket.getPayment().getTrainName().isEmpty()) {
					// propagate
					this.propagateName(ticket.getPayment().getTrainNumber(), ticket.getPayment().getTrainName());
					break;
				}
			}

			// The detail adapter is created once per group here and reused by getView.
			listItem.setViewHolder(new TicketDetailsAdapter(context, listItem.getItems(), listItem.getCount(), this));
		}

	}

	/**
	 * Sets the value on the elements without a train name whose train number equals the match
	 * 
	 * @param match
	 * @param value
	 */
	private void propagateName(String match, String value) {
		// Only null train names are filled. Empty names and tickets without a payment are left
		// unchanged.
		Iterator<ListItem> listIterator = this.refunds.iterator();
		while (listIterator.hasNext()) {
			ListItem listItem = listIterator.next();
			List<TicketItem3> items = listItem.getItems();
			for (TicketItem3 ticket : items) {
				if (ticket.getPayment() != null && ticket.getPayment().getTrainNumber() != null && ticket.getPayment().getTrainNumber().equals(match)) {
					if (ticket.getPayment().getTrainName() == null) {
						ticket.getPayment().setTrainName(value);
					}
				}
			}
		}

	}

	/**
	 * convertView is never reused; every call inflates a fresh row. Each call also stores its
	 * switch in passengerSwitches in place of the switch from the group's earlier bind.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// create a holder object to store the view data
		final RefundRowHolder holder = new RefundRowHolder();

		// get the data to bind
		final ListItem listItem = this.getItem(position);

		// inflate the view
		final View rowView = this.inflater.inflate(R.layout.refund_row, parent, false);

		holder.passengersLayout = (LinearLayout) rowView.findViewById(R.id.passengers_layout);
		holder.passengerName = (TextView) rowView.findViewById(R.id.passenger_name);
		holder.ticketDetails = (LinearLayout) rowView.findViewById(R.id.ticket_details_layout);
		holder.passengerSwitch = (SwitchCompat) rowView.findViewById(R.id.passenger_switch);
		holder.expandArrow = (ImageView) rowView.findViewById(R.id.open_list_arrow);

		// store the switch, dropping the switches of earlier binds of this group
		if (listItem != null) {
			Iterator<SwitchCompat> switchIterator = this.passengerSwitches.iterator();
			while (switchIterator.hasNext()) {
				if (switchIterator.next().getId() == listItem.getCount()) {
					switchIterator.remove();
				}
			}
		}
		this.passengerSwitches.add(holder.passengerSwitch);

		// set the view code tag
		rowView.setTag(holder);

		if (listItem != null) {
			// create the view holder and bind data
			holder.detailAdapter = listItem.getViewHolder();

			// listener for the main switch
			holder.passengerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton switchView, boolean switchState) {
					// This flag stops the state restore at the end of getView from adding or
					// removing refund items.
					if (!RefundListAdapter.this.suppressSwitchEvents) {
						if (switchState) {
							RefundListAdapter.this.setPassengerGroupChecked(true, listItem);
						} else {
							RefundListAdapter.this.setPassengerGroupChecked(false, listItem);
						}

						// apply refund group switch checked to items
						RefundListAdapter.this.applyRefundChecked(switchState, listItem.getCount());
					}

				}
			});

			// The switch id becomes the group key so that setSwitchesChecked can find the switch
			// by getId().
			holder.passengerSwitch.setId(listItem.getCount());

			// bind the inner elements of the view holder
			holder.ticketList = (RecyclerView) rowView.findViewById(R.id.ticket_details_list);
			holder.ticketList.setHasFixedSize(true);
			holder.ticketList.setClickable(false);

			// set layout manager
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
			holder.ticketList.setLayoutManager(linearLayoutManager);

			// set item adapter
			if (holder.detailAdapter != null) {
				holder.detailAdapter.notifyDataSetChanged();

				// Store the detail adapter if it is not in the list yet
				if (!this.detailAdapters.contains(holder.detailAdapter)) {
					this.detailAdapters.add(holder.detailAdapter);
				}

				// set the adapter inside the list
				holder.ticketList.setAdapter(holder.detailAdapter);
				holder.ticketList.getAdapter().notifyDataSetChanged();
			}

			// set the open/close mechanic
			holder.passengersLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!listItem.isExpanded()) {

						if (!listItem.isExpanded()) {
							((Activity) RefundListAdapter.this.context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// set the expanded holder
									RefundListAdapter.this.expandedHolder = holder;

									// set status
									listItem.setExpanded(true);

									// show the details
									holder.ticketDetails.setVisibility(View.VISIBLE);

									// animate
									holder.ticketDetails.startAnimation(RefundListAdapter.this.expandAnimation);

									// notify the activity of the expanded position
									RefundActivity.scrollToPosition(position);

								}
							});
						}

						// change the arrow image
						holder.expandArrow.setImageResource(R.drawable.ic_action_collapse_dark);

					} else {
						// hide the expanded item
						holder.collapseTicketDetails(listItem);

						// change the arrow image
						holder.expandArrow.setImageResource(R.drawable.ic_action_expand_dark);
					}
				}

			});

			// hide the panel
			if (!listItem.isExpanded()) {
				// A freshly inflated row gets its layout's default visibility, so the panel is
				// hidden only for collapsed groups.
				holder.ticketDetails.setVisibility(View.GONE);
			}

			// set the row title
			if (listItem.getTitle() != null && !listItem.getTitle().equals("")) {
				holder.passengerName.setText(listItem.getTitle());
			} else {
				// The first ticket's name is the fallback title. If that is missing too, the name
				// view keeps its layout text.
				if (listItem.getItems() != null && listItem.getItems().size() > 0 && listItem.getItems().get(0) != null && listItem.getItems().get(0).getName() != null) {
					holder.passengerName.setText(listItem.getItems().get(0).getName());
				}
			}

			// setChecked fires the listener above, so the flag is raised only while the stored
			// state is applied.
			this.suppressSwitchEvents = true;
			holder.passengerSwitch.setChecked(holder.detailAdapter.allEnabledChecked());
			this.suppressSwitchEvents = false;
		}

		return rowView;
	}

	/**
	 * Holds the views of a refund row
	 */
	public final class RefundRowHolder {

		public LinearLayout passengersLayout;
		TextView passengerName;
		SwitchCompat passengerSwitch;

		ImageView expandArrow;

		LinearLayout ticketDetails;

		RecyclerView ticketList;
		TicketDetailsAdapter detailAdapter;

		/**
		 * expandedHolder is cleared before the panel hides. GONE is applied 382 ms after the
		 * collapse animation starts, so the panel stays visible while it animates.
		 */
		void collapseTicketDetails(final ListItem listItem) {
			
			if (listItem.isExpanded()) {
				((Activity) RefundListAdapter.this.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// set the opposite flag
						listItem.setExpanded(false);

						// remove the expanded holder
						RefundListAdapter.this.expandedHolder = null;

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								RefundRowHolder.this.ticketDetails.setVisibility(View.GONE);
							}
						}, 382);

						RefundRowHolder.this.ticketDetails.startAnimation(RefundListAdapter.this.collapseAnimation);
					}
				});
			}
		}
	}


	// #########################################
	// ## H E L P E R F U N C T I O N S
	// #########################################

	/**
	 * Sets the passenger switch and ticket items
	 *
	 * @param isChecked
	 *            - selection state
	 * @param listItem
	 *            - the current list item
	 */
	private void setPassengerGroupChecked(boolean isChecked, ListItem listItem) {

		// set tickets
		for (TicketDetailsAdapter detailAdapter : this.detailAdapters) {
			// Only enabled switches whose state differs are changed. Of this group's tickets, only
			// cancelled ones get prepaid set.
			if (detailAdapter.position == listItem.getCount()) {
				// set switches
				for (SwitchCompat switchItem : detailAdapter.switches) {
					if (switchItem.isChecked() != isChecked && switchItem.isEnabled()) {
						switchItem.setChecked(isChecked);
					}
				}
					
				// set check state to items
				for (TicketItem3 ticketItem : detailAdapter.trains) {

					if (ticketItem.getCancelled()) {
						ticketItem.setPrepaid(isChecked);
					}

				}

				detailAdapter.notifyDataSetChanged();

			}

			// apply refund checked state
			for (TicketItem3 ticketItem : listItem.getItems()) {
				// This runs once for each detail adapter whose position matches, so a duplicated
				// position adds or removes the payments more than once.
				if (detailAdapter.position == listItem.getCount()) {
					if (isChecked) {
						RefundActivity.addSelected(ticketItem.getPayment());
					} else {
						RefundActivity.removeSelected(ticketItem.getPayment());
					}
				}
			}
		}

	}

	/**
	 * Set ticket switch values from a view holder. This functon sets the value only if the switch is enabled
	 *
	 * @param isChecked
	 *            - selection state
	 * @param viewCode
	 *            - the code value of the holder's switch
	 */
	public void setSwitchesChecked(boolean isChecked, int viewCode) {
		// The stored switch with this id is set. Disabled
		// switches keep their state.
		for (SwitchCompat passengerSwitch : this.passengerSwitches) {
			if (passengerSwitch.getId() == viewCode) {
				if (passengerSwitch.isEnabled()) {
					// CompoundButton notifies only when the state actually changes. That ends the
					// chain from the group listener through applyRefundChecked back to here after
					// one round.
					passengerSwitch.setChecked(isChecked);
				}
			}
		}
	}

	/**
	 * Collapse the expanded holder's ticket details and reset the state
	 */
	public void collapseAll() {
		// collapseTicketDetails acts only on expanded items. On the UI thread runOnUiThread runs
		// at once and clears expandedHolder, so the items after the holder's own item are
		// skipped.
		for (ListItem item : this.refunds) {
			if (this.expandedHolder != null && item != null && this.expandedHolder.detailAdapter != null && this.expandedHolder.detailAdapter.position == item.getCount()) {
				this.expandedHolder.collapseTicketDetails(item);
			}
		}
	}

	/**
	 * Apply selected state to items
	 *
	 * @param isChecked
	 * @param viewCode
	 */
	public void applyRefundChecked(boolean isChecked, int viewCode) {

		// get train name
		String refundCode = "";
		boolean jointRefund = false;
		// Only a group containing a ticket with a non-empty train name is updated. Without such a
		// ticket the method returns below and leaves the items unchanged.
		for (ListItem item : this.refunds) {
			if (item.getCount() == viewCode) {
				for (TicketItem3 ticket : item.getItems()) {
					jointRefund |= ticket.getPayment() != null && ticket.getPayment().getJointRefund().equals("true");
				}
				for (TicketItem3 ticket : item.getItems()) {
					if (ticket.getPayment() != null && ticket.getPayment().getTrainName() != null && !ticket.getPayment().getTrainName().isEmpty()) {
						refundCode = ticket.getPayment().getTrainName();
						this.setPassengerGroupChecked(isChecked, item);
						break;
					}
				}
			}
		}

		// exit because required attributes couldn't be found, or the group is refunded alone
		if (refundCode.equals("") || !jointRefund) {
			return;
		}

		// set switches
		for (ListItem item : this.refunds) {
			// A group with a joint-refund ticket sets the switches of every group with one. For
			// example, if groups 1 and 3 are joint, turning on group 1 turns on group 3, and
			// turning on group 2 leaves both as they are.
			for (TicketItem3 ticket : item.getItems()) {
				if (ticket.getPayment() != null && ticket.getPayment().getJointRefund().equals("true")) {
					// set switches
					this.setSwitchesChecked(isChecked, item.getCount());
					break;
				}
			}
		}
	}
}
