/*
 * Favourite selector built from one CheckBox inside a vertically centred LinearLayout, with three
 * looks: checked, unchecked and a half state shown by swapping the box's drawable. setStatus sets
 * the look from a Status value. A tap maps the box's new checked flag to FAVORITE or NOT_FAVORITE
 * and then runs the optional OnClickHandler. The constants at the end are aliases for the enum
 * values.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;

/**
 * Három állapotú kijelölő {@link CheckBox} alapon: kedvenc, félig kedvenc
 * és nem kedvenc állapotot mutat.
 */
public class TristateCheckBox extends LinearLayout implements View.OnClickListener {
    public enum Status {
        FAVORITE,
        HALF_FAVORITE,
        NOT_FAVORITE;

        @Override
        public final String toString() {
            // Each value returns text equal to its constant name.
            String string = "";
            switch (this) {
                case FAVORITE:
                    string = "FAVORITE";
                    break;
                case HALF_FAVORITE:
                    string = "HALF_FAVORITE";
                    break;
                case NOT_FAVORITE:
                    string = "NOT_FAVORITE";
                    break;
            }

            return string;
        }
    }

    public interface OnClickHandler {
        void handle();
    }

    private Context context;

    private CheckBox checkBox;

    /**
     * Drawable resource ids: the half drawable replaces the button image, and the favourite one is
     * used for both the checked and unchecked looks.
     */
    private int halfFavoriteDrawable;

    private int favoriteDrawable;

    private OnClickHandler onClickHandler = null;

    /**
     * Private; creation from XML goes through the two-argument constructor, which passes style 0.
     */
    private TristateCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(this.context);
        checkBox.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox.setOnClickListener(this);
        addView(checkBox);
        halfFavoriteDrawable = R.drawable.ic_action_favorite_half_orange;
        favoriteDrawable = R.drawable.favorite_checkbox;
        // Starts with the normal drawable and the CheckBox's default unchecked flag.
        checkBox.setButtonDrawable(favoriteDrawable);
        checkBox.setOnClickListener(this);
    }

    public TristateCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onClick(View v) {
        // CheckBox toggles itself before its click listener runs, so isChecked already gives the
        // state after the tap. From the half look, the tap therefore lands on favourite or not
        // depending on the checked flag kept underneath.
        if (checkBox.isChecked()) {
            setStatus(FAVORITE_STATUS);
        } else {
            setStatus(NOT_FAVORITE_STATUS);
        }
        // Runs after the new status is applied, so the handler sees the updated look.
        if (onClickHandler != null) {
            onClickHandler.handle();
        }
    }

    public void setStatus(Status status) {
        // The half state only swaps the image and keeps the checked flag as it was. Any other
        // status restores the normal image and sets the flag to true only for FAVORITE; null also
        // ends up unchecked.
        if (status == HALF_FAVORITE_STATUS) {
            checkBox.setButtonDrawable(halfFavoriteDrawable);
        } else {
            checkBox.setButtonDrawable(favoriteDrawable);
            checkBox.setChecked(status == FAVORITE_STATUS);
        }
    }

    public void setOnClickHandler(OnClickHandler handler) {
        onClickHandler = handler;
    }

    /**
     * Aliases of the enum values; the identity comparisons above work because each alias refers to
     * the same enum constant.
     */
    public static final Status FAVORITE_STATUS = Status.FAVORITE;
    public static final Status HALF_FAVORITE_STATUS = Status.HALF_FAVORITE;
    public static final Status NOT_FAVORITE_STATUS = Status.NOT_FAVORITE;
}
