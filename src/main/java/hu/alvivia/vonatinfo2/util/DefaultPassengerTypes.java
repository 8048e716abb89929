package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.util.SparseArray;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.gui.view.NemzetkoziStationPicker;
import hu.alvivia.vonatinfo2.gui.view.picker.StationPicker;
import hu.alvivia.vonatinfo2.gui.view.vasarlasTab.DateTimePicker;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.Passenger2;
import hu.alvivia.vonatinfo2.model.PassengerTypeVO;
import hu.alvivia.vonatinfo2.model.RouteValue;
import hu.alvivia.vonatinfo2.model.SearchCriterion;
import hu.alvivia.vonatinfo2.model.SearchRequest;
import hu.alvivia.vonatinfo2.model.Service;
import hu.alvivia.vonatinfo2.model.TicketVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers of the purchase forms, done as the journey planner (RouteSearchLayout) does them:
 * applying a picked station, the passengers shown, the services of a group, building the route
 * search and restoring a stored one.
 */
public final class DefaultPassengerTypes {

    /**
     * Sets the station on the picker whose unique id is callerId, as the main screen does with a
     * station search result. Returns true when that picker had no station yet and is a dynamic
     * (via) picker, so a new via picker is due.
     */
    public static boolean isStationValid(SparseArray<StationPicker> pickers, int callerId, String stationId, String stationName) {
        boolean addViaPicker = false;
        for (int i = 0; i < pickers.size(); i++) {
            StationPicker picker = pickers.valueAt(i);
            if (callerId == picker.getUniqueId()) {
                // Checked before setStation because it tests that the picker had no station yet.
                addViaPicker = picker.stationId == null && picker.dynamic;
                picker.setStation(stationId, stationName);
            }
        }
        return addViaPicker;
    }

    /**
     * The passengers shown when the store holds none: one full fare of the default passenger
     * type, as the journey planner's loadFares stores it, without storing it.
     */
    public static List<TicketVO> create(Context context, boolean checked) {
        List<TicketVO> passengers = new ArrayList<>();
        TicketVO passengerVO = new TicketVO();
        passengerVO.setName(context.getString(R.string.full_fare));

        PassengerTypeVO defaultType = PassengerTypeDao.getDefaultPassengerType();
        // Without a default passenger type, the fare keeps its unset type.
        if (defaultType != null) {
            passengerVO.setType(defaultType.getId());
        }

        passengerVO.setQuantity(1);
        passengerVO.setChecked(checked);
        passengerVO.setDiscounts(new ArrayList<Discount>());
        passengers.add(passengerVO);
        return passengers;
    }

    /**
     * The stored passengers, or the default full fare when the store holds none.
     */
    public static List<TicketVO> getPassengers(Context context, boolean checked) {
        List<TicketVO> passengers = PassengerStore.fetchAllPassengers2(checked);
        if (CollectionUtils.isEmpty(passengers)) {
            passengers = create(context, checked);
        }
        return passengers;
    }

    /**
     * The travel date and time of the picker in milliseconds: the picked day with the picked hour
     * and minute.
     */
    public static long getDateTime(DateTimePicker dateTimePicker) {
        Calendar calendar = DateUtils2.newBudapestCalendar();
        calendar.setTimeInMillis(dateTimePicker.getDatePicker().getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, dateTimePicker.getFromTimePicker().getHourOfDay());
        calendar.set(Calendar.MINUTE, dateTimePicker.getFromTimePicker().getMinute());
        return calendar.getTimeInMillis();
    }

