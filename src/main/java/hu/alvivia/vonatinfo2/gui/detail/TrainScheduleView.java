/*
 * Builds a train's schedule screen: a pull-to-refresh list whose adapter supplies the stops,
 * topped by two header views. The first header holds the train picker, the map, rating, chat and
 * history buttons, a train-type table, and delay and notice texts. The map, rating and chat
 * buttons all go through this view's onClick, which starts an activity with the picker's current
 * train id, name and number as extras. setTrain updates the picker and resets the adapter to an
 * empty stop list. setTrainTypes rebuilds the type table, and the history button forwards its
 * click to an optional listener.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.model.Sign;
import hu.alvivia.vonatinfo2.e.model.TrainBrand;
import hu.alvivia.vonatinfo2.e.model.TrainType;
import hu.alvivia.vonatinfo2.gui.activity.ChatActivity;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;
import hu.alvivia.vonatinfo2.gui.activity.RatingActivity;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.TrainScheduleAdapter;
import hu.alvivia.vonatinfo2.gui.view.PullToRefreshListView;
import hu.alvivia.vonatinfo2.gui.view.descript.DescriptImageButton;
import hu.alvivia.vonatinfo2.gui.view.picker.TrainPicker;
import hu.alvivia.vonatinfo2.scroll.ScrollVisibilityListener;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.RouteSignBinder;

import java.util.ArrayList;
import java.util.List;

public final class TrainScheduleView extends LinearLayout implements View.OnClickListener {
    public TrainScheduleView(Context context) {
        // No XML attributes and no default style: the view is built entirely in code.
        super(context, null, 0);

        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.inflater.inflate(R.layout.train_schedule, this, true);
        final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        PullToRefreshListView stationsList = (PullToRefreshListView) findViewById(R.id.stations_list);
        stationsList.setOnScrollListener(new ScrollVisibilityListener(rootLayout));

        // Inflated with no parent, so the layout attributes on the header's root element are not
        // applied.
        View content = this.inflater.inflate(R.layout.train_schedule_list_header, null);

        DescriptImageButton showHistoryButton = (DescriptImageButton) content.findViewById(R.id.show_history_button);
        // The listener field is read at click time, so a listener set later still takes effect. If
        // none is set, the click does nothing.
        showHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showHistoryListener != null) {
                    showHistoryListener.onShowHistoryClick();
                }
            }
        });
        // Headers are added before setAdapter below, which older ListView releases require.
        stationsList.addHeaderView(content);

        // Set onclick listeners
        mapButton = (ImageButton) content.findViewById(R.id.map_button);
        // The three buttons share this view's onClick, which tells them apart by view id.
        mapButton.setOnClickListener(this);

        View ratingButton = content.findViewById(R.id.rating_button);
        ratingButton.setOnClickListener(this);

        View chatButton = content.findViewById(R.id.chat_button);
        chatButton.setOnClickListener(this);

        this.trainPicker = (TrainPicker) content.findViewById(R.id.train_picker);

        this.trainTypeTable = (TableLayout) content.findViewById(R.id.train_type_table_layout);

        this.delayText = (TextView) content.findViewById(R.id.delay);
        this.delayReasonText = (TextView) content.findViewById(R.id.delay_reason);

        this.havariaInfo = (TextView) content.findViewById(R.id.havaria_info);
        // Each info text gets its own listener instance. Clicking shows that text's current
        // content in a dialog.
        this.havariaInfo.setOnClickListener(createInfoClickListener());

        this.uzletiInfo = (TextView) content.findViewById(R.id.uzleti_info);
        this.uzletiInfo.setOnClickListener(createInfoClickListener());

        // float header
        View tapbar = this.inflater.inflate(R.layout.train_schedule_list_float_header, null);
        // Added second, so it sits below the main header and above the stop rows.
        stationsList.addHeaderView(tapbar);

        adapter = new TrainScheduleAdapter(context);
        stationsList.setAdapter(adapter);

        // Set some view information
        final Resources res = getResources();
        // Converts 5 density-independent pixels to whole pixels with rounding. At density 2.0, 10
        // + 0.5 = 10.5 truncates to 10; at density 1.5, 7.5 + 0.5 = 8.0 gives 8.
        int scale = (int) (res.getDisplayMetrics().density * 5 + 0.5f);
        setPadding(0, scale, 0, scale);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.c_white));
    }

    // listener to onclick events on the map, rating and chat buttons
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Every branch copies the same three extras from the picker's current selection; only the
        // target activity differs. A click with any other id does nothing.
        if (id == R.id.map_button) {
            // start the MapActivity activity
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, this.trainPicker.getTrainId());
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, this.trainPicker.getTrainName());
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, this.trainPicker.getTrainNumber());
            context.startActivity(intent);
        } else if (id == R.id.rating_button) {
            // start the RatingActivity activity
            Intent intent = new Intent(context, RatingActivity.class);
            intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, this.trainPicker.getTrainId());
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, this.trainPicker.getTrainName());
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, this.trainPicker.getTrainNumber());
            context.startActivity(intent);
        } else if (id == R.id.chat_button) {
            // start the ChatActivity activity
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, this.trainPicker.getTrainId());
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, this.trainPicker.getTrainName());
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, this.trainPicker.getTrainNumber());
            context.startActivity(intent);
        }
    }

    // return the listener object
    private View.OnClickListener createInfoClickListener() {
        // The dialog has a null icon argument and an empty title. The context is cast to Activity,
        // so this view must be created with an Activity context for the click to work.
        // Concatenating with "" turns the CharSequence into a plain String, which drops any
        // styling.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // make a dialog
                if (v instanceof TextView) {
                    DialogHelper.showIconDialog(null, "", "" + ((TextView) v).getText(),
                            (Activity) TrainScheduleView.this.context);
                }
            }
        };
    }

    /**
     * The picker is updated together with the adapter, so the getters and the button extras refer
     * to the same train as the adapter. Stops are reset to an empty list, so rows from a previous
     * train do not remain.
     */
    public final void setTrain(String id, String name, String number) {
        this.trainPicker.selectTrain(id, name, number);
        this.adapter.setJourneyInfo(id, name, number);
        this.adapter.setStops(new ArrayList(), false);
    }

    public final void setTrainTypes(List<TrainType> types, TrainBrand brand) {
        // A null list keeps the previous rows, whereas an empty list clears the table.
        if (types == null) {
            return;
        }
        this.trainTypeTable.removeAllViews();

        for (final TrainType trainType : types) {
            // Inflated with no parent, so the row's own layout attributes are ignored when the
            // table adds it.
            final TableRow trainTypeRow = (TableRow) this.inflater.inflate(R.layout.train_type_row, null);
            final TextView routeName = (TextView) trainTypeRow.findViewById(R.id.route_name);
            final TextView trainTypeText = (TextView) trainTypeRow.findViewById(R.id.train_type);

            if (trainType.getRoute() != null) {
                routeName.setText(trainType.getRoute().getTitle());
            }
            if (trainType.getTrainTypeName() != null) {
                trainTypeText.setText(trainType.getTrainTypeName());
                // An empty colour string keeps black. Any other string goes to Color.parseColor,
                // which accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
                // text it cannot parse.
                String color = trainType.getColor();
                int c = Color.BLACK;
                if (!"".equals(color)) {
                    c = Color.parseColor(color);
                }
                trainTypeText.setTextColor(c);
            }

            if (brand != null) {
                // The shared brand object is borrowed: its logo is swapped for the type's logo
                // only while this row's sign is bound, then restored. This way, later rows and
                // other users of brand see the original logo.
                final Sign defBrand = brand.getLogo();
                if (trainType.getLogo() != null) {
                    brand.setLogo(trainType.getLogo());
                }

                RouteSignBinder.bindRouteSign(trainTypeRow.findViewById(R.id.route_sign), brand);
                brand.setLogo(defBrand);
            }

            this.trainTypeTable.addView(trainTypeRow);
        }
    }

    /**
     * These getters read the picker, so they reflect the last selection made through it.
     */
    public final String getTrainId() {
        return trainPicker.getTrainId();
    }

    public final String getTrainName() {
        return trainPicker.getTrainName();
    }

    public final String getTrainNumber() {
        return trainPicker.getTrainNumber();
    }

    public final void setOnShowHistoryButtonClickListener(ShowHistoryListener listener) {
        this.showHistoryListener = listener;
    }

    /**
     * Optional; while it is null, history clicks are ignored.
     */
    private ShowHistoryListener showHistoryListener;

    private LayoutInflater inflater;
    /**
     * Used to start activities and, after a cast to Activity, to show dialogs.
     */
    public Context context;

    private TrainPicker trainPicker;

    private TableLayout trainTypeTable;

    public TextView delayText;
    public TextView delayReasonText;
    public TextView havariaInfo;
    public TextView uzletiInfo;

    public ImageButton mapButton;

    /**
     * Supplies the stop rows shown below the two header views.
     */
    public TrainScheduleAdapter adapter;

    /**
     * Called when the history button is clicked; registered through
     * setOnShowHistoryButtonClickListener.
     */
    public interface ShowHistoryListener {
        void onShowHistoryClick();
    }
}
