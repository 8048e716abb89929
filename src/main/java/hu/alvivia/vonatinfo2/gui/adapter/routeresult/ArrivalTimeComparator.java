/*
 * Orders TrainOffer objects by arrival time so route results can be sorted. Both arguments are
 * cast to TrainOffer, so any other type throws ClassCastException. Their getArrivalDateMillis
 * values go to RouteResultKeys.compareNullableLongs, and its result is returned unchanged.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import hu.alvivia.vonatinfo2.model.TrainOffer;
import hu.alvivia.vonatinfo2.util.RouteResultKeys;

import java.util.Comparator;

public final class ArrivalTimeComparator  implements Comparator {

    final private RouteResultAdapter adapter;

    public ArrivalTimeComparator(RouteResultAdapter columnValueAdapter) {
        adapter = columnValueAdapter;
    }

    @Override
    public final int compare(Object object1, Object object2) {

        TrainOffer route1 = (TrainOffer) object1;
        TrainOffer route2 = (TrainOffer) object2;

        int diff = RouteResultKeys.compareNullableLongs(route1.getArrivalDateMillis(), route2.getArrivalDateMillis());

        return diff;
    }
}
