package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

/**
 * Presenter of the popup dialog. The popup loads its own page, so start() has nothing to
 * request; orders from the popup would go through the model.
 */
public class PopupPresenter implements Popup.Presenter {
    private Popup.View view;
    private Popup.Model model;

    public PopupPresenter(Popup.View view, Popup.Model model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }
}
