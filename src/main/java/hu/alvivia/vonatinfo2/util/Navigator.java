/*
 * Keeps the user's billing addresses and the chosen one in static state shared by every caller,
 * and routes the payment flow. openBill goes straight to the given screen when the last used
 * address still exists in the list, and otherwise to the address list. loadData sends the
 * invoice-data request, and formatAddress renders an address as one line.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.Intent;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.InvoiceDataRequest;
import hu.alvivia.vonatinfo2.b.dao.UserSettingsDao;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;
import hu.alvivia.vonatinfo2.gui.activity.BillingListActivity;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.PaymentRequest;
import hu.alvivia.vonatinfo2.model.UserSettings;

import java.util.ArrayList;

public final class Navigator {
    /**
     * Replaced wholesale by setBills and may then be null, which findBill tolerates.
     */
    private static ArrayList<BillingAddress> trains = new ArrayList<>();
    /**
     * -1 means no address is chosen. openBill either resets it to -1 or sets it to the id of the
     * address it reuses.
     */
    private static int currentBillId = -1;

    /**
     * Looks up the last used address id in the user's settings. It is reused only when it is
     * non-empty and still present in the current list. A stored value that is not a decimal
     * integer makes parseInt throw NumberFormatException.
     */
    public static void openBill(Context context, Class<?> targetActivity, String message) {
        UserSettings setting = UserSettingsDao.getUserSetting2(SessionManager.getUserId(), "LAST_BILL_ADDRESS");
        String lastAddressId = null;
        if (setting != null) {
            lastAddressId = setting.getUserVal();
            // The empty-string test must come first so that parseInt never receives "".
            if (lastAddressId != null && (lastAddressId.equals("") || findBill(Integer.parseInt(lastAddressId)) == null)) {
                lastAddressId = null;
            }
        }

        Intent intent;
        if (lastAddressId == null) {
            currentBillId = -1;
            intent = new Intent(context, BillingListActivity.class);
            // The key itself serves as the value.
            intent.putExtra(BillingListActivity.BACK_TO_TRIP_SUMMARY_EXTRA, BillingListActivity.BACK_TO_TRIP_SUMMARY_EXTRA);
        } else {
            intent = new Intent(context, targetActivity);
            currentBillId = Integer.parseInt(lastAddressId);
            // The price message is attached only when VonatInfo.usesDvnmfr() is true.
            if (VonatInfo.usesDvnmfr()) {
                intent.putExtra(BankcardActivity.PRICE_EXTRA_KEY, message);
            }
        }
        context.startActivity(intent);
    }

    public static BillingAddress findBill(int billId) {
        if (trains != null) {
            for (BillingAddress receipt : trains) {
                if (receipt.getInvoiceId() == billId) {
                    return receipt;
                }
            }
        }
        return null;
    }

    /**
     * Starts the invoice-data request through RequestManager with a progress message. This method
     * neither waits for nor reads the response, so it does not update the bills list.
     */
    public static void loadData(Context context) {
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setUserId(VonatInfo.getSessionToken());
        paymentRequest.setLanguage(VonatInfo.getLanguage2());
        paymentRequest.setToken(SessionManager.getToken());
        // Creates and stores the device id on its first use.
        paymentRequest.setDeviceId(DeviceIdUtil.getDeviceId());

        RequestManager.getInstance().execute(new InvoiceDataRequest(paymentRequest), context.getString(R.string.load_data));
    }

    /**
     * Appends each non-null part with its own separator; null parts and their separators are
     * skipped. For example, zip 1234, city Town, area Main, type street, number 5, with no floor
     * or door, gives "1234 Town, Main street 5 " with a trailing space.
     */
    public static String formatAddress(BillingAddress billingAddress) {
        String address = "";
        if (billingAddress.getZip() != null) {
            address = billingAddress.getZip() + " ";
        }
        if (billingAddress.getCity() != null) {
            address += billingAddress.getCity() + ", ";
        }
        if (billingAddress.getPublicArea() != null) {
            address += billingAddress.getPublicArea() + " ";
        }
        if (billingAddress.getPublicAreaTypeName() != null) {
            address += billingAddress.getPublicAreaTypeName() + " ";
        }
        if (billingAddress.getHouseNumber() != null) {
            address += billingAddress.getHouseNumber() + " ";
        }
        if (billingAddress.getFloor() != null) {
            address += billingAddress.getFloor() + " ";
        }
        if (billingAddress.getDoor() != null) {
            address += billingAddress.getDoor();
        }
        return address;
    }

    /**
     * Returns the shared list itself, so changes a caller makes affect every other user of it.
     */
    public static ArrayList<BillingAddress> getBills() {
        return trains;
    }

    public static void setBills(ArrayList<BillingAddress> value) {
        trains = value;
    }

    public static int getCurrentBillId() {
        return currentBillId;
    }

    public static void setCurrentBillId(int value) {
        currentBillId = value;
    }
}
