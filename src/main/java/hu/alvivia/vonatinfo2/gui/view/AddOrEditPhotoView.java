/*
 * A frame holding one full-size, centre-cropped image. The bitmap is set from outside, and a tap
 * is passed to the hosting screen, which offers the photo sources.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.berlet_tok.BerletIgBaseActivity;

/**
 * The photo of a pass certificate form. A tap, while enabled, offers the photo sources of the
 * form's screen.
 */
public class AddOrEditPhotoView extends FrameLayout implements View.OnClickListener {

    private final ImageView imageView;

    public AddOrEditPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setContentDescription(context.getString(R.string.keszitsen_fenykepet));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The frame itself listens, not the inner image, so a tap anywhere on it counts.
        setOnClickListener(this);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        // Disabling the view blocks the tap. The context check keeps the cast from failing when
        // the view sits in any other activity; there, the tap is ignored.
        if (isEnabled() && getContext() instanceof BerletIgBaseActivity) {
            ((BerletIgBaseActivity) getContext()).showPhotoChoices();
        }
    }
}
