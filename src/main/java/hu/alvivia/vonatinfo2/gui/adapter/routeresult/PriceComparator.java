/*
 * Orders TrainOffer objects by their price string for sorting route results. Both arguments are
 * cast to TrainOffer, so other types throw ClassCastException. The getPrice values are compared by
 * RouteResultKeys.compareNullableStrings, and its result is returned unchanged.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import hu.alvivia.vonatinfo2.model.TrainOffer;
import hu.alvivia.vonatinfo2.util.RouteResultKeys;

import java.util.Comparator;

public final class PriceComparator  implements Comparator {

    final private RouteResultAdapter adapter;

    public PriceComparator(RouteResultAdapter columnValueAdapter) {
        adapter = columnValueAdapter;
    }

    @Override
    public final int compare(Object object1, Object object2) {

        TrainOffer route1 = (TrainOffer) object1;
        TrainOffer route2 = (TrainOffer) object2;

        int diff = RouteResultKeys.compareNullableStrings(route1.getPrice(), route2.getPrice());

        return diff;
    }
}
