package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.AppResources;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.gui.activity.AcceptActivity;
import hu.alvivia.vonatinfo2.gui.activity.AlertListActivity;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;
import hu.alvivia.vonatinfo2.gui.activity.BillingListActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyekActivity;
import hu.alvivia.vonatinfo2.gui.activity.LoginActivity;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;
import hu.alvivia.vonatinfo2.gui.activity.NewsListActivity;
import hu.alvivia.vonatinfo2.gui.activity.RatingActivity;
import hu.alvivia.vonatinfo2.gui.activity.RegisterActivity;
import hu.alvivia.vonatinfo2.gui.activity.SearchStationActivity;
import hu.alvivia.vonatinfo2.gui.activity.SearchTrainActivity;
import hu.alvivia.vonatinfo2.gui.activity.SettingsActivity;
import hu.alvivia.vonatinfo2.gui.activity.UserDataProgressBarActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.AdatvedelmiActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.FelhasznalasiActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.HevActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.ImpresumActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.LegalNoticeActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.WifiActivity;
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrConnectActivity;
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrDisconnectActivity;
import hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView.AnimatedExpandableListAdapter;
import hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView.AnimatedExpandableListView;
import hu.alvivia.vonatinfo2.util.AppConfig;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu of fixed groups, built once in the constructor. The account group depends on whether
 * a session was valid at construction, so a login or logout only shows after the adapter is
 * rebuilt.
 */
