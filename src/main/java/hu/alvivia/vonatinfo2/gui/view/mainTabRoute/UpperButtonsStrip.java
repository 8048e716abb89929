/*
 * Provides a strip of route-search buttons: two toggle buttons for simple and advanced search, and
 * two buttons that open SearchRouteActivity and HevActivity. The toggle buttons only forward
 * clicks to the registered ButtonsClickListener, and their styling changes only when the owner
 * calls highlightSimpleSearch or highlightAdvancedSearch. The other two buttons start their
 * activities for result directly, both with request code 125, which requires the context to be an
 * Activity.
 */
package hu.alvivia.vonatinfo2.gui.view.mainTabRoute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.SearchRouteActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.HevActivity;

public class UpperButtonsStrip extends LinearLayout {
    private Context context;
    private Button simpleSearchButton;
    private Button advancedSearchButton;

    /**
     * Clicks on the simple and advanced buttons do nothing while this is null.
     */
    private ButtonsClickListener listener;

    public UpperButtonsStrip(Context context, AttributeSet attrs) {
        this(context, attrs, (byte) 0);
    }

    /**
     * Inflates the strip's layout into this view before any findViewById, because every button is
     * looked up inside it; the byte parameter only separates this constructor from the public one.
     */
    private UpperButtonsStrip(Context context, AttributeSet attrs, byte dummy) {
        super(context, attrs, 0);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.upper_buttons_strip, this);
        simpleSearchButton = (Button) findViewById(R.id.simple_search_button);
        simpleSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSimpleSearchClicked();
                }
            }
        });
        advancedSearchButton = (Button) findViewById(R.id.advanced_search_button);
        advancedSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdvancedSearchClicked();
                }
            }
        });

        findViewById(R.id.route_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button and the HEV button share request code 125, so the hosting activity
                // receives the same code in its result handling from either one.
                Intent searchRouteIntent = new Intent(context, SearchRouteActivity.class);
                ((Activity)context).startActivityForResult(searchRouteIntent, 125);
            }
        });
        findViewById(R.id.route_hev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchRouteIntent = new Intent(context, HevActivity.class);
                ((Activity)context).startActivityForResult(searchRouteIntent, 125);
            }
        });
    }

    /**
     * Marks simple search as selected with blue bold text and resets advanced search to black
     * regular text. highlightAdvancedSearch is the mirror image, so each call fully undoes the
     * styling of the other.
     */
    public final void highlightSimpleSearch() {
        simpleSearchButton.setTextColor(ContextCompat.getColor(context, R.color.c_blue));
        advancedSearchButton.setTextColor(ContextCompat.getColor(context, R.color.c_black));
        simpleSearchButton.setTypeface(Typeface.DEFAULT_BOLD);
        advancedSearchButton.setTypeface(Typeface.DEFAULT);
    }

    public final void highlightAdvancedSearch() {
        simpleSearchButton.setTextColor(ContextCompat.getColor(context, R.color.c_black));
        advancedSearchButton.setTextColor(ContextCompat.getColor(context, R.color.c_blue));
        advancedSearchButton.setTypeface(Typeface.DEFAULT_BOLD);
        simpleSearchButton.setTypeface(Typeface.DEFAULT);
    }

    public void setUpperButtonsClickListener(ButtonsClickListener listener) {
        this.listener = listener;
    }

    public interface ButtonsClickListener {
        void onSimpleSearchClicked();

        void onAdvancedSearchClicked();
    }

}
