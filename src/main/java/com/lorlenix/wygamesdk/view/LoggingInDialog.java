/*
 * Shows a login-progress dialog with one button to switch account. The user cannot cancel it with
 * Back or an outside touch. A click on the button calls the listener with this dialog and then
 * dismisses it.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorlenix.wygamesdk.utils.ResUtils;

public class LoggingInDialog extends Dialog implements View.OnClickListener{

    private OnSwitchAccountListener mOnSwitchAccountListener;
    private Button mSwitchAccount;

    public LoggingInDialog(Context context,OnSwitchAccountListener l){
        super(context, ResUtils.getResId("my_dialog", "style"));
        mOnSwitchAccountListener = l;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it sees the dialog still showing. With no listener,
        // the button only dismisses the dialog.
        if (mOnSwitchAccountListener != null){
            mOnSwitchAccountListener.onClick(this);
        }
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getResId("wy_dialog_logging_in", "layout"));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        mSwitchAccount = findViewById(ResUtils.getResId("switch_account_btn", "id"));
        mSwitchAccount.setOnClickListener(this);
    }

    public interface OnSwitchAccountListener{
        void onClick(LoggingInDialog dialog);
    }


}
