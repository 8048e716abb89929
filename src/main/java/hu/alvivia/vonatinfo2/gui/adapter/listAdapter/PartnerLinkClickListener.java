/*
 * Forwards a row tap to a ListAdapter.OnItemClickListener together with the PartnerLink given at
 * construction, so each row's listener must be built with its own link.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.view.View;

import hu.alvivia.vonatinfo2.model.PartnerLink;

/**
 * Egy sorra kattintáskor a listenernek adja át a sor {@link PartnerLink} elemét.
 */
final class PartnerLinkClickListener implements View.OnClickListener {
  private final ListAdapter.ViewHolder holder;
  private final ListAdapter.OnItemClickListener listener;
  private final PartnerLink link;

  PartnerLinkClickListener(ListAdapter.ViewHolder holder, ListAdapter.OnItemClickListener listener, PartnerLink link) {
    this.holder = holder;
    this.listener = listener;
    this.link = link;
  }

  @Override
  public void onClick(View view) {
    // Only the link is passed on; the tapped view is not.
    listener.onItemClick(link);
  }
}
