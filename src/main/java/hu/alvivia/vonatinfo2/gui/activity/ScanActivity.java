/*
 * Builds its layout in code: a digits-only field and an OK button in a vertical layout, with the
 * up arrow from BaseActivity. OK and back both finish with an Intent made by entries(), so the
 * calling form gets its own name, birth date and second-card values back whichever way the screen
 * closes. Up is routed into onBackPressed so it gives the same cancelled result as back.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.viper.screens.HelyiPassengerAndData.view.HelyiPassengerAndDataActivity;

/**
 * Takes the code of an e-ID card's QR code for the local passenger form. No code scanner is part
 * of the program, so the code is typed in. OK returns it under
 * HelyiPassengerAndDataActivity.EXTRA_SCAN_RESULT; both OK and back hand the form's entries
 * (PassengerAndDataActivity.EXTRA_PASSENGER_NAME, EXTRA_BIRTH_DATE, EXTRA_SECOND_CARD) back.
 */
public class ScanActivity extends BaseActivity {

    private EditText codeField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called first because BaseActivity.onCreate makes this screen the RequestManager callback
        // and listener.
        super.onCreate(savedInstanceState);
        setTitle(R.string.eszig_hintname);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeField = new EditText(this);
        // Limits the keyboard to digits; an empty field still returns "" as the code when OK is
        // tapped.
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeField.setHint(R.string.enter_eszig_number);
        layout.addView(codeField);
        Button okButton = new Button(this);
        okButton.setText(R.string.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The echoed entries are gathered first, then the typed code is added to the same
                // Intent.
                Intent result = entries();
                result.putExtra(HelyiPassengerAndDataActivity.EXTRA_SCAN_RESULT, codeField.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(okButton);
        setContentView(layout);
        // Called after setContentView; the up arrow it enables reaches onUpPressed through
        // BaseActivity.onOptionsItemSelected.
        setupActionBar();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the screen; a result set
        // after that would not reach the caller.
        setResult(RESULT_CANCELED, entries());
        super.onBackPressed();
    }

    @Override
    protected boolean onUpPressed() {
        // Returning true keeps BaseActivity from calling finish() a second time.
        onBackPressed();
        return true;
    }

    /**
     * An extra the caller did not send comes back as null, since getStringExtra returns null for
     * it and that null is stored again.
     */
    private Intent entries() {
        Intent result = new Intent();
        result.putExtra(PassengerAndDataActivity.EXTRA_PASSENGER_NAME, getIntent().getStringExtra(PassengerAndDataActivity.EXTRA_PASSENGER_NAME));
        result.putExtra(PassengerAndDataActivity.EXTRA_BIRTH_DATE, getIntent().getStringExtra(PassengerAndDataActivity.EXTRA_BIRTH_DATE));
        result.putExtra(PassengerAndDataActivity.EXTRA_SECOND_CARD, getIntent().getStringExtra(PassengerAndDataActivity.EXTRA_SECOND_CARD));
        return result;
    }
}
