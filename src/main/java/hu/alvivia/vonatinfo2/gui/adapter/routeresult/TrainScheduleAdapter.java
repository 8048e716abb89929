/*
 * Expandable list of a train's stops. Each group is a stop row with the station name and the
 * scheduled and expected arrival and departure texts. Each group has one child row with
 * station-information and new-alert buttons. setStops splits the stops into hidden earlier ones
 * and shown upcoming ones, and revealNext brings hidden stops back one at a time. Tapping a child
 * row collapses its group, while its buttons start StationInfoActivity or NewAlertActivity; the
 * alert intent copies the journey fields, which stay null until setJourneyInfo is called.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.e.model.StopTime;
import hu.alvivia.vonatinfo2.e.model.TrainSchedule;
import hu.alvivia.vonatinfo2.gui.activity.NewAlertActivity;
import hu.alvivia.vonatinfo2.gui.activity.StationInfoActivity;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.StatusTextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Vonat menetrend fa listAdapter megvalósítása
 * A fa gyökerei az állomások
 */
public final class TrainScheduleAdapter extends BaseTrainAdapter implements View.OnClickListener
{
	private Context context;
	private LayoutInflater inflater;
	
	// az utazás adatai
	private String journeyNumber;
	private String journeyDate;
	private String journeyName;
	
	// a megjelenített állomások
	private List<TrainSchedule> upcomingStops = new ArrayList<>();
	/**
	 * Stops before the split point, in order; revealNext takes them back from the end of this
	 * list.
	 */
	private List<TrainSchedule> earlierStops = new ArrayList<>();
	
	// a legutolsó korábbi állomás visszakerül a megjelenített lista elejére
	@Override
	public boolean revealNext() {
		// Returns false and changes nothing once every hidden stop is shown. For example, hidden
		// [A, B] and shown [C] become hidden [A] and shown [B, C] after one call.
		boolean canShow = earlierStops.size() > 0;
		if (canShow) {
			upcomingStops.add(0, earlierStops.get(earlierStops.size() - 1));
			earlierStops.remove(earlierStops.size() - 1);
            notifyDataSetChanged();
		}
		return canShow;
	}
	
	public TrainScheduleAdapter(Context context) {
		super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
	}
	
	public void setJourneyInfo(String number, String date, String name) {
		journeyNumber = number;
		journeyDate = date;
		journeyName = name;
	}
	
	/**
	 * Az adapter számára a fára vonatkozó adatok beállítása
	 * @param trainSchedules        fában tovább küldendő adat (állomások)
	 */
	public void setStops(List<TrainSchedule> trainSchedules, boolean hasEarlierStops) {
		// Stops whose index is below this value go to earlierStops, and all others are shown.
		int lastPassedIndex;
		if (hasEarlierStops) {
			// Keeps as many stops hidden as the current split does; for example, with 2 stops
			// hidden, the first 2 of the new list are hidden again. The size is read here, before
			// the lists are cleared below.
			lastPassedIndex = earlierStops.size();
		} else {
			// az első, még el nem hagyott állomás indexe
			lastPassedIndex = -1;
			for (int i = 0; i < trainSchedules.size() && lastPassedIndex == -1; i++) {
				if (!trainSchedules.get(i).isPassed())
					lastPassedIndex = i;
			}
		}
		
		upcomingStops.clear();
		earlierStops.clear();
		int index = 0;
		for (TrainSchedule trainSchedule : trainSchedules) {
			if (index < lastPassedIndex)
				earlierStops.add(trainSchedule);
			else
				upcomingStops.add(trainSchedule);
			index++;
		}
		
		// If the split hid every stop, such as when the carried-over count is at least the new
		// list's length, all stops are shown instead; the list is empty only when the input is.
		if (upcomingStops.size() == 0) {
			upcomingStops.addAll(earlierStops);
			earlierStops.clear();
		}
		
		notifyDataSetChanged();
	}
	
	@Override
    public Object getChild(int groupPosition, int childPosition) {
		// The single child of each group is the same stop object as the group itself.
		return upcomingStops.get(groupPosition);
	}
	
	@Override
    public Object getGroup(int groupPosition) {
		return upcomingStops.get(groupPosition);
	}
	
	@Override
    public int getGroupCount() {
		return upcomingStops.size();
	}
	
	@Override
    public int getChildrenCount(int groupPosition) {
		// Each stop has exactly one detail row.
		return 1;
	}
	
	@Override
    public boolean hasStableIds() {
		return false;
	}
	
	@Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	@Override
    public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	/**
	 * Ids are positions and not stable, because revealNext shifts every position by one.
	 */
	@Override
    public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// A new child row gets the adapter as its own click listener, for collapsing, and the
		// holder as the listener of both buttons; the buttons therefore act on whichever stop was
		// bound to that row last.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.train_schedule_list_row_child, parent, false);
			
