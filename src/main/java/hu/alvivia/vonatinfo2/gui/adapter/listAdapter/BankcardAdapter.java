/*
 * Binds a list of saved bank cards to rows that show the card number, a "yyyy/MM" expiry line, one
 * action button and a delete spinner. getView reuses recycled rows through a BankcardRowHolder
 * kept in the row's tag, then binds the current card to both the spinner and the button.
 * PaymentPoller.isBusy() is read when a row is bound and again on every click. That one flag
 * switches the button's label, the spinner's visibility and the click action between deleting a
 * card and starting a payment. Both actions go to the hosting BankcardActivity, so the context
 * must be that activity.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.model.CardData;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.PaymentPoller;

import java.util.ArrayList;
import java.util.List;

public final class BankcardAdapter extends ArrayAdapter<CardData> {
	/**
	 * Points at the holder of the row bound most recently; each getView call overwrites it.
	 */
	public BankcardRowHolder holder;
	private Context context;
	/**
	 * Single-entry adapter holding the delete menu text, shared by the spinner of every row.
	 */
	private ArrayAdapter<String> deleteAdapter;
	
	public BankcardAdapter(Context context, int resource, List<CardData> objects) {
		super(context, resource, objects);
		this.context = context;
		List<String> items = new ArrayList<String>();
		items.add(context.getString(R.string.menuitem_delete_bankcard));
		deleteAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
	}
	
	@SuppressLint("SetTextI18n")
    @Override
	public View getView(int position, final View convertView, final ViewGroup parent) {
		final CardData card = getItem(position);
		View row;
		// Only a freshly inflated row looks up its child views and attaches the delete adapter; a
		// recycled row already carries them in its tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.bankcard_row, parent, false);
			holder = new BankcardRowHolder();
			holder.number = (TextView)row.findViewById(R.id.textViewItemNumber);
			holder.expiry = (TextView)row.findViewById(R.id.textViewItemLejarat);
			holder.payButton = (Button)row.findViewById(R.id.buttonPay);
			holder.deleteSpinner = (VimSpinner)row.findViewById(R.id.spinngerDelete);
			deleteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			holder.deleteSpinner.setAdapter(deleteAdapter);
			row.setTag(holder);
		}
		else {
			row = convertView;
			holder = (BankcardRowHolder)row.getTag();
		}
		// The card is bound to the spinner every time the row is bound, including recycled rows.
		holder.deleteSpinner.setKartya(card);
		
		// A null card leaves whatever number and expiry text the recycled row showed last.
		if (card != null) {
			holder.number.setText(card.getCardNumber());
			holder.expiry.setText(context.getString(R.string.expire)+" "+DateUtils2.formatTime(card.getExpiryDate(), "yyyy/MM"));
		}
		
		holder.deleteSpinner.setVisibility(PaymentPoller.isBusy() ? View.VISIBLE : View.GONE);
		// Resets the spinner to position -1 without animation; this two-argument overload is not
		// the one VimSpinner overrides, so it asks for no delete confirmation.
		holder.deleteSpinner.setSelection(-1, false);
		
		// VimSpinner only stores this listener instead of handing it to the base spinner, and
		// calls it itself from setSelection when the position is the one already selected.
		holder.deleteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
			}
			
			@Override
		    public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		if (!PaymentPoller.isBusy()) {
			holder.payButton.setText(R.string.delete);
		}
		else {
			holder.payButton.setText(R.string.payment);
		}
		
		holder.payButton.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(final View v) {
				// The busy flag is read again at click time, so a state change since binding
				// decides the action, whatever label the button shows.
				if (!PaymentPoller.isBusy()) {
					((BankcardActivity)context).confirmDeleteCard(card);
				}
				else {
					((BankcardActivity)context).startPayment(card, true);
					v.setEnabled(false); // nem hívják meg újra túl hamar
					Handler handler = new Handler();
					// Re-enables this same button view after 5000 ms; the Handler is created
					// during the click, on the UI thread, so the Runnable runs there too.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							v.setEnabled(true);
						}
					}, 5000);
				}
			}
		});
		
		return row;
	}
	
	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	public static final class BankcardRowHolder {
		TextView number;
		TextView expiry;
		Button payButton;
		public VimSpinner deleteSpinner;
	}
}
