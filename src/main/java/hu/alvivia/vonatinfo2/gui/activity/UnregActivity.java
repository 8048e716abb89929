/*
 * Shows the account-deletion page in a WebView and, when the user confirms, sends a
 * RegistrationDeleteRequest through RequestManager, with this activity as the callback. The answer
 * arrives in onResult. If the server reports the account deleted, the stored login keys are
 * cleared, and each ticket that TicketDaoKt.getTickets returns for the session token is removed:
 * passenger documents, then details, then the ticket row. The user row is then deleted, the
 * session is logged out, and a dialog leads to MainActivity. If the server refuses, a dialog
 * offers JegyekActivity instead.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.RegistrationDeleteRequest;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.b.dao.TicketDaoKt;
import hu.alvivia.vonatinfo2.model.LoginRequest2;
import hu.alvivia.vonatinfo2.model.Order2;
import hu.alvivia.vonatinfo2.model.TicketDocument;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.SharedText;

public class UnregActivity extends BaseActivity implements RequestCallback {

  /**
   * Read once from SharedText.text in onCreate and used only when the delete request is built.
   */
  private String userEmail;

  /**
   * The lint warning is suppressed because JavaScript is switched on for the WebView below.
   */
  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_unreg);

    setTitle(getString(R.string.activity_unreg));
    setupActionBar();

    WebView myWebView = findViewById(R.id.web_view);
    WebSettings webSettings = myWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    myWebView.loadUrl(getString(R.string.delete_account_htmlPath));

    userEmail = SharedText.text;

    findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    findViewById(R.id.button_unreg).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

          // Clears the pending target that UnregProgressBarActivity set to UnregActivity.class
          // before sending the user to log in.
          ActivityLauncher.setPendingData(null);

          LoginRequest2 request = new LoginRequest2();

          // The session token is sent as the user id; the same value is later matched as the
          // e-mail when the local user row is deleted.
          request.setUserId(VonatInfo.getSessionToken());
          request.setLanguage(VonatInfo.getLanguage2());
          request.setToken(SessionManager.getToken());
          request.setPassword(userEmail);
        request.setDeviceId(DeviceIdUtil.getDeviceId());

          RegistrationDeleteRequest userDataRequest = new RegistrationDeleteRequest(request);
          // Server response arrives in onResult. Failures end in the empty onFailure and
          // onDone, so nothing is shown here for them.
          RequestManager.getInstance().execute(userDataRequest, UnregActivity.this.getString(R.string.unreg_process));

      }
    });
  }

  @Override
  public final void onResult(ApiRequest apiRequest, boolean success) {

    // Both the transport flag and the request's own isSuccess must hold; otherwise nothing
    // happens, since onFailure and onDone are empty.
    if (success && apiRequest.isSuccess()) {
      if (apiRequest instanceof RegistrationDeleteRequest) {

        boolean isDeleted = ((RegistrationDeleteRequest) apiRequest).deleted;

        // false skips every local delete and leads to the unreg_tickets error dialog in the else
        // branch.
        if (isDeleted) {
          SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
          // Each edit also calls clear(), which on apply removes every entry in MY_PREFS_NAME, not
          // only the named key.
          prefs.edit().remove(LoginActivity.usernameKey).clear().apply();
          prefs.edit().remove(LoginActivity.changePasswordKey).clear().apply();

          //Azokat a ticket-eket amik a user-hez vannak kapcsolva
          List<Order2> tickets = TicketDaoKt.getTickets(VonatInfo.getSessionToken());
          // Order per ticket: passenger orders, then ticket details, then the ticket row itself.
          // An empty list goes straight on to the user delete.
          for (Order2 ticket : tickets) {

            //azokat a ticketDetail-eket, amij ahhoz a bizonyos ticket-hez tartoznak
            List<TicketDocument> ticketDetails = TicketDaoKt.fetchPassengers(ticket.getId(), null, true);
            for (TicketDocument ticketDetail : ticketDetails) {

              //maga a ticket detail
              TicketDaoKt.deleteTicketOrder2(ticketDetail.getQuantity());
            }
          TicketDaoKt.deleteTicketDetails2(ticket.getId());

          Integer ticketId = ticket.getId();
          // Open, delete and close of the shared handle all happen under the DatabaseHelper.class
          // lock. If getDatabase2 returns null, this ticket row is skipped silently.
          synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
            if (database != null) {
              try {
                database.beginTransaction();
                // Deletes the row whose _id matches the bound argument; matching zero rows is not
                // an error.
                database.delete("tickets", "_id = (?) ", new String[]{String.valueOf(ticketId)});
                // If delete throws, this is skipped, so endTransaction in the finally block rolls
                // the delete back.
                database.setTransactionSuccessful();
              } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                  DatabaseHelper.getInstance().errorListener.onError("deleteTicket(...) failed", e);
                }
              } finally {
                // The nested finally makes closeDatabase2 run even if endTransaction throws.
                try {
                  database.endTransaction();
                } finally {
                  DatabaseHelper.getInstance().closeDatabase2(database);
                }
              }
            }
          }

          }
          String email = VonatInfo.getSessionToken();
          synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
            if (database != null) {
              try {
                database.beginTransaction();
                // The session token is matched against the email_adress column; String.valueOf
                // turns a null token into the text "null" instead of throwing.
                database.delete("user", "email_adress = (?) ", new String[]{String.valueOf(email)});
                database.setTransactionSuccessful();
              } catch (SQLException e) {
                if (DatabaseHelper.getInstance().errorListener != null) {
                  DatabaseHelper.getInstance().errorListener.onError("deleteUser(...) failed", e);
                }
              } finally {
                try {
                  database.endTransaction();
                } finally {
                  DatabaseHelper.getInstance().closeDatabase2(database);
                }
              }
            }
          }

          // Logout runs after both local deletes whatever their outcome, because SQL failures
          // there only go to errorListener.
          SessionManager.logout();

          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Only the positive button starts MainActivity; any other button starts nothing.
              if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent i = new Intent(UnregActivity.this, MainActivity.class);
                startActivity(i);
              }
            }
          };
          DialogHelper.showTwoButtonResDialog(this, R.string.info, R.string.unreg_success,
            R.string.button_ok, listener);
        }
        else { // user-nek lennnek meg jegye(i)
          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent noLoginIntent = new Intent(UnregActivity.this, JegyekActivity.class);
                startActivity(noLoginIntent);
              }
            }
          };
          DialogHelper.showTwoButtonResDialog(this, R.string.error, R.string.unreg_tickets,
            R.string.button_ok, listener);
        }
      }
    }
  }

  @Override
  public final void onFailure(ApiRequest apiRequest, final String message) {

  }

  @Override
  public final void onDone(ApiRequest apiRequest, boolean networkError) {

  }

}
