package com.lorlenix.wygamesdk.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.GameConfig;

/**
 * Applies the skin from init's answer (config.adaption.skin.theme) to the SDK's views: the theme
 * colour to buttons, links and icons, the font colour to the text on buttons and to plain text,
 * the background colour to page layouts. A colour the server did not send leaves the layout's own.
 */
public class ViewUtils {

    /**
     * Skins a view by its kind: a layout gets the background colour, a button the theme colour
     * with font-coloured text, other text and icons the theme colour.
     */
    public static void adaptView(View view) {
        if (view == null) {
            return;
        }
        // Order matters: Button extends TextView, so it must be tested before TextView or buttons
        // would get only a text tint.
        if (view instanceof ViewGroup) {
            tintBackground(view, GameConfig.backgroundColor);
        } else if (view instanceof Button) {
            tintBackground(view, GameConfig.themeColor);
            tintText((TextView) view, GameConfig.fontColor);
        } else if (view instanceof TextView) {
            tintText((TextView) view, GameConfig.themeColor);
        } else if (view instanceof ImageView) {
            if (!TextUtils.isEmpty(GameConfig.themeColor)) {
                ((ImageView) view).setColorFilter(Color.parseColor(GameConfig.themeColor), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Like adaptView, but plain text takes the font colour instead of the theme colour.
     */
    public static void applyNormalStyle(View view) {
        // Buttons are excluded so they keep the theme background and font-coloured text from
        // adaptView. A null view falls through to adaptView and is ignored.
        if (view instanceof TextView && !(view instanceof Button)) {
            tintText((TextView) view, GameConfig.fontColor);
        } else {
            adaptView(view);
        }
    }

    private static void tintText(TextView view, String color) {
        if (!TextUtils.isEmpty(color)) {
            // Colours must be a form Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB";
            // any other string throws IllegalArgumentException.
            view.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Recolours the view's own background drawable (keeping its shape), or fills the view when it
     * has none.
     */
    private static void tintBackground(View view, String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            // Drawables from one resource share state, so without mutate the filter would recolour
            // every view using it. SRC_IN keeps the shape's alpha and replaces its colour.
            background.mutate().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        } else {
            view.setBackgroundColor(Color.parseColor(color));
        }
    }
}
