package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Plain stand-in for the one-click phone-number sign-in service (com.mobile.auth.gatewayauth):
 * wires the views of a custom layout once the authorization page has inflated it. This stand-in
 * draws no page, so nothing calls onViewCreated.
 */
public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    /**
     * A view of the custom layout that onViewCreated was given.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