			holder = new ChildViewHolder();
			convertView.setOnClickListener(this);
			holder.newAlertButton = (ImageButton)convertView.findViewById(R.id.new_alert_button);
			holder.newAlertButton.setOnClickListener(holder);
			convertView.findViewById(R.id.station_information_button).setOnClickListener(holder);
			convertView.setTag(holder);
		}
		else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		
		TrainSchedule trainSchedule = upcomingStops.get(groupPosition);
		holder.stop = trainSchedule;
		
		// riasztás csak jövőbeli időponthoz állítható be
		Long timeStamp = trainSchedule.getTimeStamp();
		// Falls back to the offset when the stop has no timestamp.
		if (timeStamp == null) timeStamp = trainSchedule.getTimeOffset();
		// Both values are in seconds and are scaled to milliseconds before comparing with the
		// current time. A missing value or one already past makes the button invisible, but it
		// keeps its space in the layout.
		if (timeStamp == null || timeStamp * 1000 < new Date().getTime())
			holder.newAlertButton.setVisibility(View.INVISIBLE);
		else
			holder.newAlertButton.setVisibility(View.VISIBLE);
		// Saved so that a tap on this row can collapse its own group in the ExpandableListView it
		// sits in.
		holder.position = groupPosition;
		holder.listView = (ExpandableListView)parent;
		
		// The child and group rows of a stop use the same background call, based on the group
		// position and whether the stop is passed.
		return super.setRowBackground(convertView, groupPosition, trainSchedule.isPassed());
	}
	
	@Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.train_schedule_list_row_parent, parent, false);
			
			holder = new GroupViewHolder();
			holder.station = (TextView)convertView.findViewById(R.id.station);
			holder.arrivalSchedule = (TextView)convertView.findViewById(R.id.arrival_schedule_time);
			holder.arrivalExpected = (TextView)convertView.findViewById(R.id.arrival_expected_time);
			holder.departureSchedule = (TextView)convertView.findViewById(R.id.departure_schedule_time);
			holder.departureExpected = (TextView)convertView.findViewById(R.id.departure_expected_time);
			
			convertView.setTag(holder);
		}
		else {
			holder = (GroupViewHolder)convertView.getTag();
		}
		
		// The texts are set on every bind, so recycled rows show the current stop.
		TrainSchedule trainSchedule = upcomingStops.get(groupPosition);
		holder.station.setText(trainSchedule.getStationName());
		holder.arrivalSchedule.setText(trainSchedule.getTimeSource());
		holder.departureSchedule.setText(trainSchedule.getTimeDetail());
		
		// a forgalmi pótszöveg beállítása
		StatusTextUtil.showStatus(context,
				holder.arrivalExpected,
				trainSchedule.getTimeSource(),
				trainSchedule.getTimeExtra(),
				trainSchedule.getTimeSuffix());
		StatusTextUtil.showStatus(context,
				holder.departureExpected,
				trainSchedule.getTimeDetail(),
				trainSchedule.getTimeNote(),
				trainSchedule.getTimeLabel());
		return super.setRowBackground(convertView, groupPosition, trainSchedule.isPassed());
	}
	
	// a részletező sorra kattintás becsukja a csoportot
	@Override
	public void onClick(View view) {
		// Every child row carries a ChildViewHolder tag, which is set when the row is inflated.
		ChildViewHolder holder = (ChildViewHolder)view.getTag();
		holder.listView.collapseGroup(holder.position);
	}
	
	final class GroupViewHolder {
		TextView station;
		TextView arrivalSchedule;
		TextView arrivalExpected;
		TextView departureSchedule;
		TextView departureExpected;
	}
	
	final class ChildViewHolder implements View.OnClickListener{
		ImageButton newAlertButton;
		TrainSchedule stop;
		int position;
		public ExpandableListView listView;
		
		@Override
        public void onClick(View view) {
			Intent intent = null;
			int id = view.getId();
			if (id == R.id.station_information_button) {
				intent = new Intent(context, StationInfoActivity.class);
				intent.putExtra(StationInfoActivity.EXTRA_ID, stop.getStationId());
				intent.putExtra(StationInfoActivity.EXTRA_NAME, stop.getStationName());
			}
			else if (id == R.id.new_alert_button) {
				intent = new Intent(context, NewAlertActivity.class);
				Calendar calendar = DateUtils2.newBudapestCalendar();
				calendar.set(Calendar.SECOND, 0);
				intent.putExtra(NewAlertActivity.EXTRA_STATION_ID, stop.getStationId());
				intent.putExtra(NewAlertActivity.EXTRA_STATION_NAME, stop.getStationName());
				intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, journeyNumber);
				intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, journeyDate);
				intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, journeyName);
				// A stop without a StopTime gets no schedule, expected or alarm extras.
				StopTime stopTime = stop.getTime();
				if (stopTime != null) {
					intent.putExtra(NewAlertActivity.EXTRA_SCHEDULE_DATE, stopTime.formatScheduleArrival());
					intent.putExtra(NewAlertActivity.EXTRA_EXPECTED_DATE, stopTime.formatExpectedArrival());
					if (stopTime.getScheduleArrivalDate() != null) {
						// The alarm time is the scheduled arrival, or the scheduled departure when
						// the arrival is missing, converted from seconds to milliseconds. If
						// neither exists, no alarm date is added.
						intent.putExtra(NewAlertActivity.EXTRA_ALARM_DATE, stopTime.getScheduleArrivalDate() * 1000);
					}
					else if (stopTime.getScheduleDepartureDate() != null) {
						intent.putExtra(NewAlertActivity.EXTRA_ALARM_DATE, stopTime.getScheduleDepartureDate() * 1000);
					}
				}
			}
			else {
				// Clicks from any other view start nothing.
				return;
			}
			
			context.startActivity(intent);
		}
	}
}
