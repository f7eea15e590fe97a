/*
 * Builds the buttons of a message, sizes them from style attributes and text width, and runs a
 * button's action when it is tapped. createButton wires each click to performButtonAction and then
 * dismisses the hosting dialog when one is given. performButtonAction reports the click as an
 * event and performs the action for the button's actionType through SystemHelper or a local
 * broadcast. It then announces the click to the app, both by broadcast and by posting the button
 * to the identity manager's link subject. Collaborators come from the package-private factory
 * methods at the bottom, so a subclass in the package can substitute them.
 */
package com.melvarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import java.util.Hashtable;

/**
 * Creates, parameters and listen for a button
 */
class ButtonFactory {
    public Button createButton(final Context context, int layout, LayoutInflater inflater, final NotificationButton button, final BaseMessage record, final DialogFragment dialog) {
        Button btn = (Button) inflater.inflate(layout, null);
        // The view id is buttonId's hash code, so two buttons with the same buttonId get the same
        // view id.
        btn.setId(button.buttonId.hashCode());
        btn.setText(button.label);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ButtonFactory.this.handleButtonClick(context, button, record, dialog, view);
            }
        });
        return btn;

    }

    /**
     * Compute the buttons' width, both regular with padding/margin and minimum width to handle single line texts with full button width clicks
     * @param context       A Context
     * @param layout        The button layout
     * @param inflater      An inflater to create the button
     * @param width         The device or app width
     * @param buttons       The buttons
     * @param style         The style used for the available width
     * @param activeStyle   The style used for the minimum width
     */
    public float[] computeButtonSizes(Context context, int layout, LayoutInflater inflater, float width, NotificationButton[] buttons, int style, int activeStyle) {
        StyleReader reader = this.createStyleReader();

        // use the button to measure the longest strings
        Button templateButton = (Button) inflater.inflate(layout, null);
        // The template button is inflated only for its Paint, so labels are measured with the text
        // size and typeface of the same layout the real buttons use.
        Paint paint = templateButton.getPaint();

        float[] sizes = new float[2];

        // remove margins, padding and tab width from the total width
        int defaultButtonPadding       = reader.getStyleDimensionPixelSize(context, android.R.attr.padding,             style, 0);
        int defaultButtonPaddingLeft   = reader.getStyleDimensionPixelSize(context, android.R.attr.paddingLeft,         style, 0);
        int defaultButtonPaddingRight  = reader.getStyleDimensionPixelSize(context, android.R.attr.paddingRight,        style, 0);
        int defaultButtonMargin        = reader.getStyleDimensionPixelSize(context, android.R.attr.layout_margin,       style, 0);
        int defaultButtonMarginLeft    = reader.getStyleDimensionPixelSize(context, android.R.attr.layout_marginLeft,   style, 0);
        int defaultButtonMarginRight   = reader.getStyleDimensionPixelSize(context, android.R.attr.layout_marginRight,  style, 0);

        int activeButtonPadding       = reader.getStyleDimensionPixelSize(context, android.R.attr.padding,             activeStyle, 0);
        int activeButtonPaddingLeft   = reader.getStyleDimensionPixelSize(context, android.R.attr.paddingLeft,         activeStyle, 0);
        int activeButtonPaddingRight  = reader.getStyleDimensionPixelSize(context, android.R.attr.paddingRight,        activeStyle, 0);
        int activeButtonMargin        = reader.getStyleDimensionPixelSize(context, android.R.attr.layout_margin,       activeStyle, 0);
        int activeButtonMarginLeft    = reader.getStyleDimensionPixelSize(context, android.R.attr.layout_marginLeft,   activeStyle, 0);
        int activeButtonMarginRight   = reader.getStyleDimensionPixelSize(context, android.R.attr.layout_marginRight,  activeStyle, 0);

        // Subtracts the regular style's horizontal margin and padding, then halves the rest for
        // two buttons side by side; a positive shorthand value counts twice, otherwise left and
        // right are added. Example: width 1080, margin 8, and padding 0 with left 10 and right 12
        // give (1080 - 16 - 22) / 2 = 521.
        float widthPerTab = (width - (defaultButtonMargin > 0 ? defaultButtonMargin * 2 : defaultButtonMarginLeft + defaultButtonMarginRight) - (defaultButtonPadding > 0 ? defaultButtonPadding * 2 : defaultButtonPaddingLeft + defaultButtonPaddingRight)) / 2;
        sizes[0] = widthPerTab;

        // find the longest button text
        float biggestSize = 0;
        for (NotificationButton button : buttons) {
            int rightMargin = 20;
            // Each label gets a fixed 35 extra pixels on its measured width, so a label measuring
            // 100 px counts as 135.
            float size = paint.measureText(button.label) + rightMargin + 15;
            if (size > biggestSize) {
                biggestSize = size;
            }
        }

        // Adds the active style's padding and margin to the widest label, with the same shorthand
        // rule: 135 with active padding 0 (left 8, right 8) and margin 4 gives 135 + 16 + 8 = 159.
        // With no buttons this is only padding plus margin.
        float minimumWidth = biggestSize +
                (activeButtonPadding > 0 ? activeButtonPadding * 2 : activeButtonPaddingLeft + activeButtonPaddingRight) +
                (activeButtonMargin > 0 ? activeButtonMargin * 2 : activeButtonMarginLeft + activeButtonMarginRight);
        sizes[1] = minimumWidth;
        // Index 0 is the width available to each of two buttons, and index 1 is the minimum width
        // that fits the longest label on one line.
        return sizes;
    }

    /**
     * The action runs before the dialog is dismissed; buttons shown outside a dialog pass a null
     * dialog and only run the action.
     */
    private void handleButtonClick(Context context, NotificationButton button, BaseMessage record, DialogFragment dialog, View view) {
        this.performButtonAction(context, button, record);

        // close the dialog fragment
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void performButtonAction(Context context, NotificationButton button, BaseMessage record) {
        // send the event
        EventDispatcher eventSender = this.createEventSender();

        SystemHelper helper = this.createActionLauncher();

        // Do not send a button click for the "#" button id
        if (!button.buttonId.equals("#")) {
            // The event carries the message's data as its content and the button's own extras as
            // its parameters.
            ButtonClickEvent e = this.createButtonEvent(button.buttonId, button.label, record.messageId, record.type, record.data, button.extras);
            eventSender.sendEvent(context, e);
        }

        // Every case passes button.url as the action's target; action types not listed here do
        // nothing beyond the events.
        switch (button.actionType) {
            case url:
            case deeplink:
                helper.openUrl(context, button.url);
                break;

            case phone:
                helper.dialPhone(context, button.url);
                break;

            case mail:
                helper.composeEmail(context, button.url);
                break;

            case passbook:
                helper.openPass(context, button.url);
                break;

            case sms: {
                helper.sendSms(context, button.url);
                break;
            }
            case externalApp: {
                helper.openApp(context, button.url);
                break;
            }
            case rateApp: {
                // rateApp falls back to the app's own package name when url is null or empty.
                String url = context.getPackageName();
                if (button.url != null && !button.url.equals("")) {
                    url = button.url;
                }

                helper.openPlayStore(context, url);
                break;
            }
            case broadcastEvent: {
                // Send a local Broadcast
                final Intent broadcastIntent = new Intent(button.url);
                // The url serves as the broadcast's action string and is also posted to the
                // identity manager's url subject.
                SdkLog.info("SM_SDK", "Sending broadcast " + button.url);
                LocalBroadcaster.sendLocalBroadcast(context, broadcastIntent);
                this.getSdk().getIdentityManager().getUrlSubject().postValue(button.url);
                break;
            }
            default: {
                // Do nothing
                break;
            }
        }

        // send a callback to let the app know what happened
        final Intent buttonClicked = new Intent("SMEventButtonClicked");
        // This closing broadcast and the link subject update happen for every button, including
        // the "#" button and types with no action.
        buttonClicked.putExtra("SMDataButton", button);
        SdkLog.info("SM_SDK", "Sending broadcast SMEventButtonClicked");
        LocalBroadcaster.sendLocalBroadcast(context, buttonClicked);
        this.getSdk().getIdentityManager().getLinkSubject().postValue(button);
    }

    /**
     * Each collaborator is obtained through these package-private methods, so a subclass in the
     * same package can return substitutes.
     */
    MelvarelSdk getSdk() {
        return MelvarelSdk.getInstance();
    }

    SystemHelper createActionLauncher() {
        return new SystemHelper();
    }

    EventDispatcher createEventSender() {
        return new EventDispatcher();
    }

    StyleReader createStyleReader() {
        return new StyleReader();
    }

    ButtonClickEvent createButtonEvent(String buttonId, String buttonName, String messageId, BaseMessage.MessageType messageType, Hashtable<String, String> extraContent, Hashtable<String, String> extraParams) {
        return new ButtonClickEvent(buttonId, buttonName, messageId, messageType, extraContent, extraParams);
    }
}
