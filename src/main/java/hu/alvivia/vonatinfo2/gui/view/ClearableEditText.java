/*
 * Compound input widget around a plain EditText with a delete button that is shown only while the
 * field has text. Pressing the button empties the field and then brings up the keyboard through
 * KeyboardUtil. Besides exposing the inner EditText and the button, the class offers string
 * accessors for the text and the hint. It also sets the floating label from either a string or a
 * string resource.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.util.KeyboardUtil;

/**
 * Beviteli mező, amelyhez egy törlés gomb is tartozik
 */
public class ClearableEditText extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private EditText editText;

    /**
     * Public and also returned by getButton, so callers can restyle it; its visibility is still
     * driven by the text watcher.
     */
    public Button deleteButton;

    private TextInputLayout inputLayout;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The inflated children are looked up by id below, so inflation must come first.
        LayoutInflater.from(context).inflate(R.layout.component_clearable_edit_text, this);

        inputLayout = (TextInputLayout) findViewById(R.id.text_input_layout);
        editText = (EditText) findViewById(R.id.edit_text);
        deleteButton = (Button) findViewById(R.id.delete_button);
        // Hidden at start because the field begins empty.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, typed or set through setText: empty text hides the button,
                // any character shows it.
                if (editText.getText().toString().isEmpty()) {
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
        // Emptying the text fires the watcher, which hides the button before the keyboard is
        // shown.
        editText.setText("");
        clearText();
    }

    /**
     * Only shows the keyboard for the inner field through KeyboardUtil; the text itself is emptied
     * by onClick before this call.
     */
    public final void clearText() {
        KeyboardUtil.showKeyboard(context, editText);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public Button getButton() {
        return deleteButton;
    }

    public void setHint(String hint) {
        inputLayout.setHint(hint);
    }

    /**
     * hintRes must be a valid string resource id, otherwise getString throws
     * Resources.NotFoundException.
     */
    public void setHint(int hintRes) {
        inputLayout.setHint(getResources().getString(hintRes));
    }


    /**
     * The hint (the field's title) set with setHint, as text; "null" when none was set.
     */
    public String getHint() {
        return String.valueOf(inputLayout.getHint());
    }


    public void setText(String text) {
        // Also fires the watcher, so non-empty text shows the delete button and empty text hides
        // it.
        editText.setText(text);
    }
}