    /**
     * The route search of the form, built as the journey planner builds it: stations, date in
     * epoch seconds, departing or arriving, the stored passengers with a quantity above zero, the
     * chosen services of the given groups, the conditions, language and device id. Like the
     * journey planner's search it also records the travel day, the passengers and the route name
     * for the purchase that follows.
     */
    public static SearchRequest buildRouteRequest(NemzetkoziStationPicker from, NemzetkoziStationPicker to, DateTimePicker dateTimePicker,
                                                  List<String> groupIds, List<SearchCriterion> conditions, List<Service> services) {
        SearchRequest routeQueryVO = new SearchRequest();
        routeQueryVO.setDepartureStationId(from.getStationId());
        routeQueryVO.setDestinationStationId(to.getStationId());

        Calendar calendar = DateUtils2.newBudapestCalendar();
        calendar.setTimeInMillis(getDateTime(dateTimePicker));
        // The request carries epoch seconds, not milliseconds.
        routeQueryVO.setDate(calendar.getTimeInMillis() / 1000L);
        routeQueryVO.setDepartureTimeFlag("DEPARTING".equals(dateTimePicker.getArrivingDepartingPicker().getValue()));

        // year.MM.DD, as the journey planner stores it.
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            month = "0".concat(month);
        }
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) {
            day = "0".concat(day);
        }
        VonatInfo.setPendingSearch(calendar.get(Calendar.YEAR) + "." + month + "." + day);

        List<Passenger2> passengers2 = getDefaultPassengers();
        routeQueryVO.setPassengers(passengers2);
        VonatInfo.setTicketList(passengers2);

        // Only the chosen services of the listed groups are sent.
        ArrayList<String> serviceIds = new ArrayList<>();
        if (services != null) {
            for (String groupId : groupIds) {
                for (Service service : seatsOfGroup(groupId, services)) {
                    if (service.getSelectable()) {
                        serviceIds.add(String.valueOf(service.getServiceId()));
                    }
                }
            }
        }
        routeQueryVO.setServices(serviceIds);
        routeQueryVO.setSearchCriteria(conditions);

        routeQueryVO.setLanguage(VonatInfo.getLanguage2());
        routeQueryVO.setUaId(DeviceIdUtil.getDeviceId());

        TicketState.setTicketCode(from.getStationName() + " - " + to.getStationName());
        return routeQueryVO;
    }

    /**
     * The last search values, keyed by code, as the journey planner restores them.
     */
    public static HashMap<String, RouteValue> loadState() {
        HashMap<String, RouteValue> values = new HashMap<>();
        Map<String, ?> defaultValues = AppPrefs.getLastSearchValues();
        for (String code : defaultValues.keySet()) {
            values.put(code, new RouteValue(-1, code, defaultValues.get(code) + ""));
        }
        return values;
    }

    /**
     * A stored route is valid when every station id in it resolves to a name.
     */
    public static boolean isStateValid(HashMap<String, RouteValue> values, NemzetkoziStationPicker from, NemzetkoziStationPicker to) {
        Set<String> stationIds = new HashSet<>();
        for (NemzetkoziStationPicker picker : new NemzetkoziStationPicker[]{from, to}) {
            RouteValue value = values.get(picker.getTag() + "");
            if (value != null && !"null~".equals(value.getValue())) {
                stationIds.add(value.getValue().split("~")[0]);
            }
        }
        return StationQueries.fetchNamesByIds(stationIds).size() == stationIds.size();
    }

    public static boolean containsGroup(String groupId, List<String> groupIds) {
        for (String item : groupIds) {
            if (groupId.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public static List<Service> seatsOfGroup(String groupId, List<Service> services) {
        List<Service> ofGroup = new ArrayList<>();
        for (Service service : services) {
            if (service.getGroupId().equals(groupId)) {
                ofGroup.add(service);
            }
        }
        return ofGroup;
    }


    /**
     * The stored passengers with a quantity above zero as route search passengers, built as
     * buildRouteRequest sends them.
     */
    public static List<Passenger2> getDefaultPassengers() {
        List<Passenger2> passengers2 = new ArrayList<>();
        for (TicketVO ticketVO : PassengerStore.fetchAllPassengers2(false)) {
            if (ticketVO.getQuantity() > 0) {
                Passenger2 passenger2 = new Passenger2();
                ArrayList<String> discountList = new ArrayList<>();
                passenger2.setOnlyWithSurcharge(false);
                passenger2.setDisabled(false);
                passenger2.setQuantity((long) ticketVO.getQuantity());
                passenger2.setPassengerType(PassengerTypeDao.getPassengerCodeById2(ticketVO.getType()));
                if (ticketVO.getDiscounts() != null) {
                    for (Discount discount : ticketVO.getDiscounts()) {
                        discountList.add(String.valueOf(discount.getIdentifier()));
                    }
                }
                passenger2.setDiscounts(discountList);
                passengers2.add(passenger2);
            }
        }
        return passengers2;
    }
}
