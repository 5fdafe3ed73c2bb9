package com.lorlenix.wygamesdk.pay.local;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one PayMethodAdapter row, kept in the row's tag so a recycled row skips the lookups.
 */
class ViewHolder {
    TextView titleTv;
    RelativeLayout mainLayout;
    /**
     * A plain View, so any layout type can back it.
     */
    View extendLayout;
    TextView extend1Tv;
    TextView extend2Tv;
    TextView extend3Tv;
    ImageView leftIcon;
    ImageView rightIcon;
}
