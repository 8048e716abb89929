/*
 * Binds RouteCondition items to RecyclerView rows in one of two modes: a passenger list that only
 * shows names, or a filter list where each row has a switch. In filter mode the switch state is
 * read from the FilterManager when a row is bound. Toggling a switch writes the condition's
 * restricted flag, refreshes car classes and adds the condition to, or removes it from, the
 * manager's checked list. Releasing a switch also schedules a rebuild and resize of the services
 * panel the manager owns. The restricted flag is the selection state read by getSelectedItems and
 * changed by selectByCode and clearSelection.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.detail.ViewAnimations;
import hu.alvivia.vonatinfo2.model.RouteCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * A keresési feltételek (vagy utas kedvezmények) listájának adaptere.
 */
public final class RouteFilterAdapter extends RecyclerView.Adapter<RouteFilterAdapter.RouteViewHolder> {
  /**
   * The form that keeps the checked conditions and the services panel: RouteSearchLayout, or the
   * conditions view of the international purchase form.
   */
  public interface FilterManager {
    boolean isCheckedCondition(String id);
    void addCheckedCondition(RouteCondition condition);
    List<RouteCondition> getCheckedBeforeChangeSimpAdv();
    void refreshCarClasses(boolean forced);
    LinearLayout getServicesGridParent();
    LinearLayout getServicesExpandable();
  }

  /**
   * A lista elemei.
   */
  public List<RouteCondition> items;
  /**
   * A feltételeket kezelő {@link FilterManager}.
   */
  FilterManager filterManager;
  /**
   * Igaz, ha a lista utas kedvezményeket mutat; ekkor nincs kapcsoló.
   */
  boolean isPassenger;
  /**
   * A kapcsoló utolsó felengedésének ideje.
   */
  long clickTime = 0;

  /**
   * isPassenger is fixed for the adapter's lifetime and decides both the row layout and whether a
   * switch exists.
   */
  public RouteFilterAdapter(List<RouteCondition> items, FilterManager filterManager, boolean isPassenger) {
    this.filterManager = filterManager;
    this.items = items;
    this.isPassenger = isPassenger;
  }

  /**
   * Beállítja a sor nevét, és ha nem utas lista, a kapcsoló állapotát és figyelőit.
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onBindViewHolder(RouteFilterAdapter.RouteViewHolder holder, int position) {
    final RouteCondition condition = items.get(position);
    holder.nameText.setText(condition.getName());
    if (!isPassenger) {
      // On bind the manager decides: the condition's restricted flag is overwritten from
      // isCheckedCondition, keyed by the condition id as a string.
      if (filterManager.isCheckedCondition(String.valueOf(condition.getSearchConditionId()))) {
        condition.setRestricted(true);
      } else {
        condition.setRestricted(false);
      }

      // The listener is replaced before setChecked below, so when a recycled switch's state
      // differs from this condition, setChecked fires this new listener with the condition's own
      // state and the manager is updated again.
      holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            condition.setRestricted(isChecked);
            // Car classes are refreshed, with forced set, on both check and uncheck.
            filterManager.refreshCarClasses(true);
            if (isChecked) {
              filterManager.addCheckedCondition(condition);
            } else {
              // Unchecking removes entries from the manager's list whose search condition id
              // equals this one's; the list is fetched from the manager on every access.
              for (int i = 0; i < filterManager.getCheckedBeforeChangeSimpAdv().size(); i++) {
                RouteCondition checked = (RouteCondition) filterManager.getCheckedBeforeChangeSimpAdv().get(i);
                if (checked.getSearchConditionId().equals(condition.getSearchConditionId())) {
                  filterManager.getCheckedBeforeChangeSimpAdv().remove(checked);
                }
              }
            }

          }
      });
        // Returning false from onTouch lets the switch still handle the touch and toggle itself.
        holder.switchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // felengedéskor késleltetve újraépítjük és átméretezzük a szolgáltatások panelét
                    if (clickTime <= (System.currentTimeMillis() - 100)) {
                        clickTime = System.currentTimeMillis();
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                filterManager.getServicesGridParent().removeAllViews();
                                // After clearing, the expandable panel is put back as the first
                                // child, and the parent is then resized to fit its new content.
                                filterManager.getServicesGridParent().addView(filterManager.getServicesExpandable(), 0);
                                ViewAnimations.resizeToContent(filterManager.getServicesGridParent());

                            }
                        }, 100);
                    }
                }
                return false;
            }
        });
      // Applied last, so the switch shows the state taken from the manager above.
      holder.switchView.setChecked(condition.isRestricted());
    }
  }


  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Utas lista esetén a {@link R.layout#discount_for_passenger}, egyébként a
   * {@link R.layout#main_tab_route_ker_felt_row} layoutot használja.
   */
  @Override
  public RouteFilterAdapter.RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View v;
    if (isPassenger) {
      v = inflater.inflate(R.layout.discount_for_passenger ,parent, false);
    } else {
      v = inflater.inflate(R.layout.main_tab_route_ker_felt_row ,parent, false);
    }
    return new RouteViewHolder(v);
  }

  /**
   * Az elem azonosítója a pozíciója.
   */
  @Override
  public long getItemId(int position) {
    // Ids are positions, so they do not stay with an item when the list changes.
    return position;
  }

  protected final class RouteViewHolder extends RecyclerView.ViewHolder{
    private TextView nameText;
    private SwitchCompat switchView;
    /**
     * In passenger mode switchView stays null, which is why onBindViewHolder touches the switch
     * only when isPassenger is false.
     */
    public RouteViewHolder(View view) {
      super(view);
      if (isPassenger) {
        nameText = (TextView) view.findViewById(R.id.child_name);
      } else {
        nameText = (TextView) view.findViewById(R.id.kerfelt_nev);
        switchView = (SwitchCompat) view.findViewById(R.id.switch_kereses_feltetel);
      }
    }
  }

  /**
   * Az {@link #items} listából a bekapcsolt elemeket adja vissza.
   */
  public List<RouteCondition> getSelectedItems() {
    // Returns a new list in items order; it reflects the restricted flags, which each bind
    // overwrites from the FilterManager.
    List<RouteCondition> selected = new ArrayList<>();
    for (RouteCondition item : items) {
      if (item.isRestricted()) {
        selected.add(item);
      }
    }

    return selected;
  }

  /**
   * Bekapcsolja az első, megadott kódú elemet.
   */
  public void selectByCode( String code) {
    // Only the flag changes and no change notification is sent, so the switches on screen update
    // when rows are bound again; null items are skipped.
    for (RouteCondition item : items) {
      if ((item!=null) && item.getSearchConditionId().equals(code)) {
        item.setRestricted(true);
        return;
      }
    }
  }
  /**
   * Minden elemet kikapcsol.
   */
  public void clearSelection() {
    // Like selectByCode, this changes the model only, without notifying the adapter.
    for (RouteCondition item : items) {
      item.setRestricted(false);
    }
  }
}
