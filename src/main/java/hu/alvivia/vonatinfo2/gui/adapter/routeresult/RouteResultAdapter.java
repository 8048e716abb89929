/*
 * Feeds the expandable list of train offers on the route result screen, with one group row per
 * offer and exactly one child row under it. A group row shows times, duration, transfers, price,
 * walking time, service symbols and a disruption icon. Its cart icon checks the offer: an offer
 * with one ticket package starts the passenger-data flow, and an offer with several switches the
 * shared mode to "cart" and expands the group to list the packages. A tap elsewhere on the row
 * switches the mode back to "detail", where the child lists the legs and offers share and map
 * actions. The mode, the most recently bound group holder and the selected route are mutable
 * fields shared by all rows, and every expand or collapse goes through the static
 * RouteResultActivity.routeList.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.e.model.ServiceDetail;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;
import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.RouteResultActivity;
import hu.alvivia.vonatinfo2.gui.activity.UserDataProgressBarActivity;
import hu.alvivia.vonatinfo2.gui.view.RouteView;
import hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView.AnimatedExpandableListAdapter;
import hu.alvivia.vonatinfo2.model.AppState;
import hu.alvivia.vonatinfo2.model.OrderDetails;
import hu.alvivia.vonatinfo2.model.TicketPackage;
import hu.alvivia.vonatinfo2.model.TrainInfo;
import hu.alvivia.vonatinfo2.model.TrainOffer;
import hu.alvivia.vonatinfo2.model.TrainQuery;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.AppConfig;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.EmulatorDetector;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PriceFormatter;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.StatusTextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class RouteResultAdapter extends AnimatedExpandableListAdapter implements View.OnClickListener {

    /**
     * Dialog and chooser paths cast this to Activity, so the adapter must be created with an
     * Activity context.
     */
    Context context;
    /**
     * Group positions index straight into this list, and getGroupCount reads its size on every
     * call.
     */
    public List<TrainOffer> routes;
    /**
     * Either "detail" or "cart". It is shared by all groups and read when a child row is built, so
     * changing it only shows once the child is rebuilt by collapsing and re-expanding the group.
     */
    String mode = "detail";
    private LayoutInflater inflater;
    /**
     * Index of the group whose cart icon shows the collapse image. A value of -1 means no group.
     */
    int expandedPosition = -1;
    /**
     * Used in the share subject and the calendar title. The calendar fallback description splits
     * it at its first '-'.
     */
    private String tripTitle;
    String searchQuery;
    /**
     * Replaced on every getGroupView call. showCollapseIcon, updateActionIcon, setPriceVisibility
     * and buildServiceDialog all act on this holder, which means on the row bound most recently.
     */
    private GroupViewHolder holder;
    TrainOffer selectedRoute;
    TicketPackage selectedLeg;
    private String notes;
    /**
     * Set by GroupViewHolder.onClick to the first expanded group it finds, or -1 if none is
     * expanded.
     */
    private int lastExpandedPosition = -1;

    public RouteResultAdapter(Context context, List<TrainOffer> trainOffers, String tripTitle, String searchQuery, String note) {
        this.context = context;
        this.routes = trainOffers;
        this.tripTitle = tripTitle;
        this.searchQuery = searchQuery;
        this.notes = note;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the whole offer, and childPosition is ignored because each group has a
        // single child.
        return routes.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A new child view is inflated on every call and convertView is never reused, so the
        // content always matches the current mode.
        final View view = inflater.inflate(R.layout.route_result_list_row_child, parent, false);

        // Cart mode adds one TicketRow per ticket package of the offer.
        if (mode.equals("cart")) {

            view.setTag(new CartViewHolder());

            view.setOnClickListener(this);

            final GridLayout grid = (GridLayout) view.findViewById(R.id.grid_layout);

            // Storing the route here means building a cart child also changes the shared
            // selection.
            selectedRoute = routes.get(groupPosition);
            if (selectedRoute != null) {
                // Counting starts at 1 so that i equals the list size on the last package. With 3
                // packages, rows 1 and 2 hide their bottom line and row 3 shows it.
                int i = 1;
                for (TicketPackage selectedleg : selectedRoute.getTravelPackages()) {
                    TicketRow ticketRow;
                    if (notes == null) {
                        notes = "";
                    }
                    ticketRow = new TicketRow(context, selectedleg, selectedRoute, searchQuery);

                    grid.addView(ticketRow);
                    grid.invalidate();
                    grid.requestLayout();

                    // Only the last ticket package row shows its bottom divider
                    if (i != selectedRoute.getTravelPackages().size()) {
                        ticketRow.setBottomLineVisibility(View.GONE);
                    } else {
                        ticketRow.setBottomLineVisibility(View.VISIBLE);
                    }
                    i++;
                }
            }

        } else if (mode.equals("detail")) {
            // Detail mode adds one RouteView per leg and then a closing row.
            final ChildViewHolder holder = new ChildViewHolder();
            view.setTag(holder);
            view.setOnClickListener(this);
            final GridLayout grid = (GridLayout) view.findViewById(R.id.grid_layout);
            final List<TrainInfo.Detail> routeDetails = routes.get(groupPosition).getDetails();
            int i = 0;
            boolean isLast = false;
            boolean prevHasNote = false;
            TrainInfo.Detail routeDetail = null;
            for (Iterator<TrainInfo.Detail> it = routeDetails.iterator(); it.hasNext(); i++) {
                Long nextTime = null;
                routeDetail = it.next();
                // The last leg gets its own getDelayMillis as nextTime, and every other leg gets
                // the next leg's scheduled time. With 3 legs: leg 0 gets legs[1] scheduled, leg 1
                // gets legs[2] scheduled, and leg 2 gets legs[2] delay.
                if (i + 1 == routeDetails.size()) {
                    nextTime = routeDetails.get(i).getDelayMillis();
                } else if (i + 1 < routeDetails.size()) {
                    nextTime = routeDetails.get(i + 1).getScheduledMillis();
                }

                if (i + 1 == routeDetails.size()) {
                    isLast = true;
                }

                // The two flags passed here mean "is the first leg" (i == 0) and "did the previous
                // leg carry a local note".
                RouteView routeView = new RouteView(context, routeDetail, nextTime, isLast, false, i == 0, prevHasNote);
                grid.addView(routeView);
                grid.invalidate();
                grid.requestLayout();
                // Only the first leg keeps its action icons. The share and map icons are wired
                // there and record the group position for ChildViewHolder.onClick.
                if (i > 0) {
                    routeView.hideActionIcons();
                } else {
                    holder.shareIcon = (ImageView) view.findViewById(R.id.share_icon);
                    holder.shareIcon.setOnClickListener(holder);
                    holder.position = groupPosition;

                    holder.mapIcon = (ImageView) view.findViewById(R.id.map_icon);
                    // The time value is in seconds, so it is multiplied by 1000 for
                    // DateUtils.isToday. The map icon shows only when the first leg falls on
                    // today.
                    holder.mapIcon.setVisibility(DateUtils.isToday(routeDetail.getDelayMillis() * 1000) ? View.VISIBLE : View.GONE);
                    holder.mapIcon.setOnClickListener(holder);
                    holder.position = groupPosition;
                }

                // Carries forward whether this leg had a local note, so the next RouteView, or the
                // closing row, can use it.
                if (routeDetail.getLocalNote() != null) {
                    prevHasNote = true;
                } else {
                    prevHasNote = false;
                }
            }

            // Closing row for the final arrival
            RouteView routeView = new RouteView(context, routeDetail, null, true, true, false, prevHasNote);
            grid.addView(routeView);
            grid.invalidate();
            grid.requestLayout();
        }

        // Gives the child the same stripe colour as its group.
        return prepareRowView(view, groupPosition, context);
    }

    @Override
    public int getGroupCount() {
        return routes.size();
    }

    // Each route has a single child row
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return routes.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        final TrainOffer route = routes.get(groupPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.route_result_list_row_parent, parent, false);
        }

        // Odd positions use the second stripe colour; prepareRowView applies the same mapping
        // again at the end.
        if (groupPosition % 2 == 1) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.c_listRowBackground2));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.c_listRowBackground1));
        }

        holder = new GroupViewHolder();
        holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.clicklayout);
        holder.changeText = (TextView) convertView.findViewById(R.id.change);
        holder.fareText = (TextView) convertView.findViewById(R.id.fare);
        holder.departureText = (TextView) convertView.findViewById(R.id.departure);
        holder.arrivalText = (TextView) convertView.findViewById(R.id.arrival_layout);
        holder.durationText = (TextView) convertView.findViewById(R.id.duration);
        holder.serviceText = (TextView) convertView.findViewById(R.id.szolgaltatas_icon);
        holder.disruptionIcon = (ImageView) convertView.findViewById(R.id.havaria_icon);
        holder.trainIcon = (ImageView) convertView.findViewById(R.id.train);
        holder.cartIcon = (ImageView) convertView.findViewById(R.id.cart_icon);
        holder.startLateText = (TextView) convertView.findViewById(R.id.start_late);
        holder.arriveLateText = (TextView) convertView.findViewById(R.id.arrive_late);
        holder.walkmanIcon = (ImageView) convertView.findViewById(R.id.walkman);
        holder.walkDurationText = (TextView) convertView.findViewById(R.id.walk_duration);



        holder.clickLayout.setOnClickListener(holder);
        holder.changeText.setOnClickListener(holder);
        holder.fareText.setOnClickListener(holder);
        holder.departureText.setOnClickListener(holder);
        holder.arrivalText.setOnClickListener(holder);
        holder.durationText.setOnClickListener(holder);
        holder.serviceText.setOnClickListener(holder);
        holder.trainIcon.setOnClickListener(holder);

        convertView.setTag(holder);

        // Only the group recorded in expandedPosition shows the collapse icon; every other group
        // shows the cart or remove-cart icon chosen by updateActionIcon.
        if (groupPosition != expandedPosition) {
            updateActionIcon(route);
        } else {
            showCollapseIcon();
        }

        // Times are shown as H:mm. Line breaks in the formatted duration become spaces so it fits
        // on one line.
        holder.departureText.setText(DateUtils2.formatTime(route.getDepartureDateMillis(), "H:mm"));
        holder.arrivalText.setText(DateUtils2.formatTime(route.getArrivalDateMillis(), "H:mm"));
        holder.durationText.setText(DateUtils2.formatDuration(route.getDepartureDateMillis(), route.getArrivalDateMillis()).replace("\n", " "));

        // A non-null details list is read at index 0, so it must not be empty.
        if (route.getDetails() != null) {
            TrainInfo.Detail first = route.getDetails().get(0);
            StatusTextUtil.showStatus(context, holder.startLateText, first.getTimeLabel(), first.getTrainNameText(), first.getTrainTypeText());
        }
        if (route.getLastDetail() != null) {
            TrainInfo.Detail last = route.getLastDetail();
            StatusTextUtil.showStatus(context, holder.arriveLateText, last.getPlatformNote(), last.getDepartureStationName(), last.getArrivalStationName());
        }

        Boolean walked = Boolean.FALSE;
        long walkingTime = 0l;
        // Both the walking icon and the walking text are hidden first, because convertView may
        // still show them from another offer.
        setPriceVisibility(false);
        holder.walkDurationText.setText("");

        // Sum the duration of the walking legs
        if (route.getDetails() != null) {
            for (TrainInfo.Detail detail : route.getDetails()) {
                if (detail.getLocalNote() != null) {
                    // For each leg with a local note, the end and start times are each passed
                    // through toWholeMinuteSeconds, and end minus start is added to the total. For
                    // example, two such legs giving 300 and 420 add up to 720.
                    long endWalk = DateUtils2.toWholeMinuteSeconds(detail.getDelayMillis());
                    long startWalk = DateUtils2.toWholeMinuteSeconds(detail.getScheduledMillis());
                    walkingTime += endWalk - startWalk;
                    walked = Boolean.TRUE;
                }
            }
        }

        if (walked) {
            holder.walkDurationText.setText(DateUtils2.formatMinutes(walkingTime));
            setPriceVisibility(true);
        }

        // The checks run in order and the first one that matches wins. Only an offer that passes
        // every check gets to the package handling.
        holder.cartIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Taps within two seconds of the last recorded tap are ignored, and a passing tap
                // records its own time.
                if (isRecentClick()) {
                    return;
                }
                markClick();

                VonatInfo.checkUserData();
                // While user data is still pending, the progress activity is opened instead of any
                // order step.
                if (VonatInfo.isUserDataPending()) {
                    Intent intent = new Intent(context, UserDataProgressBarActivity.class);
                    AppConfig.debugMode = false;
                    context.startActivity(intent);
                } else if (isPriceRestricted(route)) {
                    DialogHelper.showInfoMessageRes(R.string.place_sold_out, (Activity) context);
                } else if (hasNoSegments(route)) {
                    DialogHelper.showInfoMessageRes(R.string.choose_another_offer, (Activity) context);
                } else if (route.getPrice() == null || route.getPrice().equals("0")) {
                    DialogHelper.showInfoMessageRes(R.string.zero_price, (Activity) context);
                } else if (route.getDepartureDateMillis() < DateUtils2.getBudapestUnixSeconds() || !route.isTicketAvailable()) {
                    DialogHelper.showInfoMessageRes(R.string.choose_another_offer, (Activity) context);
                } else {

                    // This is true when the mode was anything other than "cart" before this tap,
                    // and it decides below whether an expanded group gets rebuilt.
                    boolean wasCartMode = !mode.equals("cart");
                    mode = "cart";

                    if (route.getTravelPackages() != null) {
                        // A single ticket package goes straight to the passenger data; several are listed in the child row
                        if (route.getTravelPackages().size() == 1) {
                            selectedLeg = route.getTravelPackages().get(0);
                            selectedRoute = route;

                            // The current order holds the package, the offer and the search date
                            // string, and the current trip is cleared.
                            AppState appstate = new AppState();

                            appstate.setDeparture(selectedLeg);
                            appstate.setArrival(selectedRoute);
                            appstate.setSelectedDate(searchQuery);
                            VonatInfo.setCurrentOrder(appstate);
                            VonatInfo.setCurrentTrip((OrderDetails) null);

                            // When buildPlacedItems returns true, the placed items are sent and,
                            // if the user is not logged in, a login is requested with
                            // PassengerAndDataActivity as the pending target. A logged-in user
                            // starts no activity in this branch.
                            if (OverReservationManager.buildPlacedItems(selectedLeg, selectedRoute)) {
                                OverReservationManager.sendPlacedItems();

                                if (!SessionManager.isLoggedIn()) {
                                    OverReservationManager.setRequestSent(true);
                                    ActivityLauncher.setPendingData(PassengerAndDataActivity.class);
                                    SessionManager.requireLogin(context);
                                }
                            } else if (!SessionManager.isLoggedIn()) {
                                ActivityLauncher.setPendingData(PassengerAndDataActivity.class);
                                SessionManager.requireLogin(context);
                            } else {
                                Intent intent = new Intent(context, PassengerAndDataActivity.class);
                                context.startActivity(intent);
                            }
                        } else {
                            // With several packages the tap toggles the group open or closed.
                            final boolean alreadyExpanded = RouteResultActivity.routeList.isGroupExpanded(groupPosition);

                            // Closes every other group, then expands this one so its child is
                            // built in cart mode.
                            if (!alreadyExpanded) {
                                collapseAllGroups();
                                RouteResultActivity.routeList.expandGroup(groupPosition);
                                updateActionIcon(route);
                                expandedPosition = groupPosition;
                            } else {
                                // Collapses the group. If the mode just changed from "detail" to
                                // "cart", the group is expanded again at once so the child is
                                // rebuilt with package rows. Otherwise it stays closed and no
                                // group is marked as expanded.
                                RouteResultActivity.routeList.collapseGroup(groupPosition);

                                if (wasCartMode) {
                                    RouteResultActivity.routeList.expandGroup(groupPosition);
                                    showCollapseIcon();
                                    expandedPosition = groupPosition;
                                } else {
                                    updateActionIcon(route);
                                    expandedPosition = -1;
                                }
                            }
                        }
                    }
                }
            }
        });

        // GroupViewHolder.onClick uses this position to find the offer and the group to toggle.
        holder.position = groupPosition;
        holder.serviceText.setTypeface(VonatInfo.typeface);

        // Each distinct symbol character is appended once, followed by a space. Symbols A, B, A
        // give "A B ". A stub with a null symbol adds "" plus a space, so even that text is
        // non-empty.
        StringBuilder codificationbuilder = new StringBuilder();
        List<String> serialized = new ArrayList<>();
        if (route.getTicketStubs() != null) {
            for (ServiceDetail servicedetail : route.getTicketStubs()) {

                String codification = "";
                if (servicedetail.getSymbol() != null)
                    codification = servicedetail.getSymbol().getFontChar();

                if (!serialized.contains(codification)) {
                    codificationbuilder.append(codification);
                    codificationbuilder.append(" ");
                    serialized.add(codification);
                }
            }
        }
        if (codificationbuilder.toString().length() > 0) {
            String codifications = codificationbuilder.toString();
            holder.serviceText.setText(codifications);
            // Replaces the holder listener set earlier, so a tap on the service text opens the
            // symbol dialog instead of toggling the row.
            holder.serviceText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.create();
                    builder.setCancelable(false);
                    View view = buildServiceDialog(route);
                    builder.setView(view);
                    builder.setPositiveButton(
                            R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.show();
                }
            });
        } else {
            holder.serviceText.setText("");
        }

        // The disruption icon and the service symbols take turns: a collapsed row shows the
        // warning icon and an expanded row shows the symbols.
        if (hasHavariaWarning(route)) {
            holder.disruptionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.create();
                    builder.setCancelable(false);
                    // Builds a one-row version of the service dialog layout holding the warning
                    // drawable and message.
                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_service, null, false);
                    TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table_layout);

                    TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.dialog_service_row, null);
                    TextView symbolText = (TextView) tableRow.findViewById(R.id.icon);
                    TextView name = (TextView) tableRow.findViewById(R.id.name);
                    name.setText(context.getResources().getString(R.string.havaria_warning_message));
                    Drawable img = context.getResources().getDrawable(R.drawable.ic_warning_red);
                    int h = img.getIntrinsicHeight();
                    int w = img.getIntrinsicWidth();
                    img.setBounds(0, 0, w, h);
                    symbolText.setText("");
                    symbolText.setCompoundDrawables(img, null, null, null);
                    tableLayout.addView(tableRow);

                    builder.setView(view);
                    builder.setPositiveButton(
                            R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.show();
                }
            });
            // The warning icon and the service symbols share the same place
            holder.serviceText.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            holder.disruptionIcon.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        } else {
            holder.serviceText.setVisibility(View.VISIBLE);
            holder.disruptionIcon.setVisibility(View.GONE);
        }

        // An offer whose colour equals deep_pink gets the bus icon, and any other offer gets the
        // train icon. Either icon is then tinted with the offer's colour.
        if (route.getColourValue() == context.getResources().getColor(R.color.deep_pink)) {
            holder.trainIcon.setImageResource(R.drawable.ic_directions_bus_black_48dp);
        } else {
            holder.trainIcon.setImageResource(R.drawable.ic_train_black_48dp);
        }

        holder.trainIcon.setColorFilter(route.getColourValue());

        if (route.getTransferNumber() != null) {
            // An empty string or "0" means no transfers, so no change text is shown. For example,
            // "2" gives "2 " followed by the change string.
            boolean isDirectJourney = route.getTransferNumber().equals("") || route.getTransferNumber().equals("0");
            if (!isDirectJourney) {
                String str = route.getTransferNumber() + " ";
                str = str + context.getString(R.string.change);
                holder.changeText.setText(str);
            } else {
                holder.changeText.setText("");
            }
        } else {
            holder.changeText.setText("");
        }

        // The formatted price is overwritten when seat status text is present. A restricted offer
        // shows that status text instead, and an available offer with status text shows nothing.
        String price = route.getPrice();
        price = PriceFormatter.parseAndFormatPrice(price);
        holder.fareText.setText(price);
        if (isPriceRestricted(route)) {
            holder.fareText.setText(route.getSeatStatus());
        } else if (route.getSeatStatus() != null && !route.getSeatStatus().isEmpty()) {
            holder.fareText.setText("");
        }

        return prepareRowView(convertView, groupPosition, context);
    }

    /**
     * Gives a group row and its child the group's stripe colour: even groups the first list row
     * colour, odd groups the second. Returns v so the call can be chained.
     */
    private static View prepareRowView(View v, int groupPosition, Context context) {
        if (groupPosition % 2 == 0) {
            v.setBackgroundColor(ContextCompat.getColor(context, R.color.c_listRowBackground1));
        } else {
            v.setBackgroundColor(ContextCompat.getColor(context, R.color.c_listRowBackground2));
        }
        return v;
    }

    /**
     * True only when the seat status text is non-empty and no ticket is available. For example, a
     * status of "sold" with isTicketAvailable false gives true; the same status with a ticket
     * available gives false.
     */
    static boolean isPriceRestricted(TrainOffer route) {
        return route.getSeatStatus() != null && !route.getSeatStatus().isEmpty() && !route.isTicketAvailable();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Every clickable part of a group row except the cart and disruption icons shares this
     * listener, which switches to detail mode and toggles the group.
     */
    final class GroupViewHolder implements View.OnClickListener {

        TextView changeText;
        TextView fareText;
        TextView departureText;
        TextView arrivalText;
        TextView durationText;
        TextView startLateText;
        TextView arriveLateText;
        TextView walkDurationText;
        TextView serviceText;
        ImageView trainIcon;
        ImageView disruptionIcon;
        ImageView cartIcon;
        ImageView walkmanIcon;
        LinearLayout clickLayout;
        int position;

        @Override
        public void onClick(View v) {

            // True when the adapter was in cart mode, and it decides below whether an already
            // expanded group is rebuilt.
            boolean wasNotDetail = !mode.equals("detail");
            mode = "detail";

            selectedRoute = routes.get(position);

            // Scans the groups in order and remembers the first expanded one. If that group is not
            // the tapped one, it is collapsed.
            lastExpandedPosition = -1;
            if (RouteResultActivity.routeList != null) {
                for (int i = 0; i < routes.size(); i++) {
                    if (RouteResultActivity.routeList.isGroupExpanded(i)) {
                        lastExpandedPosition = i;
                        break;
                    }
                }
            }

            if ((lastExpandedPosition >= 0) && (lastExpandedPosition != position)) {
                RouteResultActivity.routeList.collapseGroup(lastExpandedPosition);
            }

            final boolean alreadyExpanded = RouteResultActivity.routeList.isGroupExpanded(position);

            // Expands the group with animation. For every group but the first, a scroll moves it
            // to the top after a 382 ms delay, using a 382 ms scroll duration.
            if (!alreadyExpanded) {
                RouteResultActivity.routeList.expandGroupWithAnimation(position);
                if (position > 0) {
                    RouteResultActivity.routeList.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            RouteResultActivity.routeList.smoothScrollToPositionFromTop(position, 0, 382);
                        }
                    }, 382);
                }
            } else {
                // Collapses the group. If the mode was "cart", the group is expanded again at once
                // so its child is rebuilt with leg rows.
                RouteResultActivity.routeList.collapseGroupWithAnimation(position);
                if (wasNotDetail) {
                    RouteResultActivity.routeList.expandGroupWithAnimation(position);
                    if (position > 0) {
                        RouteResultActivity.routeList.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                RouteResultActivity.routeList.smoothScrollToPositionFromTop(position, 0, 382);
                            }
                        }, 382);
                    }
                }
            }
            // Clearing this makes the next bind of any group show the cart or remove-cart icon
            // rather than the collapse icon.
            expandedPosition = -1;
        }
    }

    /**
     * Handles the share and map icons on the first leg row of a detail child, using the group
     * position stored when the row was built.
     */
    final class ChildViewHolder implements View.OnClickListener {
        int position;
        ImageView shareIcon;
        ImageView mapIcon;

        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            if (viewID == R.id.share_icon) {
                // The chooser is built around a plain email send intent. Extra initial intents are
                // added for calendar apps whose package name contains "android.calendar", and for
                // packages containing "android.gm" when not running on an emulator.
                PackageManager pm = context.getPackageManager();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                fillShareIntent(position, sendIntent);

                Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
                calendarIntent.setType("vnd.android.cursor.item/event");
                List<Intent> shareIntents = new ArrayList<Intent>();

                List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(calendarIntent, 0);
                if (resolveInfoList != null) {
                    for (int i = 0; i < resolveInfoList.size(); i++) {
                        ResolveInfo resolveInfo = resolveInfoList.get(i);
                        if (resolveInfo.activityInfo.packageName.contains("android.calendar")) {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_INSERT);
                            TrainOffer routeResult = routes.get(position);
                            intent.setType("vnd.android.cursor.item/event");
                            // Offer times are in seconds and are multiplied by 1000 for the
                            // calendar's millisecond extras. The event timezone is fixed to
                            // Europe/Budapest.
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, routeResult.getDepartureDateMillis() * 1000);
                            intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Budapest");
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, routeResult.getArrivalDateMillis() * 1000);
                            intent.putExtra(CalendarContract.Events.ALL_DAY, false);
                            intent.putExtra(CalendarContract.Events.TITLE, context.getString(R.string.email_subject) + " " + tripTitle);
                            StringBuilder builder = new StringBuilder();
                            String trainDescription = buildTrainDescription(routeResult);
                            if (!trainDescription.equals("")) {
                                builder.append(trainDescription);
                                intent.putExtra(CalendarContract.Events.DESCRIPTION, builder.toString());
                            } else {
                                // Expects tripTitle in the form "A - B", with at least one
                                // character before the '-'. The start name stops one character
                                // before the dash, giving "A", and the arrival keeps the text
                                // after the dash, giving " B".
                                String start = tripTitle.substring(0,tripTitle.indexOf('-')-1);
                                start = start + "(" + DateUtils2.formatTime(routeResult.getDepartureDateMillis(), "H:mm") + ")";
                                String arrival = tripTitle.substring(tripTitle.indexOf('-')+1);
                                arrival = arrival + "(" + DateUtils2.formatTime(routeResult.getArrivalDateMillis(), "H:mm") + ")";
                                intent.putExtra(CalendarContract.Events.DESCRIPTION, start + "\n" + arrival);
                            }

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            shareIntents.add(intent);
                        }
                    }
                }

                resolveInfoList = pm.queryIntentActivities(sendIntent, 0);

                if (resolveInfoList != null) {

                    for (int i = 0; i < resolveInfoList.size(); i++) {
                        ResolveInfo resolveInfo = resolveInfoList.get(i);
                        String packageName = resolveInfo.activityInfo.packageName;

                        // A package containing "android.email" becomes the target of the base send
                        // intent, and if several packages match, the last one wins.
                        if (packageName.contains("android.email")) {
                            sendIntent.setPackage(packageName);
                        } else if (packageName.contains("android.gm")) {
                            if (!EmulatorDetector.isEmulator()) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                                intent.setAction(Intent.ACTION_SEND);

                                fillShareIntent(position, intent);
                                shareIntents.add(intent);
                            }
                        }
                    }
                }

                // The collected calendar and mail intents are offered in the chooser next to the
                // base send intent.
                Intent[] extraIntents = shareIntents.toArray(new Intent[shareIntents.size()]);
                Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.sharing_dialog_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                try {
                    ((Activity) context).startActivityForResult(chooser, 0);
                } catch (ActivityNotFoundException ex) {
                    DialogHelper.showIconDialog(null,
                            context.getString(R.string.error),
                            context.getString(R.string.sharing_dialog_error),
                            (Activity) context);
                }
            } else if (viewID == R.id.map_icon) {
                TrainOffer route = routes.get(position);

                List<TrainQuery> stationRoutes = new ArrayList<>();

                // One TrainQuery is built for each leg that has a train name; legs without one are
                // skipped. The list goes to MapActivity as a Gson JSON string.
                for (TrainInfo.Detail detail : route.getDetails()) {
                    if (detail.getTrainName() != null) {
                        TrainQuery tQuery = new TrainQuery(detail.getTrainName(), detail.getDepartureStationId(), detail.getArrivalStationId());
                        stationRoutes.add(tQuery);
                    }
                }

                Gson gson = new Gson();

                String json = gson.toJson(stationRoutes);
                Intent intent = new Intent(context, MapActivity.class);
                intent.putExtra(MapActivity.INTENT_EXTRA_TRAIN_STAGES, json);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns "" when there are no details. Otherwise each leg adds three lines and then a blank
     * line: the train label (or the local note, or "---"), then the time label with the departure
     * station name, then the platform note with the arrival station name. Station names are looked
     * up through StationQueries for each leg.
     */
    private String buildTrainDescription(TrainOffer routeResult) {
        String trainDesc = "";
        List<TrainInfo.Detail> details = null;
        StringBuilder builder = new StringBuilder();

        if (routeResult.getDetails() != null) {
            if (routeResult.getDetails().size() > 0) {
                details = routeResult.getDetails();
                for (TrainInfo.Detail detail : details) {

                    HashSet<String> setStationIds = new HashSet<>();
                    setStationIds.add(detail.getDepartureStationId());
                    setStationIds.add(detail.getArrivalStationId());

                    if (detail.getFullTrainLabel() != null && !detail.getFullTrainLabel().equals("")) {
                        builder.append(context.getString(R.string.train_with_colon));
                        builder.append(" ");
                        // Keeps the label up to one character before its first '('. "X 12 (y)"
                        // becomes "X 12", which requires a '(' at index 1 or later.
                        builder.append(detail.getFullTrainLabel().substring(0, detail.getFullTrainLabel().indexOf('(') - 1));
                    } else if (detail.getLocalNote() != null && !detail.getLocalNote().equals("")) {
                        builder.append(detail.getLocalNote());
                    } else {
                        builder.append("---");
                    }
                    builder.append("\n");

                    if (detail.getTimeLabel() != null && !detail.getTimeLabel().equals("")) {
                        builder.append(detail.getTimeLabel());
                        builder.append(" ");
                    }

                    HashMap<String, String> mapIdAndName = StationQueries.fetchNamesByIds(setStationIds);
                    // If the lookup finds no names at all, both station lines are left out,
                    // including their line breaks.
                    if (mapIdAndName.size() > 0) {
                        builder.append(mapIdAndName.get(detail.getDepartureStationId()));
                        builder.append("\n");
                    }

                    if (detail.getPlatformNote() != null && !detail.getPlatformNote().equals("")) {
                        builder.append(detail.getPlatformNote());
                        builder.append(" ");
                    }

                    if (mapIdAndName.size() > 0) {
                        builder.append(mapIdAndName.get(detail.getArrivalStationId()));
                        builder.append("\n\n");
                    }
                }
                trainDesc = builder.toString();
            }
        }

        return trainDesc;
    }

    /**
     * Fills a message/rfc822 send intent with a subject and a body. The body holds the trip title,
     * the departure and arrival dates and times, the formatted price and the per-leg description.
     */
    private void fillShareIntent(int position, Intent sendIntent) {

        TrainOffer route = routes.get(position);
        String shareBody = tripTitle + "\n\n"
                + context.getString(R.string.departure_with_colon)
                + " " + DateUtils2.formatTime(route.getDepartureDateMillis(), "yyyy.MM.dd.")
                + " " + DateUtils2.formatTime(route.getDepartureDateMillis(), "H:mm") + "\n"
                + context.getString(R.string.arrival_with_colon)
                + " " + DateUtils2.formatTime(route.getArrivalDateMillis(), "yyyy.MM.dd.")
                + " " + DateUtils2.formatTime(route.getArrivalDateMillis(), "H:mm") + "\n\n"
                + context.getString(R.string.price_with_colon)
                + " " + PriceFormatter.parseAndFormatPrice(route.getPrice()) + "\n\n"
                + buildTrainDescription(route);

        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject) + " " + tripTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Like the two icon helpers below, this changes the cart icon of the most recently bound group
     * holder.
     */
    final void showCollapseIcon() {
        holder.cartIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_collapse_dark));
        holder.cartIcon.invalidate();
    }

    private void showCartIcon() {
        holder.cartIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shopping_cart_black_48dp));
        holder.cartIcon.invalidate();
    }

    private void showRemoveCartIcon() {
        holder.cartIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_remove_shopping_cart_black_48dp));
        holder.cartIcon.invalidate();
    }

    final class CartViewHolder implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }

    }

    /**
     * A null or empty package list counts as having no segments. The cart tap rejects such offers,
     * and updateActionIcon shows the remove-cart icon for them.
     */
    static boolean hasNoSegments(TrainOffer route) {
        return route.getTravelPackages() == null || route.getTravelPackages().size() == 0;
    }

    /**
     * The cart icon needs a future departure (seconds against Budapest time), an available ticket,
     * a price other than "0", at least one package, and no restriction. A null price counts like
     * "0".
     */
    final void updateActionIcon(TrainOffer route) {
        if (route.getDepartureDateMillis() > DateUtils2.getBudapestUnixSeconds()
                && route.isTicketAvailable() && route.getPrice() != null && !route.getPrice().equals("0") && !hasNoSegments(route) && !isPriceRestricted(route)) {
            showCartIcon();
        } else {
            showRemoveCartIcon();
        }
    }

    final View buildServiceDialog(TrainOffer route) {
        // Adds one table row per ticket stub, holding the stub's symbol character in the app
        // typeface and its name. When the stub has a route title, that title is added in italics
        // on a second line through HTML.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_service, null, false);
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table_layout);
        List<String> codifications = new ArrayList<>();

        if (route.getTicketStubs() != null) {
            for (ServiceDetail servicedetail : route.getTicketStubs()) {
                String codification = "";
                if (servicedetail.getSymbol() != null)
                    codification = servicedetail.getSymbol().getFontChar();

                if (!Arrays.asList(codifications).contains(codification)) {
                    codifications.add(codification);
                }

                TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.dialog_service_row, null);
                TextView symbolText = (TextView) tableRow.findViewById(R.id.icon);
                symbolText.setTypeface(VonatInfo.typeface);
                holder.serviceText.setTypeface(VonatInfo.typeface);

                TextView name = (TextView) tableRow.findViewById(R.id.name);
                String route2 = "";

                // A stub without a route keeps route2 empty, so the name is shown as plain text.
                if (servicedetail.getRoute() != null)
                    route2 = servicedetail.getRoute().getTitle();

                if (route2.equals("")) {
                    name.setText(servicedetail.getName());
                } else {
                    String htmlString = servicedetail.getName() + "<br>" + "<i>" + route2 + "</i>";
                    name.setText(VonatInfo.fromHtml(htmlString));
                }
                symbolText.setText(codification);
                tableLayout.addView(tableRow);
            }
        }

        return view;
    }

    private void setPriceVisibility(boolean value) {
        // Shows or hides the walking icon and the walking duration text together, on the current
        // holder.
        if (value) {
            holder.walkDurationText.setVisibility(View.VISIBLE);
            holder.walkmanIcon.setVisibility(View.VISIBLE);
        } else {
            holder.walkmanIcon.setVisibility(View.GONE);
            holder.walkDurationText.setVisibility(View.GONE);
        }
    }

    final void collapseAllGroups() {
        // Relies on RouteResultActivity.routeList having been set, and checks each position up to
        // the number of routes.
        for (int k = 0; k < routes.size(); k++) {
            if (RouteResultActivity.routeList.isGroupExpanded(k)) {
                RouteResultActivity.routeList.collapseGroup(k);
            }
        }
    }

    // Guards against repeated taps within two seconds
    static boolean isRecentClick() {
        // Compares the current time with the timestamp stored by markClick. A mark at 10 000 ms
        // and a tap at 11 500 ms differ by 1 500, which is under 2000, so the tap is treated as
        // recent.
        return (System.currentTimeMillis() - RouteResultActivity.getSelectedRouteId() < 2000L);
    }

    /**
     * A null details list gives false. Returns true if any detail's train carries non-empty
     * disruption info.
     */
    private static boolean hasHavariaWarning (TrainOffer route) {
        if (route.getDetails() == null) {
            return false;
        }
        for (TrainInfo.Detail routeDetail : route.getDetails()) {
            if (routeDetail.getTrain() != null) {
                if (routeDetail.getTrain().getDisruptionText() != null && !routeDetail.getTrain().getDisruptionText().isEmpty())
                    return true;
            }
        }
        return false;
    }

    static void markClick () {
        // Stores the current time in milliseconds in RouteResultActivity; isRecentClick reads it
        // back.
        RouteResultActivity.setSelectedRouteId(System.currentTimeMillis());
    }
}
