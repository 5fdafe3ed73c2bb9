/*
 * Shows a styled dialog with an optional title, scrollable content and one, two or three text
 * buttons, chosen by a mode value. Each constructor stores texts and listeners in fields.
 * onCreate, which runs when the dialog is first created, inflates the layout, hides the title or
 * content view whose text is empty, and then wires the buttons for the stored mode. A button whose
 * listener is null gets a listener that only dismisses the dialog. setCanotBackPress can be called
 * on an instance to stop the Back key from closing it.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResUtils;

public class CustomMyDialog extends Dialog {
    private String title;
    private String content;
    private String buttonOne;
    private String buttonTwo;
    /**
     * Text for the second button of the three-button layout. Only the constructor that takes a
     * mode sets it, copying buttonTwo, so the other constructors leave it null and the layout's
     * own text stays.
     */
    private String buttonTwoBack;
    private String buttonThree;
    /**
     * Mode values: SHOW_ONE (1) is one button, 2 is two buttons and 3 is three buttons. onCreate
     * switches on these numbers.
     */
    private static final int SHOW_ONE = 0x01;
    /**
     * Defaults to the two-button mode (1 + 1 = 2), which every constructor without a mode argument
     * keeps except the single-button one.
     */
    private int show = SHOW_ONE + 1;
    private View.OnClickListener oneClickListener;
    private View.OnClickListener twoClickListener;
    private View.OnClickListener threeClickListener;

    /**
     * The only constructor that takes the mode and a listener for each button. Any show value
     * other than 1, 2 or 3 matches no case in onCreate, so no button is hidden and none gets a
     * click listener.
     */
    public CustomMyDialog(int show, Context context, String title, String content, View.OnClickListener oneClickListener, View.OnClickListener twoClickListener, View.OnClickListener threeClickListener, String buttonOne, String buttonTwo, String buttonThree) {
        super(context, ResUtils.getResId("my_dialog", "style"));
        this.title = title;
        this.content = content;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        // The three-button mode shows a separate view for the second button, so the same text is
        // stored for that view too.
        this.buttonTwoBack = buttonTwo;
        this.buttonThree = buttonThree;
        this.oneClickListener = oneClickListener;
        this.twoClickListener = twoClickListener;
        this.threeClickListener = threeClickListener;
        this.show = show;
    }

    /**
     * Two-button mode with a listener for the first button only. The second button dismisses the
     * dialog when clicked.
     */
    public CustomMyDialog(Context context, String title, String content, View.OnClickListener oneClickListener, String buttonOne, String buttonTwo) {
        super(context, ResUtils.getResId("my_dialog", "style"));
        this.title = title;
        this.content = content;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.oneClickListener = oneClickListener;
    }

    /**
     * Single-button mode: only the first button is shown, and with a null listener it just
     * dismisses.
     */
    public CustomMyDialog(Context context, String title, String content, String buttonOne, View.OnClickListener oneClickListener) {
        super(context, ResUtils.getResId("my_dialog", "style"));
        this.title = title;
        this.content = content;
        this.buttonOne = buttonOne;
        this.oneClickListener = oneClickListener;
        show = SHOW_ONE;
    }

    /**
     * Gives the same result as the other two-button constructor, with the arguments in a different
     * order.
     */
    public CustomMyDialog(Context context, String title, String content, String buttonOne, View.OnClickListener oneClickListener, String buttonTwo) {
        super(context, ResUtils.getResId("my_dialog", "style"));
        this.title = title;
        this.content = content;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.oneClickListener = oneClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view below is found by resource name. If the layout lacks one of these ids,
        // findViewById returns null and the later calls on that view throw.
        setContentView(ResUtils.getResId("wy_fragment_my_dialog", "layout"));
        TextView titleTv = findViewById(ResUtils.getResId("wy_my_dialog_title_tv", "id"));
        TextView contentTv = findViewById(ResUtils.getResId("wy_my_dialog_content_tv", "id"));
        TextView button1Tv = findViewById(ResUtils.getResId("wy_my_dialog_button1_tx", "id"));
        TextView button2Tv = findViewById(ResUtils.getResId("wy_my_dialog_button2_tx", "id"));
        TextView button2BackTv = findViewById(ResUtils.getResId("wy_my_dialog_button2_back_tx", "id"));
        TextView button3Tv = findViewById(ResUtils.getResId("wy_my_dialog_button3_tx", "id"));
        View button1View = findViewById(ResUtils.getResId("wy_my_dialog_button1_view", "id"));
        View button2View = findViewById(ResUtils.getResId("wy_my_dialog_button2_view", "id"));
        View button3View = findViewById(ResUtils.getResId("wy_my_dialog_button3_view", "id"));
        // Lets the content text view scroll its text when the text is taller than the view.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // An empty or null title sets the title view to GONE, so it takes no space, rather than
        // leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(content);
        }
        // An empty button text keeps whatever text the layout declares for that view.
        if (!TextUtils.isEmpty(buttonOne)) {
            button1Tv.setText(buttonOne);
        }
        if (!TextUtils.isEmpty(buttonTwo)) {
            button2Tv.setText(buttonTwo);
        }
        if (!TextUtils.isEmpty(buttonTwoBack)) {
            button2BackTv.setText(buttonTwoBack);
        }
        if (!TextUtils.isEmpty(buttonThree)) {
            button3Tv.setText(buttonThree);
        }

        // Example: the single-button constructor sets show to 1, so button1Tv is the only button
        // left visible. The two-button constructors leave 2, showing button1Tv and button2Tv. Mode
        // 3 uses button2BackTv in place of button2Tv, next to button3Tv.
        switch (show) {
            case SHOW_ONE:
                // Hides the other buttons and the views paired with them, leaving only the first
                // button.
                button1View.setVisibility(View.GONE);
                button2View.setVisibility(View.GONE);
                button3View.setVisibility(View.GONE);
                button2Tv.setVisibility(View.GONE);
                button2BackTv.setVisibility(View.GONE);
                button3Tv.setVisibility(View.GONE);
                if (oneClickListener != null) {
                    button1Tv.setOnClickListener(oneClickListener);
                } else {
                    button1Tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomMyDialog.this.dismiss();
                        }
                    });
                }
                // The square button shape is applied in code to each button that stays visible in
                // the chosen mode.
                button1Tv.setBackgroundResource(ResUtils.getResId("wy_shape_btn_square", "drawable"));
                break;
            case SHOW_ONE + 1:
                // Keeps button1View visible while hiding the views tied to the alternate second
                // button and to the third button.
                button2View.setVisibility(View.GONE);
                button3View.setVisibility(View.GONE);
                button2BackTv.setVisibility(View.GONE);
                button3Tv.setVisibility(View.GONE);
                if (oneClickListener != null) {
                    button1Tv.setOnClickListener(oneClickListener);
                } else {
                    button1Tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomMyDialog.this.dismiss();
                        }
                    });
                }
                if (twoClickListener != null) {
                    button2Tv.setOnClickListener(twoClickListener);
                } else {
                    button2Tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomMyDialog.this.dismiss();
                        }
                    });
                }
                button1Tv.setBackgroundResource(ResUtils.getResId("wy_shape_btn_square", "drawable"));

                button2Tv.setBackgroundResource(ResUtils.getResId("wy_shape_btn_square", "drawable"));
                break;
            case SHOW_ONE + 2:
                // Three-button mode hides button1View and the plain second button. button2View and
                // button3View stay visible.
                button1View.setVisibility(View.GONE);
                button2Tv.setVisibility(View.GONE);
                if (oneClickListener != null) {
                    button1Tv.setOnClickListener(oneClickListener);
                } else {
                    button1Tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomMyDialog.this.dismiss();
                        }
                    });
                }
                if (twoClickListener != null) {
                    // The second listener goes on button2BackTv here, not on button2Tv, which is
                    // hidden in this mode.
                    button2BackTv.setOnClickListener(twoClickListener);
                } else {
                    button2BackTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomMyDialog.this.dismiss();
                        }
                    });
                }
                if (threeClickListener != null) {
                    button3Tv.setOnClickListener(threeClickListener);
                } else {
                    button3Tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomMyDialog.this.dismiss();
                        }
                    });
                }

                button1Tv.setBackgroundResource(ResUtils.getResId("wy_shape_btn_square", "drawable"));

                button2BackTv.setBackgroundResource(ResUtils.getResId("wy_shape_btn_square", "drawable"));

                button3Tv.setBackgroundResource(ResUtils.getResId("wy_shape_btn_square", "drawable"));
                break;

        }

    }


    /**
     * Replaces any OnKeyListener set earlier on this dialog, since a Dialog holds only one.
     */
    public void setCanotBackPress() {
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the up event of Back is consumed. The down event returns false and reaches
                // the dialog's default handling, but Dialog acts on Back when the key is released,
                // so the dialog stays open. Every other key passes through unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
