/*
 * Tracks train map markers and picks their icons. register keeps three maps in step, so a train
 * can be found from its id or its marker, and its data from its id. The selected* fields hold the
 * current selection, and updateSelectedIcon puts the selected train's marker back to an unselected
 * icon and clears that selection. getIcon turns delay, operator, direction and selection into an
 * index into a table of 32 preloaded bitmaps.
 */
package hu.alvivia.vonatinfo2.util;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.e.model.Train2;

import java.util.HashMap;

public final class MarkerManager {
	public String selectedTrainId = null;
	public String selectedInfo = null;
	public String selectedLabel = null;
	public Marker selectedMarker = null;
	public boolean isSelected;
	public HashMap<String, Marker> markersById = new HashMap<>(); // marker and train id
	public HashMap<Marker, String> idsByMarker = new HashMap<>(); // marker and train id
	public HashMap<String, Train2> trainsById = new HashMap<>(); // id + train
	private BitmapDescriptor[] icons = new BitmapDescriptor[32]; // indexed by delay, operator, direction and selection
	
	/**
	 * Index layout: the delay band 0–3, plus 4 for the gyesev variants, plus 8 for the nodir
	 * variants, plus 16 for the selected variants. getIcon computes exactly these offsets, so
	 * reordering entries changes which icon each train gets.
	 */
	public MarkerManager() {
		// late - category - selected
		icons[0] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_mav_00_min_late);
		icons[1] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_mav_05_min_late);
		icons[2] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_mav_15_min_late);
		icons[3] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_mav_60_min_late);
		icons[4] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_gyesev_00_min_late);
		icons[5] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_gyesev_05_min_late);
		icons[6] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_gyesev_15_min_late);
		icons[7] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_gyesev_60_min_late);
		icons[8] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_mav_00_min_late);
		icons[9] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_mav_05_min_late);
		icons[10] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_mav_15_min_late);
		icons[11] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_mav_60_min_late);
		icons[12] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_gyesev_00_min_late);
		icons[13] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_gyesev_05_min_late);
		icons[14] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_gyesev_15_min_late);
		icons[15] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_gyesev_60_min_late);
		icons[16] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_mav_sel_00_min_late);
		icons[17] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_mav_sel_05_min_late);
		icons[18] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_mav_sel_15_min_late);
		icons[19] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_mav_sel_60_min_late);
		icons[20] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_gyesev_sel_00_min_late);
		icons[21] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_gyesev_sel_05_min_late);
		icons[22] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_gyesev_sel_15_min_late);
		icons[23] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_gyesev_sel_60_min_late);
		icons[24] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_mav_sel_00_min_late);
		icons[25] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_mav_sel_05_min_late);
		icons[26] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_mav_sel_15_min_late);
		icons[27] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_mav_sel_60_min_late);
		icons[28] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_gyesev_sel_00_min_late);
		icons[29] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_gyesev_sel_05_min_late);
		icons[30] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_gyesev_sel_15_min_late);
		icons[31] = BitmapDescriptorFactory.fromResource(R.drawable.ic_train_nodir_gyesev_sel_60_min_late);
	}
	
	public final void register(final String id, final Train2 t, final Marker marker) {
		// A null argument skips the whole registration, so the three maps never get out of step.
		if (id != null && t != null && marker != null) {
			markersById.put(id, marker);
			idsByMarker.put(marker, id);
			trainsById.put(id, t);
		}
	}

	public final void updateSelectedIcon() {
		// Expects selectedTrainId to be present in both trainsById and markersById.
		if (selectedTrainId != null) {
			Train2 train = trainsById.get(selectedTrainId);
			// The train's isVisible value is passed as the direction flag, and selection is false.
			markersById.get(selectedTrainId).setIcon(getIcon(train.getDelay(), train.getRouteLine(), train.isVisible(), false));
			selectedTrainId = null;
			selectedInfo = null;
			selectedMarker = null;
		}
	}

	public final BitmapDescriptor getIcon(Integer delay, String routeLine, final boolean hasDirection, final boolean isSelected) {
		// A missing delay is treated as on time.
		if (delay == null)
			delay = 0;
		int late;
		// Bands: under 6 gives 0, 6–14 gives 1, 15–59 gives 2, and 60 or more gives 3; a negative
		// delay falls in the first band.
		if (delay < 6) {
			late = 0;
		} else if (delay < 15) {
			late = 1;
		} else if (delay < 60) {
			late = 2;
		} else {
			late = 3;
		}
		int operator;
		// Any routeLine other than exactly "MAV", including null, picks the gyesev set.
		if ("MAV".equals(routeLine)) {
			operator = 0;
		} else {
			operator = 4;
		}
		int sort;
		if (hasDirection) {
			sort = 0;
		} else {
			sort = 8;
		}
		int selected;
		if (isSelected) {
			selected = 16;
		} else {
			selected = 0;
		}
		// Example: delay 20, routeLine "MAV", with direction and selected gives 2 + 0 + 0 + 16 =
		// 18, the mav_sel_15_min_late icon; the largest sum, 3 + 4 + 8 + 16 = 31, is the last
		// slot.
		int c = late + operator + sort + selected;
		return icons[c];
	}
}
