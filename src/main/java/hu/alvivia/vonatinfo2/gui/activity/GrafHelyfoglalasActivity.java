/*
 * Shows a seat-picking web page from the bundled assets and passes the picked seats back to the
 * app. onCreate builds a script that sets reservationMap from ReservationData.reservationMapJson
 * and item from the session's tickets, then injects it into helyfApp.html in place of the empty
 * script tag. The page reports the picked seats through JsBridge, which stores them with
 * ReservationData.setSelectedSeats. When a successful SeatReservationRequest comes back to onDone,
 * further placing is turned off and ReservationSync is started.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.ServiceTable;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.request.SeatReservationRequest;
import hu.alvivia.vonatinfo2.model.SeatPosition;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.ReservationData;
import hu.alvivia.vonatinfo2.util.ReservationSync;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GrafHelyfoglalasActivity extends BaseActivity
{
    private static final String LOG_TAG = GrafHelyfoglalasActivity.class.getSimpleName();

    /**
     * Set at the start of onCreate, before readAsset runs, because readAsset opens files through
     * it.
     */
    private AssetManager assets;
    private WebView webView;

    @Override
    public void onCreate (final Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        this.assets = getAssets();

        setContentView (R.layout.activity_info_webview);
        setTitle( getString( R.string.grafhelyf_title ) );

        setupActionBar();

        webView = findViewById (R.id.web_view);
        webView.getSettings().setJavaScriptEnabled (true);
        webView.getSettings().setLoadWithOverviewMode (true);
        webView.getSettings().setUseWideViewPort (true);
        webView.getSettings().setMinimumFontSize (14);
        webView.getSettings().setBuiltInZoomControls( true );
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        // Exposed to page script as the global Android, so the page calls
        // Android.getGHFDataFromHtml(...).
        webView.addJavascriptInterface (new JsBridge(this), "Android");

        // let reservationMap = `{"reservationMap": <json>}`
        String reservationMap = "let reservationMap = `{\"reservationMap\": " + escapeTemplateLiteral( ReservationData.reservationMapJson
                .replace( "\\r", "\r" )
                .replace( "\r", "" )
                .replace( "\\n", "\n" )
                .replace( "\n", "" )
                .replace( "\\\"<svg", "<svg" )
                .replace( "</svg>\\\"", "</svg>" )
                .replace( "\\\\", "\\" )
                .replace( "1oszt.png", "1oszt.svg" )
                .replace( "2oszt.png", "2oszt.svg" ) ) + "}`";

        // JS array of {serviceId, ticketId} entries, one entry per seat
        StringBuilder builder = new StringBuilder("\nlet item = [ ");
        // Declared outside the loop but reassigned for every ticket, so each entry uses the
        // current ticket's values.
        String ticketId = null;
        String serviceId = null;

        for (TicketItem3 ticketItem: VonatInfo.getSession().getTickets())
        {
            ticketId = ticketItem.getOfferReferenceId();
            serviceId = ticketItem.getServiceId();

            // Only tickets with a reserved seat whose service passes
            // ServiceTable.hasHelyszolgaltatas get entries.
            if (ticketItem.getSeatReserved() && ServiceTable.hasHelyszolgaltatas( serviceId ))
            {
                // One identical entry per unit of quantity, so a ticket with quantity 3 adds three
                // entries.
                int seatNumber = ticketItem.getQuantity();
                for( int i = 0; i < seatNumber; i++ )
                {
                    builder.append( "{serviceId: '" );
                    builder.append( escapeJsString( serviceId ) );
                    builder.append( "', ticketId: '" );
                    builder.append( escapeJsString( ticketId ) );
                    builder.append( "'},");
                }
            }
        }

        // Drops the last character. With entries this is the trailing comma. With no entries it is
        // the space after the opening bracket, so the result is "let item = [" and then "]" closes
        // an empty array.
        String items = builder.substring( 0, builder.length() - 1);
        // The leading newline in item separates this statement from the closing backtick of the
        // reservationMap literal.
        reservationMap += items + "]; let parameters = { mobileView: true, currentItem: item }";

        String html = readAsset( "helyfApp.html");
        // Every empty script tag pair in the page is filled with the generated declarations.
        html = html.replace ("<script></script>", "<script>" + reservationMap + "</script>");

        // The base URL makes relative links in the page resolve inside the helyf asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/helyf/", html, "text/html", "UTF-8", null);
    }

    /**
     * Makes text safe inside a JS template literal. A backtick or a "${" gets a backslash unless
     * it is already escaped. A slash after "<" becomes "\/", so "</script>" cannot end the script
     * block.
     */
    private static String escapeTemplateLiteral(final String value)
    {
        StringBuilder out = new StringBuilder( value.length() );
        boolean escaped = false;
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt( i );
            if (!escaped && (c == '`' || (c == '$' && i + 1 < value.length() && value.charAt( i + 1 ) == '{')))
            {
                out.append( '\\' );
            }
            else if (c == '/' && i > 0 && value.charAt( i - 1 ) == '<')
            {
                out.append( '\\' );
            }
            out.append( c );
            // Tracks whether the current character is an unpaired backslash. In "\\`" the pair
            // resets the flag, so the backtick is escaped again.
            escaped = c == '\\' && !escaped;
        }
        return out.toString();
    }

    /**
     * Escapes a value for a single-quoted JS string. Quotes, backslashes and line breaks are
     * escaped, and angle brackets and backticks become hex escapes, so "a'b" becomes "a\'b".
     */
    private static String escapeJsString(final String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder out = new StringBuilder( value.length() );
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt( i );
            switch (c)
            {
                case '\\': out.append( "\\\\" ); break;
                case '\'': out.append( "\\'" ); break;
                case '"': out.append( "\\\"" ); break;
                case '`': out.append( "\\x60" ); break;
                case '\n': out.append( "\\n" ); break;
                case '\r': out.append( "\\r" ); break;
                case '<': out.append( "\\x3C" ); break;
                case '>': out.append( "\\x3E" ); break;
                case '\u2028': out.append( "\\u2028" ); break;
                case '\u2029': out.append( "\\u2029" ); break;
                default: out.append( c ); break;
            }
        }
        return out.toString();
    }

    private String readAsset(final String filename)
    {
        // If opening or reading fails, a toast shows the exception message and the empty result is
        // returned.
        String result = "";

        try (InputStream is = assets.open("helyf/" + filename);
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader bufferedReader = new BufferedReader (isr))
        {
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                // readLine strips line terminators, so the file's lines are joined with no
                // separator between them.
                buffer.append(line);
            }
            result = buffer.toString();
        }
        catch( Exception ex )
        {
            Toast.makeText( getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT) .show();
        }

        return result;
    }

    public final class JsBridge
    {
        Context context;

        JsBridge(final Context context)
        {
            this.context = context;
        }

        // Items are separated by '%', their fields by '@'
        @JavascriptInterface
        public final void getGHFDataFromHtml(final String joinedItems )
        {
            List<SeatPosition> reservations = new ArrayList<>();
            String seatItem;
            String[] seatItems = joinedItems.substring( 0, joinedItems.length() - 1).split ("%");
            String[] jsonFields;
            String caridageNumber;
            String seatNumber;
            String ticketId;

            for (String item : seatItems)
            {
                seatItem = item;
                jsonFields = seatItem.split ("@");

                caridageNumber = jsonFields[1].replace ("carriageNumber", "");
                seatNumber = jsonFields[2].replace ("seatPosition", "");
                ticketId = jsonFields[3].replace ("ticketId", "");

                SeatPosition reservation = new SeatPosition();
                reservation.setPositionNumber (seatNumber);
                reservation.setCarNumber (caridageNumber);
                reservation.setTicketId (ticketId);
                reservations.add (reservation);
            }

            // Replaces the selection with everything picked in this call.
            ReservationData.setSelectedSeats (reservations);
        }
    }

    /**
     * Routes the action bar's up button through the same back handling and reports it as consumed.
     */
    @Override
    public final boolean onUpPressed()
    {
        onBackPressed();

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Web history inside the page is used up first. The activity closes only after the user
        // confirms.
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder (this);
            builder.setMessage(R.string.step_back_confirm);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    GrafHelyfoglalasActivity.this.finish();
                }
            });
            builder.setNegativeButton(R.string.no, null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    @Override
    public final void onDone( ApiRequest notice, boolean exitACProcess )
    {
        if( notice != null)
        {
            if( exitACProcess && notice.isSuccess() )
            {
                // Placing is turned off before the sync starts.
                if( notice instanceof SeatReservationRequest )
                {
                    OverReservationManager.setPlaceable (false);
                    ReservationSync.getInstance().sync( this );
                }
            }
        }
    }
}
