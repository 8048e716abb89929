/*
 * Builds and drives the navigation drawer menu: five titled groups of items, each pairing a label
 * and icon with the Intent it launches. The constructor fills the groups once and picks the
 * account entries from the session state at that moment. It also installs a group-click handler
 * that collapses the open group before opening another. getGroupView and getRealChildView bind
 * rows from the group list, and each child row is its own click listener. That listener blocks
 * network items while offline, asks for confirmation before logout and account deletion, closes
 * the drawer and starts the item's Intent shortly afterwards.
 */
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

import hu.alvivia.vonatinfo2.R;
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
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrRegistrationActivity;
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

public final class RouteListAdapter extends
        AnimatedExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * Drawer groups in display order. A group's position is its index here, and getGroupId returns
     * that position.
     */
    private List<Group> groups;
    private DrawerLayout drawerLayout;
    /**
     * Package-private so the logout and account-deletion dialog listeners can start activities
     * from it.
     */
    Context context;

    /**
     * The group last reported by onGroupExpanded, which the click handler collapses before opening
     * another. It starts at 0, the travel group.
     */
    private int expandedGroup;
    private int lastExpandedGroup = 0;

    /**
     * listView must be the view that shows this adapter, because the click handler expands and
     * collapses groups on it directly. drawerLayout is closed whenever an item with an Intent is
     * tapped.
     */
    public RouteListAdapter(Context context, final AnimatedExpandableListView listView,
            DrawerLayout drawerLayout) {

        this.context = context;
        this.drawerLayout = drawerLayout;
        inflater = LayoutInflater.from(context);

        groups = new ArrayList<Group>();

        Group utazas = new Group(context.getString(R.string.travel)); // group of
                                                                                 // children

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, final int groupPosition,
                    long id) {

                // Records whether a collapse was started, so the expand below can be deferred.
                boolean wasExpanded = false;

                // The check skips the collapse when the recorded group is already closed.
                if (listView.isGroupExpanded(expandedGroup)) {
                    listView.collapseGroupWithAnimation(expandedGroup);
                    wasExpanded = true;
                }
                // A tap on an open group closes it. Otherwise the tapped group opens, right away
                // or after 382 ms if another group was collapsed first.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);

                } else {
                    // Both branches act alike: they expand at once, or post the expand with a 382
                    // ms delay when a collapse was started above.
                    if (groupPosition == groups.size() - 1) {
                        if (wasExpanded) {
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
                // Returning true marks the click as handled, so the list view's default
                // expand/collapse toggle does not run as well.
                return true;
            }
        });

        Item utazasRouting = new Item(
                context.getString(R.string.routing),
                R.drawable.ic_routing,
                new Intent(context,
                        MainActivity.class));
        utazasRouting.intent.putExtra(MainActivity.selectedTabIndexExtra, 1); // MainActivityban
                                                                              // indexek: [0]:
                                                                              // ido, [1]: utvonal
        utazas.addItem(utazasRouting);

        // Routing and timetable both target MainActivity and differ only in the tab index extra.
        Item utazasTimetable = new Item(
                context.getString(R.string.arrivals_slash_deparures),
                R.drawable.ic_timetable, new Intent(
                context, MainActivity.class));
        utazasTimetable.intent.putExtra(MainActivity.selectedTabIndexExtra, 0); // MainActivityban
                                                                                // indexek: [0]: ido,
                                                                                // [1]: utvonal
        utazas.addItem(utazasTimetable);

        utazas.addItem(new Item(
                context.getString(R.string.map),
                R.drawable.ic_action_map_dark, new Intent(
                context, MapActivity.class)));

        Item utazasTrainInfo = new Item(
                context.getString(R.string.train_info),
                R.drawable.ic_train_info_dark, new Intent(
                context, SearchTrainActivity.class));
        // Train info and chat, in the comfort group, both open SearchTrainActivity. They differ
        // only in EXTRA_SHOW_CHAT and the target-activity constant.
        utazasTrainInfo.intent.putExtra(SearchTrainActivity.EXTRA_START_NEW_SEARCH_WINDOW, true);
        utazasTrainInfo.intent
                .putExtra(SearchTrainActivity.EXTRA_SHOW_CHAT, false);
        utazasTrainInfo.intent.putExtra(SearchTrainActivity.EXTRA_SET_AS_HISTORICAL,
                true);
        utazasTrainInfo.intent.putExtra(SearchTrainActivity.EXTRA_START_TARGET_ACTIVITY,
                SearchTrainActivity.START_TRAIN_INFO_ACTIVITY);
        utazas.addItem(utazasTrainInfo);

        Item utazasStationInfo = new Item(
                context.getString(R.string.station_info),
                R.drawable.ic_station_info_dark, new Intent(context,
                        SearchStationActivity.class));
        utazasStationInfo.intent
                .putExtra(SearchStationActivity.EXTRA_START_NEW_SEARCH_WINDOW, true);
        utazasStationInfo.intent.putExtra(
                SearchStationActivity.EXTRA_NO_ASTERISK, true);
        utazas.addItem(utazasStationInfo);

        utazas.addItem(new Item(
                context.getString(R.string.mavinform),
                R.drawable.ic_mavinform, new Intent(
                context, NewsListActivity.class)));

        // The (byte) 0 argument only selects the constructor that turns off the offline check, so
        // this item opens even while the app is offline.
        utazas.addItem(new Item(
                context.getString(R.string.tickets),
                R.drawable.ic_tickets, new Intent(
                context, JegyekActivity.class), (byte) 0));

        groups.add(utazas);

        // GROUP 2
        Group fiok = new Group(context.getString(R.string.my_account));

        // The account entries reflect the session when the adapter is built. A login or logout
        // afterwards changes the menu only when a new adapter is created.
        if (SessionManager.hasValidSession()) {
            Item fiokChangeData = new Item(context.getString(R.string.change_data),
                    R.drawable.ic_change_data, new Intent(
                    context, UserDataProgressBarActivity.class));
            // Change data and change password start the same activity, so only the per-label step
            // in ChildRow.onClick treats them differently.
            fiokChangeData.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            fiok.addItem(fiokChangeData);

            Item fiokChangePassword = new Item(
                    context.getString(R.string.change_password_menu_title),
                    R.drawable.ic_change_password, new Intent(
                    context, UserDataProgressBarActivity.class));
            fiokChangePassword.intent
                    .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            fiok.addItem(fiokChangePassword);

            fiok.addItem(new Item(
                    context.getString(R.string.billing_data),
                    R.drawable.ic_billing_data, new Intent(context,
                            BillingListActivity.class)));

            fiok.addItem(new Item(
                    context.getString(R.string.delete_bankcard),
                    R.drawable.ic_bankcard, new Intent(
                    context, BankcardActivity.class)));

            // Mobile-payment entries appear only when VonatInfo.usesDvnmfr() is true. Each label
            // is two strings joined by a newline, so it shows on two lines.
            if (VonatInfo.usesDvnmfr()) {
                fiok.addItem(new Item(
                        context.getString(R.string.mobilpayment_account)
                                + "\n" + context.getString(R.string.registration_it),
                        R.drawable.ic_mobil_fiz_reg, new Intent(
                        context, NmfrRegistrationActivity.class)));

                fiok.addItem(new Item(
                        context.getString(R.string.mobilpayment_account)
                                + "\n" + context.getString(R.string.disconnect_it),
                        R.drawable.ic_mobil_fiz_disc, new Intent(
                        context, NmfrDisconnectActivity.class)));
            }

            // Logout and delete-account have no Intent. ChildRow.onClick handles them by label
            // with a confirmation dialog, and the null Intent skips the delayed start and the
            // drawer close.
            fiok.addItem(new Item(
                    context.getString(R.string.logout),
                    R.drawable.ic_logout, null));
            fiok.addItem(new Item(
                    context.getString(R.string.delete_vim_account),
                    R.drawable.ic_delete_account, null));
        } else {
            fiok.addItem(new Item(
                    context.getString(R.string.login),
                    R.drawable.ic_login, new Intent(
                    context, LoginActivity.class)));

            fiok.addItem(new Item(
                    context.getString(R.string.registration),
                    R.drawable.ic_registration, new Intent(
                    context, RegisterActivity.class)));
        }

        groups.add(fiok);

        Group kenyelem = new Group(context.getString(R.string.comfort));

        Item kenyelemChat = new Item(
                context.getString(R.string.chat),
                R.drawable.ic_action_chat_dark, new Intent(
                context, SearchTrainActivity.class));
        kenyelemChat.intent.putExtra(SearchTrainActivity.EXTRA_START_NEW_SEARCH_WINDOW, true);
        kenyelemChat.intent.putExtra(SearchTrainActivity.EXTRA_SHOW_CHAT, true);
        kenyelemChat.intent.putExtra(SearchTrainActivity.EXTRA_SET_AS_HISTORICAL, true);
        kenyelemChat.intent.putExtra(SearchTrainActivity.EXTRA_START_TARGET_ACTIVITY,
                SearchTrainActivity.START_CHAT_ACTIVITY);
        kenyelem.addItem(kenyelemChat);

        kenyelem.addItem(new Item(context.getString(R.string.alert),
                R.drawable.ic_action_alarms_dark, new Intent(context,
                        AlertListActivity.class), (byte) 0));

        kenyelem.addItem(new Item(context.getString(R.string.settings),
                R.drawable.ic_action_settings_dark, new Intent(context,
                        SettingsActivity.class), (byte) 0));

        groups.add(kenyelem);

        Group ertekeles = new Group(context.getString(R.string.rating));

        ertekeles.addItem(new Item(
                context.getString(R.string.rate_journey),
                R.drawable.ic_rating, new Intent(context,
                        RatingActivity.class)));

        // Opens the app's store page through a market URI built from the package name. It is the
        // only item whose startForResult is true.
        Item ertekelesRate = new Item(context.getString(R.string.rate_app),
                R.drawable.ic_action_good_dark, new Intent(
                Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        ertekelesRate.intent.setData(Uri
                .parse("market://details?id=" + context.getPackageName()));
        ertekelesRate.startForResult = true;

        ertekeles.addItem(ertekelesRate);

        groups.add(ertekeles);

        // Every information item uses the offline-exempt constructor, so these open without the
        // network check.
        Group tajekoztatas = new Group(context.getString(R.string.information2));

        tajekoztatas.addItem(new Item(context.getString(R.string.wifi_user_manual),
                R.drawable.ic_wifi, new Intent(context,
                        WifiActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(R.string.hev_info),
                R.drawable.ic_hev_icon_green, new Intent(context,
                        HevActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(R.string.legal_statement),
                R.drawable.ic_legal_notice, new Intent(context,
                        LegalNoticeActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(R.string.privacy_statement),
                R.drawable.ic_privacy, new Intent(context,

                AdatvedelmiActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(R.string.terms_of_use),
                R.drawable.ic_terms_of_use, new Intent(context,

                FelhasznalasiActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(R.string.user_agreement_title),
                R.drawable.ic_terms_of_use, new Intent(context,
                        AcceptActivity.class), (byte) 0));

        tajekoztatas.addItem(new Item(
                context.getString(R.string.contacts),
                R.drawable.ic_action_about_dark, new Intent(context,
                        ImpresumActivity.class), (byte) 0));

        groups.add(tajekoztatas);
    }

    /**
     * Called when a group opens. Storing the position in expandedGroup lets the next group click
     * collapse it, and the call is then passed on to the animated base adapter.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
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

    /**
     * Ids are plain positions and hasStableIds returns false. Child ids repeat across groups:
     * child 0 of every group gets id 0.
     */
    @Override
    public long getGroupId(int groupPos) {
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

    /**
     * A titled menu section. Items keep insertion order, which is also the display order.
     */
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
     * intent may be null for items handled only inside ChildRow.onClick. checkNetwork defaults to
     * true and startForResult to false.
     */
    final class Item {
        int iconRes;
        Intent intent;
        String title;
        boolean startForResult = false;
        boolean checkNetwork = true;

        /**
         * x is never read. Passing it only selects this overload, which clears checkNetwork.
         */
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

    /**
     * The row view and its GroupHolder are reused through the view tag, so findViewById runs only
     * once per inflated row.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_group_row, null);
            holder = new GroupHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text);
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
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildRow row;

        // A new child row gets one ChildRow as both its tag and its click listener. Recycled rows
        // keep that object, so the positions below must be rewritten on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_child_row, parent,
                    false);
            row = new ChildRow();
            row.icon = (ImageView) convertView.findViewById(R.id.icon);
            row.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(row);
            convertView.setOnClickListener(row);
        } else {
            row = (ChildRow) convertView.getTag();
        }

        Item item = groups.get(groupPosition).items.get(childPosition);

        // Without this update, a recycled row would open the item it showed before.
        row.groupPosition = groupPosition;
        row.childPosition = childPosition;

        row.icon.setImageResource(item.iconRes);
        row.label.setText(item.title);

        return convertView;
    }

    /**
     * Child taps are handled only by each row's own click listener, not by the list's child
     * selection.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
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

        /**
         * Reads the item from the stored positions. It stops at the offline check, runs
         * label-specific steps, ends pending login flows, sets OverReservationManager placeable,
         * and finally starts the Intent after a delay.
         */
        @Override
        public void onClick(View view) {
            final Item item = groups.get(groupPosition).items.get(childPosition);
            final Intent intent = item.intent;

            // Only items built without the byte flag are checked. When the app is offline but a
            // network is now available, the user is offered a restart; otherwise only an info
            // message appears. In both cases the item does not open.
            if (item.checkNetwork && VonatInfo.isOffline()) {
                if (RequestManager.getInstance().isNetworkAvailable()) {
                    DialogHelper
                            .showFourButtonResDialog(
                                    context,
                                    R.string.info,
                                    R.string.offline_check_net_online_menu_restart,
                                    R.string.yes,
                                    R.string.no,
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
                    // The cast requires the adapter to have been built with an Activity; any other
                    // Context throws ClassCastException here.
                    DialogHelper.showInfoMessage(
                            context.getString(R.string.offline_check_net_online_menu),
                            (Activity) context);
                }
                return;
            }

            // Log kiléptetés gomb esetén
            if (label
                    .getText().equals(context.getString(R.string.logout))) {
                // Items are matched by their shown text against string resources, so two items
                // sharing a label would take the same path. Yes logs out through LogoutListener,
                // and No only dismisses the dialog.
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage(R.string.confirm_logout_msg);
                RouteListAdapter adapter = RouteListAdapter.this;
                dlg.setPositiveButton(
                        R.string.yes,
                        new LogoutListener(adapter));
                dlg.setNegativeButton(R.string.no, null);
                dlg.create();
                dlg.show();
            } else if (label.getText().equals(
                    context.getString(R.string.billing_data))) {
                // Billing data and bankcard deletion both clear PaymentPoller's busy flag before
                // their activity opens.
                PaymentPoller.setBusy(false);
            } else if (label.getText().equals(
                    context.getString(R.string.delete_bankcard))) {
                PaymentPoller.setBusy(false);
            } else if (label.getText().equals(
                    context.getString(R.string.change_password_menu_title))) {
                AppConfig.debugMode = false;
            } else if (label
                    .getText().equals(context.getString(R.string.change_data))) {
                AppConfig.debugMode = true;
            } else if (label.getText().equals(
                    context.getString(R.string.delete_vim_account))) {
                // menupont (VIM-fiok torlese) esetén
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                // Same confirmation pattern as logout. Yes opens the account-removal screen
                // through DeleteAccountListener.
                dlg.setMessage(R.string.confirm_delete_vim_account_msg);
                RouteListAdapter adapter = RouteListAdapter.this;
                dlg.setPositiveButton(
                        R.string.yes, new DeleteAccountListener(adapter));
                dlg.setNegativeButton(R.string.no, null);
                dlg.create();
                dlg.show();
            }

            // The host screen is recognised from the context's toString text. If it is the privacy
            // or terms screen and a login flow is pending there, the session is ended and the
            // pending mark cleared before navigating away.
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

            // Every tap that passes the offline check leaves OverReservationManager placeable.
            if (!OverReservationManager.isPlaceable()) {
                OverReservationManager.setPlaceable(true);
            }

            // Items without an Intent (logout, delete account) leave the drawer open behind their
            // dialog.
            if (intent != null) {
                // addFlags changes the Item's own Intent object, so the flag stays set for later
                // taps too.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // rövid késleltetés után indul az activity
                Handler h = new Handler();
                // The start runs 200 ms later from whatever VonatInfo reports as the current
                // activity, not from context. If there is no current activity at that moment,
                // nothing starts.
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

                // Runs at once, before the delayed start above.
                drawerLayout.closeDrawers();
            }
        }
    }
}
