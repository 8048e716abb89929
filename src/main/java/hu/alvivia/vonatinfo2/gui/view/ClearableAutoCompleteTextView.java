/*
 * Compound input widget that inflates a layout holding a TextInputLayout, an AutoCompleteTextView
 * and a delete button. It keeps the button visible only while the field holds text. Pressing the
 * button empties the field, focuses it and asks for the soft keyboard. Callers reach the inner
 * field through getAutoCompleteTextView to attach adapters and listeners, and set the floating
 * label through setHint.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import hu.alvivia.vonatinfo2.R;

/**
 * Beviteli mező, amelyhez egy törlés gomb is tartozik
 */
public class ClearableAutoCompleteTextView extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept so that onClick can look up the input method service.
     */
    private Context context;

    private AutoCompleteTextView autoCompleteView;

    private Button deleteButton;

    private TextInputLayout inputLayout;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as the root makes the layout's views children of this
        // RelativeLayout, so every findViewById below depends on this line coming first.
        LayoutInflater.from(context).inflate(R.layout.component_clearable_auto_complete_text_view, this);

        inputLayout = (TextInputLayout) findViewById(R.id.text_input_layout);
        autoCompleteView = (AutoCompleteTextView) findViewById(R.id.edit_text);
        findViewById(R.id.delete_button).setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.delete_button);
        // Starts hidden because the field is empty at construction; the watcher below shows it
        // once text appears.
        deleteButton.setVisibility(View.GONE);
        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions start after
        // the first character.
        autoCompleteView.setThreshold(0);

        autoCompleteView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's current text rather than the s argument. It re-evaluates on
                // every change, typed or set in code (the setText in onClick included): empty text
                // hides the button, any character shows it.
                if (autoCompleteView.getText().toString().isEmpty()) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Emptying the field fires the watcher, which hides the delete button again.
        autoCompleteView.setText("");
        autoCompleteView.requestFocus();
        // Focus is requested first so the keyboard has a target. SHOW_IMPLICIT is only a request,
        // which the system may ignore.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(autoCompleteView, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setHint(String hint) {
        inputLayout.setHint(hint);
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteView;
    }

    /**
     * Only disables the button; the watcher still shows and hides it as the text changes.
     */
    public final void disableDeleteButton() {
        deleteButton.setEnabled(false);
    }


    /**
     * The hint set with setHint, as text; "null" when none was set.
     */
    public String getHint() {
        return String.valueOf(inputLayout.getHint());
    }
}
