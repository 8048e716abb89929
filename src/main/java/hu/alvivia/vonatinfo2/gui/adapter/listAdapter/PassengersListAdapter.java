/*
 * Binds passenger tickets into list rows that show a name, a quantity and a checkbox. Clicks on a
 * row change the bound ticket's quantity and checked state, save it through
 * PassengerStore.updatePassenger, and call notifyDataSetChanged so the rows are rebound from the
 * changed tickets. The edit area first copies the ticket's discounts and type into VonatInfo's
 * global state and then asks PassengersActivity to open the editor. The click handlers cast the
 * context to PassengersActivity or Activity, so the adapter has to be built with that activity.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.gui.activity.PassengersActivity;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import java.util.List;

public final class PassengersListAdapter extends ArrayAdapter<TicketVO> {

	private Context context;

	public PassengersListAdapter(final Context context, final int resource, final int textViewResourceId, final List<TicketVO> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// The listeners set below capture this ticket and are replaced on every bind, so a
		// recycled row always acts on the ticket it currently shows.
		final TicketVO ticket = this.getItem(position);

		final PassengerRowHolder holder;

		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.passengers_list_item, parent, false);

			holder = new PassengerRowHolder();

			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			holder.xIcon = (ImageView) convertView.findViewById(R.id.x_icon);
			holder.passengerCount = (TextView) convertView.findViewById(R.id.passenger_count);
			holder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.checkBox.setClickable(false);

			convertView.setTag(holder);
		} else {
			holder = (PassengerRowHolder) convertView.getTag();
		}

		// The stripe color alternates by position: odd positions get #D2E4EF and even positions
		// get #E6EDF2. For example, position 3 gets #D2E4EF.
		final View rowView = super.getView(position, convertView, parent);

		if (position % 2 == 1) {
			rowView.setBackgroundColor(Color.parseColor("#D2E4EF"));
		} else {
			rowView.setBackgroundColor(Color.parseColor("#E6EDF2"));
		}

		if (ticket != null) {
			holder.passengerCount.setText(String.format("%s", ticket.getQuantity()));
			holder.itemName.setText(String.format("%s", ticket.getName()));

			// The checkbox is checked exactly when at least one passenger of this type is counted.
			if (ticket.getQuantity() > 0) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			holder.checkBox.setClickable(ticket.isChecked());

			// The count and the x icon appear only for two or more passengers. A quantity of 1
			// shows just the name and a checked box.
			if (ticket.getQuantity() > 1) {
				holder.xIcon.setVisibility(View.VISIBLE);
				holder.passengerCount.setVisibility(View.VISIBLE);
			} else {
				holder.xIcon.setVisibility(View.GONE);
				holder.passengerCount.setVisibility(View.GONE);
			}
		}
		
		// VonatInfo is loaded from this ticket before openPassengerEditor is called, so the editor
		// starts from this ticket's discounts and type.
		holder.editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (ticket != null) {
					// The global passenger state is set from this ticket before openPassengerEditor is
					// called.
					VonatInfo.unusedFlag = false;
					VonatInfo.setTrainList(ticket.getDiscounts());
					VonatInfo.setSelectedIndex(ticket.getType());
				}

				if (ticket != null) {
					((PassengersActivity) PassengersListAdapter.this.context).openPassengerEditor(ticket.getId());
				}

				// The edit hint is marked passive and both hint layouts are hidden on every edit
				// click, even when the row has no ticket.
				HelpForPassengerDao.setHintPassive("helpUtasModositas");
				final PassengersActivity parentActivity = (PassengersActivity) PassengersListAdapter.this.context;
				parentActivity.initialized = false;
				if (!parentActivity.initialized) {
					parentActivity.hintPenLayout.setVisibility(View.GONE);
				}
				((PassengersActivity) PassengersListAdapter.this.context).hintPassengersLayout.setVisibility(View.GONE);
			}
		});
		
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The checkbox toggles a ticket between 0 and 1 passengers. If unchecking would
				// leave every ticket at 0, the ticket goes back to 1 and a dialog is shown. For
				// example, with A=2 and B=0, clicking A sets A to 0, the scan finds no ticket
				// above 0, and A is restored to 1.
				if (ticket != null && ticket.getQuantity() != null) {
					if (ticket.getQuantity() > 0) {
						ticket.setChecked(false);
						ticket.setQuantity(0);
						ticket.setSelectedFlag(false);
						holder.checkBox.setChecked(false);
						
						// at least one passenger has to stay selected
						boolean zero = false;
						// zero ends up true as soon as any ticket in the adapter still has a
						// quantity above 0.
						for (int i = 0; i < PassengersListAdapter.this.getCount(); i++) {
							if (PassengersListAdapter.this.getItem(i).getQuantity() > 0) {
								zero = true;
								break;
							}
						}
						if (!zero) {
							ticket.setChecked(true);
							ticket.setQuantity(1);
							ticket.setSelectedFlag(true);
							holder.checkBox.setChecked(true);
							DialogHelper.showIconDialog(null, null, PassengersListAdapter.this.context.getString(R.string.utas_vizsgalat), (Activity) PassengersListAdapter.this.context);
						}
						
					} else {						
						ticket.setChecked(true);
						ticket.setQuantity(1);
						holder.checkBox.setChecked(true);
					}
				}
				
				// The ticket is saved after every checkbox click, and the rebind then updates the
				// checkbox, the count and the icon.
				PassengerStore.updatePassenger(ticket, false);
				PassengersListAdapter.this.notifyDataSetChanged();
			}
		});

		// Clicking the row adds a passenger up to holder.maxCount. A quantity of 0 becomes 1 and
		// is checked, 1 to 8 go up by one, and at 9 nothing changes. For example, 8 becomes 9, and
		// the next click leaves it at 9.
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (ticket != null) {
					ticket.setSelectedFlag(true);

					if (ticket.getQuantity() != null) {
						if (ticket.getQuantity() == 0) {
							ticket.setQuantity(1);
							ticket.setChecked(true);
							PassengersListAdapter.this.notifyDataSetChanged();
						} else if (ticket.getQuantity() < holder.maxCount) {
							ticket.setQuantity(ticket.getQuantity() + 1);
							PassengersListAdapter.this.notifyDataSetChanged();
						}
					}
				}
				
				// The ticket is saved even when the click left its quantity unchanged.
				PassengerStore.updatePassenger(ticket, false);
			}
		});
		return convertView;

	}

	/**
	 * The holder lives in the row's tag. Its maxCount of 9 is the limit on row-click increments.
	 */
	final class PassengerRowHolder {
		int maxCount = 9;
		LinearLayout rootLayout;
		TextView itemName;
		TextView passengerCount;
		ImageView xIcon;
		LinearLayout editLayout;
		CheckBox checkBox;
	}
}
