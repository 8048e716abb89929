package hu.alvivia.vonatinfo2.gui.view.descript;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * ImageButton that shows its content description in a toast when it is long pressed. Without a
 * description the long press is not consumed.
 */
public class DescriptImageButton extends ImageButton implements View.OnLongClickListener {

    public DescriptImageButton(Context context) {
        super(context);
        setOnLongClickListener(this);
    }

    public DescriptImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    public DescriptImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        CharSequence description = getContentDescription();
        if (TextUtils.isEmpty(description)) {
            return false;
        }
        Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        return true;
    }
}
