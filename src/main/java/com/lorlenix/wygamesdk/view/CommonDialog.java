package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResUtils;

/**
 * The SDK's prompt: a title, a message and a confirm and a cancel button. A title or button
 * left empty is hidden. Both buttons report to the OnCloseListener, which dismisses the dialog.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String content;
    private String positiveName;
    private String negativeName;
    private OnCloseListener listener;

    /**
     * cancelable only governs the back key: onCreate always turns off cancelling by a touch
     * outside, whatever is passed here.
     */
    public CommonDialog(Context context, boolean cancelable, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        setCancelable(cancelable);
        this.content = content;
        this.listener = listener;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommonDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime, so the resources must keep exactly
        // these names.
        setContentView(ResUtils.getResId("wy_dialog_common", "layout"));
        setCanceledOnTouchOutside(false);
        TextView titleTv = findViewById(ResUtils.getResId("wy_common_dialog_title", "id"));
        TextView contentTv = findViewById(ResUtils.getResId("wy_common_dialog_msg", "id"));
        TextView submitTv = findViewById(ResUtils.getResId("wy_common_dialog_sure", "id"));
        TextView cancelTv = findViewById(ResUtils.getResId("wy_common_dialog_cancel", "id"));
        // The divider between the two buttons
        View buttonLine = findViewById(ResUtils.getResId("wy_common_dialog_view", "id"));

        // Lets a message longer than the text view scroll inside it instead of being cut off.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentTv.setText(content);
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        // An empty positive name keeps the layout's own confirm text; the confirm button is never
        // hidden.
        if (!TextUtils.isEmpty(positiveName)) {
            submitTv.setText(positiveName);
        }
        if (TextUtils.isEmpty(negativeName)) {
            cancelTv.setVisibility(View.GONE);
            // The layout may have no divider, so a missing one is skipped rather than
            // dereferenced.
            if (buttonLine != null) {
                buttonLine.setVisibility(View.GONE);
            }
        } else {
            cancelTv.setText(negativeName);
        }
        submitTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view but the confirm id counts as cancel.
        boolean confirm = v.getId() == ResUtils.getResId("wy_common_dialog_sure", "id");
        // With a listener, dismissing is left to it; only without one does a button dismiss by
        // itself.
        if (listener != null) {
            listener.onClick(this, confirm);
        } else {
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
