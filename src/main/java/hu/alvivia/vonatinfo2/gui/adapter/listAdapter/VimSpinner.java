/*
 * Spinner that turns a repeated pick of the already selected entry into a delete confirmation for
 * the card bound to it. setKartya binds the card for each row. The item-selected listener is only
 * stored here and called by hand; it is never registered with the base spinner.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.AdapterView;

import hu.alvivia.vonatinfo2.model.CardData;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;

public class VimSpinner extends AppCompatSpinner {
  private AdapterView.OnItemSelectedListener itemSelectedListener;
  private Context context;
  private CardData card;
  
  public VimSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }
  
  @Override
  public void setSelection(int position) {
    // Only a request for the position already selected does anything. It applies that position,
    // asks the BankcardActivity context to confirm deleting the card, then calls the stored
    // listener with null views and id 0. Any other position is ignored.
    if (this.getSelectedItemPosition() == position) {
      super.setSelection(position);
      ((BankcardActivity)this.context).confirmDeleteCard(card);
      itemSelectedListener.onItemSelected(null, null, position, 0);
    }
  }
  
  public void setKartya(CardData Kartya) {
    this.card = Kartya;
  }
  
  @Override
  public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
    itemSelectedListener = onItemSelectedListener;
  }
}
