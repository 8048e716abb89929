/*
 * Builds one row of a route display from a Detail and the first, last and afterFinal flags, doing
 * all of the binding in the constructor. The last row shows only the arrival station and its
 * platform note. Any other row is either a walking segment, chosen when a local note is present,
 * or a ride with train icon, times, notices, train label, route sign and service icons. Station
 * and operator names come from StationQueries.fetchNamesByIds, one single-id lookup at a time.
 * Click listeners open TrainInfoActivity or StationInfoActivity, or show a dialog that
 * buildServiceView fills from the same detail's services.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.model.TrainInfo.Detail;
import hu.alvivia.vonatinfo2.e.model.TrainBrand;
import hu.alvivia.vonatinfo2.e.model.TrainService;
import hu.alvivia.vonatinfo2.e.model.TrainType;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.RouteSignBinder;
import hu.alvivia.vonatinfo2.util.StatusTextUtil;
import hu.alvivia.vonatinfo2.gui.activity.StationInfoActivity;
import hu.alvivia.vonatinfo2.gui.activity.TrainInfoActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RouteView extends RelativeLayout {

    /**
     * This is a field because buildServiceView sets its typeface again when the service dialog is
     * built.
     */
    private TextView departureIcons;

    /**
     * first, last and afterFinal select the connecting-line drawables, and last also chooses the
     * arrival-only layout.
     */
    private boolean                  first;
    private boolean                  last;
    private boolean                  afterFinal;
    private Detail              detail;

    private      LinearLayout actionIconsLayout;
    private LinearLayout lineLayout;

    /**
     * Filled only for a last row with a detail, and otherwise left as "". The arrival click
     * listener reads it through RouteView.this when it fires.
     */
    public String stationName = "";

    /**
     * now is used only by the walking branch as the end of the travel time. beforeFinalLine only
     * feeds logging and, negated, the arrival status call. detail may be null only when last is
     * true, because the other branch dereferences it without a check.
     */
    public RouteView(final Context context, final Detail detail, final Long now, final boolean beforeFinalLine, final boolean last, final boolean first, final boolean afterFinal) {
        super(context);

        this.detail = detail;
        this.first = first;
        this.last = last;
        this.afterFinal = afterFinal;

        final LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.route_details_view, this, true);

        actionIconsLayout = (LinearLayout) findViewById(R.id.action_icons_layout);
        final LinearLayout circles = (LinearLayout) findViewById(R.id.circles);

        final LinearLayout tiv = (LinearLayout) findViewById(R.id.vonat_informaciok_layout_2);
        // The whole train-info block acts as one tap target and reads the captured detail when it
        // is clicked.
        tiv.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                Detail current = detail;
                // Train info opens only when id, name and number are all non-empty. Detail's
                // getTrainName() gives the train's id and getTrainId() its number.
                if (current != null && !current.getTrainName().equals("") && !current.getTrainLabel().equals("") && current.getTrainId() != null && !current.getTrainId().equals("")) {
                    final Intent i = new Intent(getContext(), TrainInfoActivity.class);
                    i.putExtra(VonatInfo.EXTRA_TRAIN_ID, current.getTrainName());
                    i.putExtra(VonatInfo.EXTRA_TRAIN_NAME, current.getTrainLabel());
                    i.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, current.getTrainId());
                    getContext().startActivity(i);
                }
            }
        });

        lineLayout = (LinearLayout) findViewById(R.id.circles_line_layout);
        // The order of the checks matters: first beats last, so a row that is both first and last
        // gets the first-line drawable. A last row that comes after the final line gets no line at
        // all.
        if (this.first) {
            lineLayout.setBackgroundResource(R.drawable.route_bg_line_firstline);
        } else if (this.last && this.afterFinal) {
            lineLayout.setBackgroundResource(0);
        } else if (this.last) {
            lineLayout.setBackgroundResource(R.drawable.route_bg_line_lastline);
        } else {
            lineLayout.setBackgroundResource(R.drawable.route_bg_line);
        }

        final ImageView rowLineInner = (ImageView) findViewById(R.id.row_line_inner);
        // The black inner circle stays only on the first or the last row, and middle rows have it
        // cleared.
        rowLineInner.setBackgroundResource(R.drawable.route_circle_black);
        if (!first && !last) {
            rowLineInner.setBackgroundResource(0);
        }

        final LinearLayout topCircleLayout = (LinearLayout) findViewById(R.id.top_circle_layout);

        final TextView menetido = (TextView) findViewById(R.id.menetido);
        final TextView erkezesVagany = (TextView) findViewById(R.id.erkezes_vagany);
        final TextView idoIndulTeny = (TextView) findViewById(R.id.ido_indul_teny);
        departureIcons = (TextView) findViewById(R.id.indul_vonat_ikonok);
        final LinearLayout routeSign = (LinearLayout) findViewById(R.id.route_sign);
        final TextView indulVonatadat = (TextView) findViewById(R.id.indul_vonatadat);
        final TextView indulVonatszam = (TextView) findViewById(R.id.indul_vonatszam);
        final TextView helyiKozlekedes = (TextView) findViewById(R.id.helyi_kozlekedes);
        final TextView indulVagany = (TextView) findViewById(R.id.indul_vagany);
        final ImageView trainOrWalkIcon = (ImageView) findViewById(R.id.train_or_walk_icon);
        final TextView idoErkTeny = (TextView) findViewById(R.id.ido_erk_teny);

        final TextView havaria = (TextView) findViewById(R.id.havaria);
        final TextView warning = (TextView) findViewById(R.id.warning);
        final TextView delay = (TextView) findViewById(R.id.delay);

        // A last row hides every departure, ride and notice widget and keeps only the planned-time
        // slot and the station name.
        if (last) {
            idoIndulTeny.setVisibility(View.GONE);
            findViewById(R.id.menetido_layout).setVisibility(View.GONE);
            idoErkTeny.setVisibility(View.GONE);
            indulVagany.setVisibility(View.GONE);
            indulVonatadat.setVisibility(View.GONE);
            indulVonatszam.setVisibility(View.GONE);
            departureIcons.setVisibility(View.GONE);
            erkezesVagany.setVisibility(View.GONE);
            routeSign.setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.additional_info_layout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.erkezes_layout)).setVisibility(View.GONE);
            helyiKozlekedes.setVisibility(View.GONE);
            hideActionIcons();
            circles.setVisibility(View.GONE);
            havaria.setVisibility(View.GONE);
            warning.setVisibility(View.GONE);
            delay.setVisibility(View.GONE);
            if (this.detail != null) {
                ((TextView) findViewById(R.id.ido_indul_terv)).setText(this.detail.getPlatformNote());
                // The lookup takes a set of ids and returns a map, so one id is wrapped in a set
                // and then read back by the same key.
                HashSet<String> stationId = new HashSet<String>();
                stationId.add(this.detail.getArrivalStationId());
                Map<?, ?> allomasNameById = StationQueries.fetchNamesByIds(stationId);
                final String stationName = (String) allomasNameById.get(this.detail.getArrivalStationId());
                this.stationName = stationName;
                final TextView indulAllomasnev = (TextView) findViewById(R.id.indul_allomasnev);
                indulAllomasnev.setText(stationName);
                indulAllomasnev.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(final View v) {
                        // A click does nothing unless the arrival station id is non-empty and
                        // delayMillis is non-null. The date extra is delayMillis times 1000, so 5
                        // becomes 5000.
                        if (!detail.getArrivalStationId().equals("") && detail.getDelayMillis() != null) {
                            final Intent i = new Intent(context, StationInfoActivity.class);
                            i.putExtra(StationInfoActivity.EXTRA_ID, detail.getArrivalStationId());
                            i.putExtra(StationInfoActivity.EXTRA_NAME, RouteView.this.stationName);
                            i.putExtra(StationInfoActivity.EXTRA_DATE, detail.getDelayMillis() * 1000L);
                            context.startActivity(i);
                        }
                    }
                });
            }
        } else {
            // segment shown with the walking icon
            if (this.detail.getLocalNote() != null) {
                // The travel time runs from scheduledMillis to the now passed to the constructor,
                // not to any arrival value.
                helyiKozlekedes.setText(this.detail.getLocalNote());

                trainOrWalkIcon.setImageResource(R.drawable.ic_directions_walk_black_48dp);
                menetido.setText(DateUtils2.formatDuration(this.detail.getScheduledMillis(), now));

                // Only a segment that is not after the final line gets the last-line top drawable,
                // and an afterFinal segment gets the first-line one in the block further down.
                if (!afterFinal) {
                    topCircleLayout.setBackgroundResource(R.drawable.route_bg_line_lastline);
                }

                idoIndulTeny.setText("");
                idoErkTeny.setText("");
                findViewById(R.id.vonat_informaciok_layout).setVisibility(View.GONE);
                findViewById(R.id.additional_info_layout).setVisibility(View.GONE);
                indulVagany.setVisibility(View.GONE);
                // The line background is cleared here and is set again only if afterFinal holds.
                lineLayout.setBackgroundResource(0);
            } else {
                // this line colour gets the bus icon instead of the train icon
                if (this.detail.getTrainColor() == Color.parseColor("#FF0080")) {
                    trainOrWalkIcon.setImageResource(R.drawable.ic_directions_bus_black_48dp);
                } else {
                    trainOrWalkIcon.setImageResource(R.drawable.ic_train_black_48dp);
                }
                // The tint applies the train colour to whichever icon was chosen, bus or train.
                trainOrWalkIcon.setColorFilter(this.detail.getTrainColor());
                topCircleLayout.setBackgroundResource(0);
                circles.setVisibility(View.GONE);
                helyiKozlekedes.setVisibility(View.GONE);

                // Both millis values must be non-null in this branch, since toString is called on
                // them for logging and they also feed the duration below.
                Logger.logDebug("depart.TIME", detail.getDepartureTimeText());
                Logger.logDebug("depart.DATE", detail.getScheduledMillis().toString());
                Logger.logDebug("arriva.TIME", detail.getArrivalTimeText());
                Logger.logDebug("arriva.DATE", detail.getDelayMillis().toString());

                Logger.logDebug("beforeFinalLine", String.valueOf(beforeFinalLine));

                menetido.setText(DateUtils2.formatDuration(this.detail.getScheduledMillis(), this.detail.getDelayMillis()));

                StatusTextUtil.showStatus(context, idoIndulTeny, this.detail.getTimeLabel(), this.detail.getTrainNameText(), this.detail.getTrainTypeText());
                // The arrival status receives the negation of beforeFinalLine as its final flag.
                StatusTextUtil.showStatusOrGray(context, idoErkTeny, this.detail.getPlatformNote(), this.detail.getDepartureStationName(), this.detail.getArrivalStationName(), !beforeFinalLine);

                // Each of the three notice views starts hidden and is shown only when its text on
                // the train is non-null and non-empty.
                havaria.setVisibility(View.GONE);
                warning.setVisibility(View.GONE);
                delay.setVisibility(View.GONE);
                if (this.detail.getTrain() != null) {
                    if (this.detail.getTrain().getDisruptionText() != null && !this.detail.getTrain().getDisruptionText().equals("")) {
                        havaria.setText(this.detail.getTrain().getDisruptionText());
                        havaria.setVisibility(View.VISIBLE);
                    }

                    if (this.detail.getTrain().getBusinessInfo() != null && !this.detail.getTrain().getBusinessInfo().equals("")) {
                        warning.setText(this.detail.getTrain().getBusinessInfo());
                        warning.setVisibility(View.VISIBLE);
                    }

                    if (this.detail.getTrain().getDelayReasonText() != null && !this.detail.getTrain().getDelayReasonText().equals("")) {
                        delay.setText(this.detail.getTrain().getDelayReasonText());
                        delay.setVisibility(View.VISIBLE);
                    }

                    // Replacing a null name with "" keeps the literal "null" out of the label
                    // built below.
                    if (this.detail.getTrain().getName() == null) {
                        this.detail.getTrain().setName("");
                    }

                    // The operator id is resolved through the same name lookup. A name X becomes "
                    // (X)", and a missing or empty name adds nothing.
                    String carrierName = "";
                    final HashSet<String> operators = new HashSet<String>();
                    if (detail.getTrain() != null && detail.getTrain().getOperatorId() != null) {
                        operators.add(detail.getTrain().getOperatorId());
                        Map<?, ?> namesByIds = StationQueries.fetchNamesByIds(operators);
                        carrierName = (namesByIds.get(detail.getTrain().getOperatorId()) == null || namesByIds.get(detail.getTrain().getOperatorId()).equals("")
                                ? ""
                                : " (" + namesByIds.get(detail.getTrain().getOperatorId()) + ")");
                    }

                    indulVonatszam.setText(this.detail.getTrain().getNumber());
                    // Only the first train type is shown. An empty types list shows none.
                    final String typeName = ((this.detail.getTrain().getTypes() != null && !this.detail.getTrain().getTypes().isEmpty() && this.detail.getTrain().getTypes().get(0) != null) ? ((TrainType) this.detail.getTrain().getTypes().get(0)).getTrainTypeName() : "");

                    // For example, name "IC", type "Express" and carrier " (X)" give "IC Express
                    // (X)". An empty name still leaves the leading space.
                    indulVonatadat.setText(this.detail.getTrain().getName() + " " + typeName + carrierName);

                    // When a pictogram code exists it replaces the font code, and the background
                    // colour is passed as null. Without a brand or logo the sign is hidden, and
                    // without a train it keeps its layout visibility.
                    final TrainBrand trainBrand = this.detail.getTrain().getRouteMarking();
                    if (routeSign != null) {
                        if (trainBrand != null && trainBrand.getLogo() != null) {
                            String name = trainBrand.getLogo().getFontCode();
                            String brand = trainBrand.getBackgroundColor();
                            if (trainBrand.getLogo().getPictogramCode() != null) {
                                name = trainBrand.getLogo().getPictogramCode();
                                brand = null;
                            }
                            RouteSignBinder.setRouteSign(routeSign, name, trainBrand.getFontColor(), brand, 28.0F);
                        } else {
                            routeSign.setVisibility(GONE);
                        }
                    }
                }

                // Services must be non-null. Icons are deduplicated and each is followed by a
                // space, so a service without a symbol still adds a lone space. For example,
                // icons a, b, a and one with no symbol give "a b  ". Even then the text is
                // non-empty and the click listener is attached.
                final List<TrainService> services = this.detail.getTrainStops();
                final StringBuilder sb = new StringBuilder();
                final List<String> s = new ArrayList<String>();
                String icon;
                // The typeface is set on every pass, each time to the same value, so with no
                // services it is never set.
                for (final TrainService service : services) {
                    icon = "";
                    if (service.getSymbol() != null) {
                        icon = service.getSymbol().getFontChar();
                    }
                    if (!s.contains(icon)) {
                        sb.append(icon);
                        sb.append(" ");
                        s.add(icon);
                    }

                    departureIcons.setTypeface(VonatInfo.typeface);
                }

                // With an empty services list the text stays at its layout default and no click
                // listener is attached.
                if (sb.toString().length() > 0) {
                    departureIcons.setText(sb.toString());

                    departureIcons.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            // The dialog cannot be cancelled, so only the OK button closes it, and
                            // its content is rebuilt by buildServiceView on every click.
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                            dialog.create();
                            dialog.setCancelable(false);
                            dialog.setView(buildServiceView());
                            dialog.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }

            // This runs after both branches and overrides the top and line backgrounds they set,
            // for walking and ride segments alike.
            if (afterFinal) {
                topCircleLayout.setBackgroundResource(R.drawable.route_bg_line_firstline);
                lineLayout.setBackgroundResource(R.drawable.route_bg_line_firstline);
            }

            final TextView indulAllomasnev = (TextView) findViewById(R.id.indul_allomasnev);
            HashSet<String> stationId = new HashSet<String>();
            stationId.add(this.detail.getDepartureStationId());
            final Map<?, ?> allomasNameById = StationQueries.fetchNamesByIds(stationId);
            // The name captured here is what the click listener checks and sends, so an unknown
            // station yields a click that does nothing.
            final String stationNameText = (String) allomasNameById.get(this.detail.getDepartureStationId());
            indulAllomasnev.setText(stationNameText);
            indulAllomasnev.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(final View v) {
                    // The date extra is scheduledMillis times 1000, which matches the arrival
                    // listener's scaling of delayMillis.
                    if (!detail.getDepartureStationId().equals("") && stationNameText != null && !stationNameText.equals("")) {
                        final Intent i = new Intent(context, StationInfoActivity.class);
                        i.putExtra(StationInfoActivity.EXTRA_ID, detail.getDepartureStationId());
                        i.putExtra(StationInfoActivity.EXTRA_NAME, stationNameText);
                        i.putExtra(StationInfoActivity.EXTRA_DATE, detail.getScheduledMillis() * 1000L);
                        context.startActivity(i);
                    }
                }
            });

            // A platform counts as empty when it is null, the text "null" or "". Otherwise it is
            // formatted into the platform_x string, so "3" fills that template with 3.
            boolean platformIsEmpty = this.detail.getDeparturePlatform() == null || this.detail.getDeparturePlatform().equals("null") || this.detail.getDeparturePlatform().equals("");
            if (!platformIsEmpty) {
                indulVagany.setText(String.format(Locale.getDefault(), context.getString(R.string.platform_x), this.detail.getDeparturePlatform()));
            }

            // The arrival platform follows the same rule, and afterwards the planned-time slot
            // receives the time label.
            boolean platformIsEmpty2 = this.detail.getArrivalPlatform() == null || this.detail.getArrivalPlatform().equals("null") || this.detail.getArrivalPlatform().equals("");
            if (!platformIsEmpty2) {
                erkezesVagany.setText(String.format(Locale.getDefault(), context.getString(R.string.platform_x), this.detail.getArrivalPlatform()));
            }

            ((TextView) findViewById(R.id.ido_indul_terv)).setText(this.detail.getTimeLabel());
        }
    }

    /**
     * Unlike the icon string, which drops repeated icons, the dialog adds one table row for every
     * service, so a repeated icon appears in each of its rows.
     */
    private View buildServiceView() {
        final List<TrainService> services = detail.getTrainStops();

        final View llo = LayoutInflater.from(getContext()).inflate(R.layout.dialog_service, null, false);
        final TableLayout tl = (TableLayout) llo.findViewById(R.id.table_layout);

        String icon;
        final List<String> s = new ArrayList<String>();

        String name;
        TextView nameView;
        TextView iconView;

        for (final TrainService service : services) {
            icon = "";
            if (service.getSymbol() != null) {
                icon = service.getSymbol().getFontChar();
            }
            if (!s.contains(icon)) {
                s.add(icon);
            }

            // Each row is inflated without a parent and then attached to the table at the end of
            // the pass.
            final TableRow tr = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.dialog_service_row, null);
            iconView = (TextView) tr.findViewById(R.id.icon);
            iconView.setTypeface(VonatInfo.typeface);
            departureIcons.setTypeface(VonatInfo.typeface);
            nameView = (TextView) tr.findViewById(R.id.name);
            final String desc;
            // A service with a non-empty route title shows its name with the title in italics on a
            // second line, rendered from HTML. Otherwise it shows the plain name.
            if (service.getRoute() != null) {
                desc = service.getRoute().getTitle();
            } else {
                desc = "";
            }

            if (desc.equals("")) {
                nameView.setText(service.getName());
            } else {
                name = service.getName() + "<br><i>" + desc + "</i>";
                nameView.setText(VonatInfo.fromHtml(name));
            }

            iconView.setText(icon);

            tl.addView(tr);
        }
        return llo;
    }

    /**
     * The null check lets this be called before the layout has been looked up. The constructor
     * calls it for last rows after the field has been assigned.
     */
    public final void hideActionIcons() {
        if (actionIconsLayout != null) {
            actionIconsLayout.setVisibility(GONE);
        }
    }

}
