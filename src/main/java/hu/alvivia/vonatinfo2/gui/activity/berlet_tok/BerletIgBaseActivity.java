/*
 * Sets up the shared form for a pass holder's full name, birth date, up to two extra data fields
 * and a photo, and wires its create button and action-bar menu. When user data exists, the
 * birth-date picker's range comes from the two age limits in the session's "eletkor" value and the
 * date of the pending search. Subclasses fill in three empty hooks: updateButtonText runs once
 * during onCreate, submitForm runs on each create tap, and showPhotoChoices is public so others
 * can open the photo menu.
 */
package hu.alvivia.vonatinfo2.gui.activity.berlet_tok;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.content.DialogInterface;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.util.SessionStore;
import hu.alvivia.vonatinfo2.util.AppSettings;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.view.AddOrEditPhotoView;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.gui.view.picker.DatePicker;

import java.util.Calendar;
import java.util.HashMap;

public class BerletIgBaseActivity extends BaseActivity {

    protected ClearableEditText fullNameInput;
    protected DatePicker birthDatePicker;
    protected ClearableEditText extraField1;
    protected ClearableEditText extraField2;
    protected AddOrEditPhotoView photoView;
    protected Bitmap photoBitmap;

    // gombok

    protected Button createButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only enabled when one exists.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_berlet_ig_base);
        fullNameInput = findViewById(R.id.teljes_nev);
        fullNameInput.getEditText().setContentDescription(getString(R.string.eszig_teljes_nev));
        fullNameInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        birthDatePicker = ((LinearLayout) findViewById(R.id.szuletesi_datum)).findViewById(R.id.birth_date_picker);
        // Without user data this cap at the current moment stays, so a future birth date cannot be
        // picked; the branch below replaces it.
        birthDatePicker.setMaxDateInMls(Calendar.getInstance().getTime().getTime());
        if(AppSettings.hasUserData()){
            // Starts the picker on January 1 of next year; month 0 is January for
            // DateUtils2.dateToMillis, as the 1900 fallback also shows.
            Long defaultDate = DateUtils2.dateToMillis(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
            birthDatePicker.setTimeInMillis(defaultDate);
            // az "eletkor" érték két, #-jellel elválasztott életkor-határ; a második a legkorábbi születési dátumot adja
            HashMap<String, String> values = SessionStore.getValues();
            long minDate;
            // The age limits are used only when "eletkor" is present, is not "0#0" and a pending
            // search date exists. The search date has its dots turned into dashes and is read in
            // year, month, day order.
            if(values.get("eletkor") != null && !values.get("eletkor").equals("0#0") && VonatInfo.getPendingSearch() != null) {
                // With "eletkor" = "6#14" the oldest allowed holder is 14, so the earliest birth
                // date is the search date moved back 14 years; subtracting 1 makes the month
                // zero-based.
                String maxAge = values.get("eletkor").split("#")[1];
                String[] dateParts = VonatInfo.getPendingSearch().replace(".", "-").split("-");
                minDate = DateUtils2.dateToMillis(Integer.parseInt(dateParts[0]) - Integer.parseInt(maxAge),
                        Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
            } else {
                minDate = DateUtils2.dateToMillis(1900, 0, 1);
            }
            birthDatePicker.setMinDateInMls(minDate);
            // az első határ a legkésőbbi születési dátumot adja
            HashMap<String, String> values1 = SessionStore.getValues();
            long maxDate;
            if(values1.get("eletkor") != null && !values1.get("eletkor").equals("0#0") && VonatInfo.getPendingSearch() != null) {
                // The first limit, the youngest allowed age, gives the latest birth date: with
                // "6#14" that is the search date minus 6 years.
                String minAge = values1.get("eletkor").split("#")[0];
                String[] dateParts = VonatInfo.getPendingSearch().replace(".", "-").split("-");
                maxDate = DateUtils2.dateToMillis(Integer.parseInt(dateParts[0]) - Integer.parseInt(minAge),
                        Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
            } else {
                maxDate = DateUtils2.dateToMillis(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
            }
            birthDatePicker.setMaxDateInMls(maxDate);
        }
        extraField1 = findViewById(R.id.kieg_adat_mezo_1);
        // setFilters replaces the EditText's filter list, so each extra field keeps only this
        // 17-character limit.
        extraField1.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
        extraField2 = findViewById(R.id.kieg_adat_mezo_2);
        extraField2.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
        photoView = findViewById(R.id.add_or_edit_photo);

        createButton = findViewById(R.id.create_button);
        // Runs after createButton is assigned, so overrides of updateButtonText can use it.
        updateButtonText();

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Disabling before submitForm and re-enabling after 1000 ms on a Handler of the
                // current thread blocks repeated taps from sending the form again within a second.
                createButton.setEnabled(false);
                submitForm();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        createButton.setEnabled(true);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_berlet_create, menu);
        // Forces the first item of the inflated menu to always show in the action bar instead of
        // the overflow menu.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (menuItem.getItemId() == R.id.info_icon) {
            DialogHelper.showDialogWithCancel(this, getString(R.string.information),
                    getString(R.string.berlet_create_info), R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }, null, true);
            // The info item opens a dialog whose only button dismisses it; the method then returns
            // false instead of passing the item to the superclass.
            return false;
        }
        else return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Empty hooks for subclasses: updateButtonText sets the create button's label, submitForm
     * builds and sends the form, showPhotoChoices offers photo sources.
     */
    protected void updateButtonText() {
    }

    protected void submitForm() {
    }

    public void showPhotoChoices() {
    }
}
