/*
 * Supplies rows for a list of registrations, reusing each row view through a holder stored in its
 * tag. Each row shows the last name then the first name, and adds the e-mail in brackets only for
 * accepted registrations.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.model.RegistrationData;

import java.util.List;

public final class RegisteredUserAdapter extends BaseAdapter {

  private Context context;
  private List<RegistrationData> items;

  public RegisteredUserAdapter(Context context, List<RegistrationData> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids follow list order, so an item's id is simply its current position.
    return position;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final RegisteredUserViewHolder registeredUserViewHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.registrationuser, parent, false);
      registeredUserViewHolder = new RegisteredUserViewHolder();
      registeredUserViewHolder.label = (TextView) convertView.findViewById(R.id.text);
      convertView.setTag(registeredUserViewHolder);
    } else {
      registeredUserViewHolder = (RegisteredUserViewHolder) convertView.getTag();
    }
    // The position must lie within the list, whose size getCount reports. An accepted entry reads
    // like "Last First (mail)", and any other entry reads "Last First".
    RegistrationData item = items.get(position);
    if (item.isAccepted()) {
      registeredUserViewHolder.label.setText(item.getLastName() + " " + item.getFirstName() + " (" + item.getEmail() + ")");
    } else {
      registeredUserViewHolder.label.setText(item.getLastName() + " " + item.getFirstName());
    }
    return convertView;
  }

  final class RegisteredUserViewHolder {

    TextView label;
  }
}
