/*
 * Builds one ticket detail row. It fills in the ticket name with its from and to station names,
 * the quantity with the discount, and the validity period. It then finds the wagon class by going
 * from the ticket's offer to its service. Station names come from StationQueries, the offer from
 * the list held by TravelOfferRequest, and the wagon class from ServiceTable. The parent row calls
 * setBottomSeparateVisibility after construction to hide the separator on its last row.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.ServiceTable;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.request.TravelOfferRequest;
import hu.alvivia.vonatinfo2.model.OfferVO;
import hu.alvivia.vonatinfo2.model.TicketItem3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class TicketDetailRow extends RelativeLayout
{

    /**
     * Assigned only when the offer loop finds a service id; otherwise it stays null and
     * setBottomSeparateVisibility does nothing.
     */
    private View bottomSeparate;

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    public TicketDetailRow(Context paramContext, TicketItem3 paramTicketPriceDetails)
    {
        super(paramContext);
        LayoutInflater.from(paramContext).inflate(R.layout.route_result_tickets_details_row, this, true);
        // Each lookup passes a one-element set of codes and reads the name back from the result
        // map with the same code, so a code absent from the map prints as the text null.
        HashSet<String> localHashSet1 = new HashSet<String>();
        localHashSet1.add(paramTicketPriceDetails.getRoute().getFromStationCode());
        final HashMap localByIdResultSet1 = StationQueries.fetchNamesByIds(localHashSet1);
        HashSet<String> localHashSet2 = new HashSet<String>();
        localHashSet2.add(paramTicketPriceDetails.getRoute().getToStationCode());
        final HashMap localByIdResultSet2 = StationQueries.fetchNamesByIds(localHashSet2);
        ((TextView)findViewById(R.id.jegyreszlet_tipus)).setText(VonatInfo.fromHtml("<b>" + paramTicketPriceDetails.getName() + "</b> (" + (String)localByIdResultSet1.get(paramTicketPriceDetails.getRoute().getFromStationCode()) + " - " + (String)localByIdResultSet2.get(paramTicketPriceDetails.getRoute().getToStationCode()) + ")"));
        ((TextView)findViewById(R.id.jegyreszlet_kedvezmeny)).setText(paramTicketPriceDetails.getQuantity() + " " + paramContext.getString(R.string.darab) + " " + paramTicketPriceDetails.getDiscount());
        ((TextView)findViewById(R.id.jegyreszlet_ervenyes)).setText(getContext().getString(R.string.ervenyes) + ":\n" + new SimpleDateFormat("yyyy.MM.dd. HH:mm").format(new Date(paramTicketPriceDetails.getValidFrom().longValue() * 1000L)) + " - " + new SimpleDateFormat("yyyy.MM.dd. HH:mm").format(new Date(paramTicketPriceDetails.getValidTo().longValue() * 1000L)));
        // The validity text just set multiplies validFrom and validTo by 1000, treating them as
        // Unix seconds for Date, e.g. 1000 becomes 1000000 ms.
        TextView localTextView = (TextView)findViewById(R.id.jegyreszlet_kocsi);
        String localObject2 = paramTicketPriceDetails.getOfferReferenceId();
        // Offers are scanned in order and the first one whose reference id equals this ticket's
        // gives the service id; equals is called on each offer's id, so those ids must be
        // non-null.
        Iterator<OfferVO> localIterator = TravelOfferRequest.getOffers().iterator();
        String localObject6;
        // Look up the service belonging to this ticket's offer.
        while (true)
        {
            if (!localIterator.hasNext())
            {
                // No match leaves the service id null, which skips both the wagon class label and
                // the separator lookup.
                localObject6 = null;
                break;
            }
            OfferVO localKocsiosztalyResponse = localIterator.next();
            if (localKocsiosztalyResponse.getOfferReferenceId().equals(localObject2))
            {
                localObject6 = localKocsiosztalyResponse.getServiceId();
                break;
            }
        }
        if (localObject6 != null)
        {
            String localObject7 = ServiceTable.getWagonClassId((String)localObject6);
            // A null, "0" or empty class id hides the label (8 is View.GONE); any other value,
            // e.g. "2", shows as "2. " plus the class word, with 0 being View.VISIBLE.
            if ((localObject7 != null) && (!localObject7.equals("0")) && (!localObject7.equals("")))
            {
                localTextView.setText(localObject7 + ". " + paramContext.getString(R.string.kocsiosztaly_kisbetu));
                localTextView.setVisibility(0);
            }
            else
            {
                localTextView.setVisibility(8);
            }
            this.bottomSeparate = findViewById(R.id.bottom_separate);
        }

    }

    public final void setBottomSeparateVisibility(int paramInt)
    {
        if (this.bottomSeparate != null)
          this.bottomSeparate.setVisibility(paramInt);
    }
}
