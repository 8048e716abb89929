/*
 * Holds the state of one row in an expandable list: a title and subtitle, the TicketItem3 entries
 * shown under it, a progress value, selection and expansion flags, a tag and a count. It also
 * keeps a TicketDetailsAdapter, so code holding the row can reach that adapter. The class only
 * stores values; nothing here ties count to the size of items or limits the range of progress.
 */
package hu.alvivia.vonatinfo2.model;

import java.util.List;

import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.TicketDetailsAdapter;

public final class ListItem {
  private List<TicketItem3> items;
  private String subtitle;
  private String title;
  private float progress;
  private boolean selected;
  private boolean expanded;

  private String tag;
  private int count;

  private TicketDetailsAdapter viewHolder;


  public TicketDetailsAdapter getViewHolder() {
    return viewHolder;
  }

  public void setViewHolder(TicketDetailsAdapter viewHolder) {
    this.viewHolder = viewHolder;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public boolean isExpanded() {
    return expanded;

  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public float getProgress() {
    return progress;
  }

  public void setProgress(float progress) {
    this.progress = progress;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public List<TicketItem3> getItems() {
    return items;
  }

  public void setItems(List<TicketItem3> items) {
    this.items = items;
  }
}
