/*
 * Shows a train's service rows, a direct-wagons text and a constraints text, each inside a section
 * that is hidden when it has nothing to show. setServiceList rebuilds the table rows and shows the
 * route info section only when there is at least one service. setDirectWagons and setConstraints
 * each set a text and hide their section when that text is null or empty. None of the setters
 * reads state written by another, so they can be called in any order.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.e.model.TrainService;

import java.util.List;

/**
 * The {@link TrainServiceView} extends {@link LinearLayout}.
 * It shows the services, direct wagons and constraints of a train.
 */
public final class TrainServiceView extends LinearLayout {
    private LayoutInflater inflater;

    private TableLayout servicesTable;

    private TextView directWagonsText;
    private TextView constraintsText;

    private RelativeLayout routeInfoLayout;
    private RelativeLayout directWagonsLayout;
    private RelativeLayout trainServicesLayout;


    public TrainServiceView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.train_service, this, true);
        this.inflater = LayoutInflater.from(context);

        servicesTable = (TableLayout) findViewById(R.id.services_table_layout);
        directWagonsText = (TextView) findViewById(R.id.direct_wagons_text);
        constraintsText = (TextView) findViewById(R.id.constraints_text);

        routeInfoLayout = (RelativeLayout) findViewById(R.id.route_info_layout);
        directWagonsLayout = (RelativeLayout) findViewById(R.id.direct_wagons_layout);
        trainServicesLayout = (RelativeLayout) findViewById(R.id.train_services_layout);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(context.getResources().getColor(R.color.background));
    }

    /**
     * Rows are rebuilt on every call, and the services list must be non-null. Its size alone
     * decides whether routeInfoLayout is visible.
     */
    public final void setServiceList(List<TrainService> services) {
        servicesTable.removeAllViews();
        for (TrainService service : services) {
            // Inflated against this view without attaching it, then added to the table instead.
            TableRow tr = (TableRow) inflater.inflate(R.layout.dialog_service_row, this, false);
            TextView icon = (TextView) tr.findViewById(R.id.icon);
            if (service.getSymbol() != null) {
                icon.setText(service.getSymbol().getFontChar());
            }
            icon.setTypeface(VonatInfo.typeface);

            TextView name = (TextView) tr.findViewById(R.id.name);
            // A missing route and an empty title both give the plain name. Otherwise, name and
            // italic route title are rendered from HTML on two lines.
            String route = (service.getRoute() == null ? "" : service.getRoute().getTitle());
            if (route.equals("")) {
                name.setText(service.getName());
            } else {
                name.setText(VonatInfo.fromHtml(service.getName() + "<br><i>" + route + "</i>"));
            }
            servicesTable.addView(tr);
        }
        if (services.size() > 0)
            routeInfoLayout.setVisibility(VISIBLE);
        else
            routeInfoLayout.setVisibility(GONE);
    }

    public final void setDirectWagons(String text) {
        directWagonsText.setText(text);
        // setText runs before the check, so a null text also clears the view. Null and empty both
        // hide directWagonsLayout.
        if (text == null || "".equals(text)) directWagonsLayout.setVisibility(GONE);
        else directWagonsLayout.setVisibility(VISIBLE);
    }

    public final void setConstraints(String text) {
        constraintsText.setText(text);
        // The constraints text switches trainServicesLayout, not the route info section. For
        // example, passing "" hides trainServicesLayout even when the service table has rows.
        if (text == null || "".equals(text)) trainServicesLayout.setVisibility(GONE);
        else trainServicesLayout.setVisibility(VISIBLE);
    }
}
