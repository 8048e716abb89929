/*
 * Displays a list of TrainService entries as table rows, each with an icon glyph drawn in the app
 * typeface and a name that may be followed by an italic route title. When the list is empty, an
 * error message is shown. The constructor inflates the layout and looks up the table and the
 * message view, and setServiceList then refills them.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.e.model.TrainService;

import java.util.List;

public final class StationServiceView extends LinearLayout {
    public StationServiceView(Context context) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.station_service, this, true);

        this.inflater = LayoutInflater.from(context);
        servicesTable = (TableLayout) findViewById(R.id.services_table_layout);
        errorMessage = (TextView) findViewById(R.id.error_message);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(ContextCompat.getColor(context, R.color.c_white));

    }

    public final void setServiceList(List<TrainService> services) {
        servicesTable.removeAllViews();
        for (TrainService service : services) {
            // Inflating against this view without attaching it lets the row pick up this parent's
            // layout params. The row is then added to the table, not to this view.
            TableRow tr = (TableRow) inflater.inflate(R.layout.dialog_service_row, this, false);
            TextView icon = (TextView) tr.findViewById(R.id.icon);
            if (service.getSymbol() != null) {
                icon.setText(service.getSymbol().getFontChar());
            }
            icon.setTypeface(VonatInfo.typeface);
            TextView name = (TextView) tr.findViewById(R.id.name);

            // A missing route and an empty title are handled the same way and give the plain name.
            // Any other title gives e.g. name + "<br><i>" + title + "</i>", which renders as two
            // lines.
            String route = (service.getRoute() == null ? "" : service.getRoute().getTitle());
            if (route.equals("")) {
                name.setText(service.getName());
            } else {
                name.setText(VonatInfo.fromHtml(service.getName() + "<br><i>" + route + "</i>"));
            }

            servicesTable.addView(tr);
        }
        // Visibility is set on every call, so a later non-empty list hides a message shown for an
        // earlier empty one.
        if (services.size() == 0) {
            errorMessage.setVisibility(VISIBLE);
        } else {
            errorMessage.setVisibility(GONE);
        }
    }

    private LayoutInflater inflater;

    private TextView errorMessage;
    private TableLayout servicesTable;
}
