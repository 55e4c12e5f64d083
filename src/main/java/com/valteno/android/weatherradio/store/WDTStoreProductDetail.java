/*
 * Product badge view: a yellow alert badge image fills the layout, with a white label pinned to
 * its top-right corner. Touching the image highlights the whole view through ProductTouchListener.
 * Click listeners set on the view are moved onto the image.
 */
package com.valteno.android.weatherradio.store;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

public class WDTStoreProductDetail extends RelativeLayout {
    ImageView badgeImage;
    TextView label;

    public WDTStoreProductDetail(Context context) {
        super(context);

        initLayout();
    }

    public WDTStoreProductDetail(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public WDTStoreProductDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLayout();
    }

    /**
     * All three constructors end here, so both children exist before any listener is set.
     */
    private void initLayout() {
        RelativeLayout.LayoutParams badgeImageLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        badgeImage = new ImageView(getContext());
        badgeImage.setLayoutParams(badgeImageLayoutParams);
        badgeImage.setBackgroundResource(0);
        badgeImage.setBackgroundColor(Color.TRANSPARENT);
        badgeImage.setImageResource(R.drawable.alert_badge_yellow);

        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label hugs the top-right corner, inset 8 pixels from the top and 12 from the right,
        // and grows with its text.
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        labelLayoutParams.setMargins(0, 8, 12, 0);
        label = new TextView(getContext());
        label.setLayoutParams(labelLayoutParams);
        label.setTextColor(Color.WHITE);
        label.setTextSize(14.0F);
        label.setGravity(Gravity.RIGHT);

        // The touch highlight is attached to the image, because the image fills the layout and
        // receives the touches.
        badgeImage.setOnTouchListener(new ProductTouchListener(this));

        addView(badgeImage);
        addView(label);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        badgeImage.setOnClickListener(l);
    }
}