public final class RouteListAdapter extends
        AnimatedExpandableListAdapter {

    private LayoutInflater inflater;
    private List<Group> groups;
    private DrawerLayout drawerLayout;
    Context context;

    /**
     * Last group reported by onGroupExpanded. It starts at 0, the first group.
     */
    private int expandedGroup;
    private int lastExpandedGroup = 0;

    public RouteListAdapter(Context context, final AnimatedExpandableListView listView,
            DrawerLayout drawerLayout) {

        this.context = context;
        this.drawerLayout = drawerLayout;
        inflater = LayoutInflater.from(context);

        groups = new ArrayList<Group>();

        Group utazas = new Group(context.getString(AppResources.Strings.travel)); // group of
                                                                                 // children

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, final int groupPosition,
                    long id) {

                // Only one group is open at a time, so whatever group was expanded is collapsed
                // first.
                boolean wasExpanded = false;

                if (listView.isGroupExpanded(expandedGroup)) {
                    listView.collapseGroupWithAnimation(expandedGroup);
                    wasExpanded = true;
                }
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);

                } else {
                    if (groupPosition == groups.size() - 1) {
                        if (wasExpanded) {
                            // After a collapse, the 382 ms delay lets that animation run before
                            // the clicked group opens.
                            listView.postDelayed(new Runnable() {
                                public void run() {
                                    listView.expandGroupWithAnimation(groupPosition);

                                }
                            }, 382);
                        } else {
                            listView.expandGroupWithAnimation(groupPosition);
                        }
                    } else {
                        if (wasExpanded) {
                            listView.postDelayed(new Runnable() {
                                public void run() {
                                    listView.expandGroupWithAnimation(groupPosition);

                                }
                            }, 382);
                        } else {
                            listView.expandGroupWithAnimation(groupPosition);
                        }
                    }
                }
                // Returning true consumes the click, so the list's own expand/collapse does not
                // run as well.
                return true;
            }
        });

        Item utazasRouting = new Item(
                context.getString(AppResources.Strings.routing),
                AppResources.Drawables.ic_routing,
                new Intent(context,
                        MainActivity.class));
        utazasRouting.intent.putExtra(MainActivity.selectedTabIndexExtra, 1); // MainActivityban
                                                                              // indexek: [0]:
                                                                              // ido, [1]: utvonal
        utazas.addItem(utazasRouting);

        Item utazasTimetable = new Item(
                context.getString(AppResources.Strings.arrivals_slash_deparures),
                AppResources.Drawables.ic_timetable, new Intent(
                context, MainActivity.class));
        utazasTimetable.intent.putExtra(MainActivity.selectedTabIndexExtra, 0); // MainActivityban
                                                                                // indexek: [0]: ido,
                                                                                // [1]: utvonal
        utazas.addItem(utazasTimetable);

        utazas.addItem(new Item(
                context.getString(AppResources.Strings.map),
                AppResources.Drawables.ic_action_map_dark, new Intent(
                context, MapActivity.class)));

        Item utazasTrainInfo = new Item(
                context.getString(AppResources.Strings.train_info),
                AppResources.Drawables.ic_train_info_dark, new Intent(
                context, SearchTrainActivity.class));
        utazasTrainInfo.intent.putExtra(SearchTrainActivity.fromMenuExtra, true);
        utazasTrainInfo.intent
                .putExtra(SearchTrainActivity.chatModeExtra, false);
        utazasTrainInfo.intent.putExtra(SearchTrainActivity.showSearchExtra,
                true);
        utazasTrainInfo.intent.putExtra(SearchTrainActivity.targetExtra,
                SearchTrainActivity.targetTrainInfo);
        utazas.addItem(utazasTrainInfo);

        Item utazasStationInfo = new Item(
                context.getString(AppResources.Strings.station_info),
                AppResources.Drawables.ic_station_info_dark, new Intent(context,
                        SearchStationActivity.class));
        utazasStationInfo.intent
                .putExtra(SearchStationActivity.fromMenuExtra, true);
        utazasStationInfo.intent.putExtra(
                SearchStationActivity.showSearchExtra, true);
        utazas.addItem(utazasStationInfo);

        utazas.addItem(new Item(
                context.getString(AppResources.Strings.mavinform),
                AppResources.Drawables.ic_mavinform, new Intent(
                context, NewsListActivity.class)));

        // The byte argument only selects the constructor that turns off the network check, and its
        // value is ignored. Every item built this way stays usable offline.
        utazas.addItem(new Item(
                context.getString(AppResources.Strings.tickets),
                AppResources.Drawables.ic_tickets, new Intent(
                context, JegyekActivity.class), (byte) 0));

        groups.add(utazas);

        // GROUP 2
        Group fiok = new Group(context.getString(AppResources.Strings.my_account));

        if (SessionManager.hasValidSession()) {
            // Change data and change password build the same intent to the same activity. The only
            // difference is AppConfig.debugMode, set in ChildRow.onClick: true for data, false for
            // password.
            Item fiokChangeData = new Item(context.getString(AppResources.Strings.change_data),
                    AppResources.Drawables.ic_change_data, new Intent(
                    context, UserDataProgressBarActivity.class));
            fiokChangeData.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            fiok.addItem(fiokChangeData);

            Item fiokChangePassword = new Item(
                    context.getString(AppResources.Strings.change_password_menu_title),
                    AppResources.Drawables.ic_change_password, new Intent(
                    context, UserDataProgressBarActivity.class));
            fiokChangePassword.intent
                    .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            fiok.addItem(fiokChangePassword);

            fiok.addItem(new Item(
                    context.getString(AppResources.Strings.billing_data),
                    AppResources.Drawables.ic_billing_data, new Intent(context,
                            BillingListActivity.class)));

            fiok.addItem(new Item(
                    context.getString(AppResources.Strings.delete_bankcard),
                    AppResources.Drawables.ic_bankcard, new Intent(
                    context, BankcardActivity.class)));

            if (VonatInfo.isNmfrEnabled()) {
                fiok.addItem(new Item(
                        context.getString(AppResources.Strings.mobilpayment_account)
                                + "\n" + context.getString(AppResources.Strings.registration_it),
                        AppResources.Drawables.ic_mobil_fiz_reg, new Intent(
                        context, NmfrConnectActivity.class)));

                fiok.addItem(new Item(
                        context.getString(AppResources.Strings.mobilpayment_account)
                                + "\n" + context.getString(AppResources.Strings.disconnect_it),
                        AppResources.Drawables.ic_mobil_fiz_disc, new Intent(
                        context, NmfrDisconnectActivity.class)));
            }

            // Logout and account deletion carry no intent. ChildRow.onClick recognises them by
            // label and shows a confirmation dialog instead of launching anything.
            fiok.addItem(new Item(
                    context.getString(AppResources.Strings.logout),
                    AppResources.Drawables.ic_logout, null));
            fiok.addItem(new Item(
                    context.getString(AppResources.Strings.delete_vim_account),
                    AppResources.Drawables.ic_delete_account, null));
        } else {
            fiok.addItem(new Item(
                    context.getString(AppResources.Strings.login),
                    AppResources.Drawables.ic_login, new Intent(
                    context, LoginActivity.class)));

            fiok.addItem(new Item(
                    context.getString(AppResources.Strings.registration),
                    AppResources.Drawables.ic_registration, new Intent(
                    context, RegisterActivity.class)));
        }

        groups.add(fiok);

        Group kenyelem = new Group(context.getString(AppResources.Strings.comfort));

        Item kenyelemChat = new Item(
                context.getString(AppResources.Strings.chat),
                AppResources.Drawables.ic_action_chat_dark, new Intent(
                context, SearchTrainActivity.class));
        kenyelemChat.intent.putExtra(SearchTrainActivity.fromMenuExtra, true);
        kenyelemChat.intent.putExtra(SearchTrainActivity.chatModeExtra, true);
        kenyelemChat.intent.putExtra(SearchTrainActivity.showSearchExtra, true);
        kenyelemChat.intent.putExtra(SearchTrainActivity.targetExtra,
                SearchTrainActivity.targetChat);
        kenyelem.addItem(kenyelemChat);

        kenyelem.addItem(new Item(context.getString(AppResources.Strings.alert),
                AppResources.Drawables.ic_action_alarms_dark, new Intent(context,
                        AlertListActivity.class), (byte) 0));

        kenyelem.addItem(new Item(context.getString(AppResources.Strings.settings),
                AppResources.Drawables.ic_action_settings_dark, new Intent(context,
                        SettingsActivity.class), (byte) 0));

        groups.add(kenyelem);

        Group ertekeles = new Group(context.getString(AppResources.Strings.rating));

        ertekeles.addItem(new Item(
                context.getString(AppResources.Strings.rate_journey),
                AppResources.Drawables.ic_rating, new Intent(context,
                        RatingActivity.class)));

        Item ertekelesRate = new Item(context.getString(AppResources.Strings.rate_app),
                AppResources.Drawables.ic_action_good_dark, new Intent(
                Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        ertekelesRate.intent.setData(Uri
                .parse("market://details?id=" + context.getPackageName()));
        // Launched with startActivityForResult and request code 0 from the current activity.
        ertekelesRate.startForResult = true;

        ertekeles.addItem(ertekelesRate);

        groups.add(ertekeles);

        Group tajekoztatas = new Group(context.getString(AppResources.Strings.information2));

        tajekoztatas.addItem(new Item(context.getString(AppResources.Strings.wifi_user_manual),
                AppResources.Drawables.ic_wifi, new Intent(context,
                        WifiActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(AppResources.Strings.hev_info),
                AppResources.Drawables.ic_hev_icon_green, new Intent(context,
                        HevActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(AppResources.Strings.legal_statement),
                AppResources.Drawables.ic_legal_notice, new Intent(context,
                        LegalNoticeActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(AppResources.Strings.privacy_statement),
                AppResources.Drawables.ic_privacy, new Intent(context,

                AdatvedelmiActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(AppResources.Strings.terms_of_use),
                AppResources.Drawables.ic_terms_of_use, new Intent(context,

                FelhasznalasiActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(AppResources.Strings.user_agreement_title),
                AppResources.Drawables.ic_terms_of_use, new Intent(context,
                        AcceptActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(AppResources.Strings.contacts),
                AppResources.Drawables.ic_action_about_dark, new Intent(context,
                        ImpresumActivity.class), (byte) 0));

        groups.add(tajekoztatas);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Remembered so the next group click knows which group to collapse.
        expandedGroup = groupPosition;
        if (groupPosition != lastExpandedGroup) {
            lastExpandedGroup = groupPosition;
        }
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getRealChildrenCount(int groupPos) {
        Group group = groups.get(groupPos);
        return group.items.size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return groups.get(groupPos);
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        Group group = groups.get(groupPos);
        return group.items.get(childPos);
    }

    @Override
    public long getGroupId(int groupPos) {
        // Ids are plain positions, so child ids repeat across groups (every group's first child is
        // 0). This is why hasStableIds returns false.
        return (long) groupPos;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return (long) childPos;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    final class Group {
        String title;
        List<Item> items;

        Group(String title) {
            this.title = title;
            items = new ArrayList<Item>();
        }

        void addItem(Item item) {
            items.add(item);
        }
    }

    /**
     * One menu entry. A null intent means a click only triggers the label-based handling in
     * ChildRow.onClick.
     */
    final class Item {
        int iconRes;
        Intent intent;
        String title;
        boolean startForResult = false;
        /**
         * Stays true unless the byte constructor was used. Such items are blocked while the app
         * runs offline.
         */
        boolean checkNetwork = true;

        Item(String title, int iconRes, Intent intent, byte x) {
            this.title = title;
            this.iconRes = iconRes;
            this.intent = intent;
            checkNetwork = false;
        }

        Item(String title, int iconRes, Intent intent) {
            this.title = title;
            this.iconRes = iconRes;
            this.intent = intent;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(AppResources.Layouts.menu_group_row, null);
            holder = new GroupHolder();
            holder.label = (TextView) convertView.findViewById(AppResources.Ids.text);
            convertView.setTag(holder);

        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        Group group = groups.get(groupPosition);

        holder.label.setText(group.title);

        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition,
            View convertView, ViewGroup parent) {
        ChildRow row;

        // The click listener is attached once, when the row is inflated. Recycled rows keep it and
        // only get new positions below.
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.Layouts.menu_child_row, parent,
                    false);
            row = new ChildRow();
            row.icon = (ImageView) convertView.findViewById(AppResources.Ids.icon);
            row.label = (TextView) convertView.findViewById(AppResources.Ids.text);
            convertView.setTag(row);
            convertView.setOnClickListener(row);
        } else {
            row = (ChildRow) convertView.getTag();
        }

        Item item = groups.get(groupPosition).items.get(childPosition);

        // Must be set on every bind, because a recycled row may now show a different item.
        row.groupPosition = groupPosition;
        row.childPosition = childPosition;

        row.icon.setImageResource(item.iconRes);
        row.label.setText(item.title);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list. Clicks go to the ChildRow listener set on
        // each row view.
        return false;
    }

    final class GroupHolder {
        TextView label;
    }

    final class ChildRow implements View.OnClickListener {
        private int groupPosition;
        private int childPosition;

        private ImageView icon;
        private TextView label;

        @Override
        public void onClick(View view) {
            final Item item = groups.get(groupPosition).items.get(childPosition);
            final Intent intent = item.intent;

            // Network-dependent items are blocked in offline mode. If the device has a network
            // again, the user is offered a restart; otherwise only a notice is shown. context must
            // be an Activity here. Nothing after this block runs.
            if (item.checkNetwork && VonatInfo.isOffline()) {
                if (RequestManager.getInstance().isNetworkAvailable()) {
                    DialogHelper
                            .showFourButtonResDialog(
                                    context,
                                    AppResources.Strings.info,
                                    AppResources.Strings.offline_check_net_online_menu_restart,
                                    AppResources.Strings.yes,
                                    AppResources.Strings.no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    VonatInfo
                                                            .restartApp();
                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                } else {
                    DialogHelper.showInfoMessage(
                            context.getString(AppResources.Strings.offline_check_net_online_menu),
                            (Activity) context);
                }
                return;
            }

            // Log kiléptetés gomb esetén
            if (label
                    .getText().equals(context.getString(AppResources.Strings.logout))) {
                // Items are told apart by their displayed text, compared with the string resources
                // used to build them. Two items with the same title would take the same branch.
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage(AppResources.Strings.confirm_logout_msg);
                RouteListAdapter adapter = RouteListAdapter.this;
                dlg.setPositiveButton(
                        AppResources.Strings.yes,
                        new LogoutListener(adapter));
                dlg.setNegativeButton(AppResources.Strings.no, null);
                dlg.create();
                dlg.show();
            } else if (label.getText().equals(
                    context.getString(AppResources.Strings.billing_data))) {
                // PaymentPoller's busy flag is cleared before the billing or bank card screen
                // opens.
                PaymentPoller.setBusy(false);
            } else if (label.getText().equals(
                    context.getString(AppResources.Strings.delete_bankcard))) {
                PaymentPoller.setBusy(false);
            } else if (label.getText().equals(
                    context.getString(AppResources.Strings.change_password_menu_title))) {
                AppConfig.debugMode = false;
            } else if (label
                    .getText().equals(context.getString(AppResources.Strings.change_data))) {
                AppConfig.debugMode = true;
            } else if (label.getText().equals(
                    context.getString(AppResources.Strings.delete_vim_account))) {
                // menupont (VIM-fiok torlese) esetén
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage(AppResources.Strings.confirm_delete_vim_account_msg);
                RouteListAdapter adapter = RouteListAdapter.this;
                dlg.setPositiveButton(
                        AppResources.Strings.yes, new DeleteAccountListener(adapter));
                dlg.setNegativeButton(AppResources.Strings.no, null);
                dlg.create();
                dlg.show();
            }

            // An activity's default toString begins with its class name, so this detects a menu
            // opened over the privacy or terms screen. If that screen's login flow is still
            // pending, leaving through the menu logs out and clears the pending flag.
            if (context.toString().contains("AdatvedelmiActivity")) {
                if (AdatvedelmiActivity.isLoginFlowPending()) {
                    SessionManager.logout();
                    AdatvedelmiActivity.clearLoginFlowPending();
                }
            } else if (context.toString().contains("FelhasznalasiActivity")) {
                if (FelhasznalasiActivity.isLoginFlowPending()) {
                    SessionManager.logout();
                    FelhasznalasiActivity.clearLoginFlowPending();
                }
            }

            // Any menu navigation makes over-reservation placeable again.
            if (!OverReservationManager.isPlaceable()) {
                OverReservationManager.setPlaceable(true);
            }

            // Items without an intent (logout, account deletion) stop here, after their dialog has
            // been shown.
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // rövid késleltetés után indul az activity
                Handler h = new Handler();
                // The start waits 200 ms and then uses whatever activity is current at that time,
                // not context. If no activity is current, nothing is started.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (item.startForResult) {
                            if (VonatInfo.getCurrentActivity() != null) {
                                VonatInfo.getCurrentActivity().startActivityForResult(intent, 0);
                            }
                        } else {
                            if (VonatInfo.getCurrentActivity() != null) {
                                VonatInfo.getCurrentActivity().startActivity(intent);
                            }
                        }
                    }
                }, 200);

                drawerLayout.a();
            }
        }
    }
}
