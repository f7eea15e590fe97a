/*
 * Shows a notification as a dialog. newInstance stores the BaseNotification in the fragment
 * arguments, and onCreateDialog reads it back, inflates the message layout and fills in the title,
 * the scrollable body and the buttons. Button rows are sized from the same 75% width that onStart
 * later applies to the dialog window, less the window's decor padding. Errors while inflating or
 * filling the layout are logged, and the dialog is still returned with whatever content was set.
 * Dismissing it sends a local broadcast and posts to the identity manager's refresh subject.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog showing a BaseNotification's title, scrollable body and buttons, with the buttons packed
 * into rows that fit 75% of the screen width.
 */
public class MessageDialogFragment extends DialogFragment {

    /**
     * Fraction of the screen width used both for the window width in onStart and for the button
     * space in onCreateDialog, so the two stay in step.
     */
    private final float widthRatio = 0.75f;

    /**
     * Set in onCreateDialog from the arguments; stays null if no arguments were given.
     */
    BaseNotification message;

    /**
     * Created on first use by getButtonRenderer and reused afterwards.
     */
    private ButtonFactory buttonRenderer;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * notification travels in the arguments instead of a constructor parameter.
     */
    public MessageDialogFragment() {
    }

    /**
     * The fragment keeps its arguments across recreation, so onCreateDialog can read the
     * notification again after a configuration change.
     */
    public static MessageDialogFragment newInstance(BaseNotification notificationMessage) {

        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle args = new Bundle();
        // The key "Notification" must match the one onCreateDialog reads from getArguments().
        args.putSerializable("Notification", notificationMessage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        // Sets the width to 75% of the screen and lets the height follow the content. Nothing is
        // resized when getDialog() or its window is null.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();

            if (window != null) {
                window.setLayout((int) (getScreenWidth() * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // DialogFragment shows its dialog in super.onStart(), so the layout is set on the window
        // before it appears.
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createBuilder();

        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View root = null;
            try {
                // Inflated without a parent. If this fails, root stays null and the dialog is
                // built with no title, body or buttons.
                root = inflater.inflate(LayoutResources.message, null);
                builder.setView(root);
            } catch (Exception e) {
                SdkLog.error("SM_SDK", "An error occurred while creating the layout of a message", e);
            }

            // This dialog is only used to read the decor view's padding; the dialog actually
            // returned is created again from the builder below.
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            View view = window != null ? window.getDecorView() : null; //Get the decor view of the dialog to get padding values

            Bundle args = getArguments();

            if (args != null) {
                // The message field is only set when getArguments() returns arguments.
                message = (BaseNotification) args.getSerializable("Notification");
                if (root != null) {
                    try {
                        setupTitle(root, message);
                        setupMessageText(root, message);
                        if (view != null) {
                            // Space left for buttons is 75% of the screen minus the decor's left
                            // and right padding. For example, a 1080 px screen gives 810, and
                            // subtracting 24 + 24 leaves 762.
                            float width = (float) getScreenWidth() * widthRatio - view.getPaddingLeft() - view.getPaddingRight();
                            addButtons(root, message, width);
                        }
                    } catch (Exception e) {
                        SdkLog.error("SM_SDK", "An error occurred while creating the layout of a message", e);
                    }
                }
            }
        }

        // Created after the view was set on the builder, so it carries the filled layout.
        Dialog dialog = builder.create();
        if (getContext() != null) {
            // The drawable is looked up by name at runtime. A result of 0 means it was not found,
            // and the default window background stays.
            int resourceId = getContext().getResources().getIdentifier("sm_dialog_rounded_corner", "drawable", getContext().getPackageName());
            if (resourceId != 0) {
                dialog.getWindow().setBackgroundDrawableResource(resourceId);
            }
        }

        return dialog;
    }

    /**
     * Adds one button per entry, grouped into horizontal rows when more than one fits per row.
     * Returns without adding anything when getActivity() is null.
     */
    void addButtons(View root, BaseNotification message, float width) {
        Resources resources = getResources();
        ButtonFactory renderer = getButtonRenderer();
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // With no links, a single fallback button is built with a simple action, id "#" and a
        // label from string resources.
        NotificationButton[] buttons = message.links;
        if (buttons == null || buttons.length == 0) {
            buttons = new NotificationButton[]{new NotificationButton()};
            buttons[0].actionType = ActionType.simple;
            buttons[0].buttonId = "#";
            buttons[0].label = resources.getString(StringIds.resourceId);
        }

        LinearLayout containerLayout = root.findViewById(MapResources.buttonContainer);
        LinearLayout row = null;

        // Row width comes from the row style's layout_width, defaulting to WRAP_CONTENT. The
        // weight of 1 is set on this same shared object before any row uses it.
        final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(getStyleResolver().getStyleLayoutDimension(activity, android.R.attr.layout_width, ResourceIds.buttonRowStyleId, ViewGroup.LayoutParams.WRAP_CONTENT), ViewGroup.LayoutParams.WRAP_CONTENT);

        // One params object is shared by every button, so margins set for one button apply to all
        // of them.
        LinearLayout.LayoutParams params = createButtonParams();
        rowParams.weight = 1;

        int buttonsPerRow = this.computeButtonsPerRow(renderer, buttons, width);

        for (int i = 0; i < buttons.length; i++) {
            // Starts a new horizontal row at every multiple of buttonsPerRow. For example, 3 per
            // row and 5 buttons give rows at i = 0 and i = 3, holding 3 and 2 buttons. With one
            // per row, row stays null and the buttons go straight into the container.
            if (i % buttonsPerRow == 0 && buttonsPerRow > 1) {
                row = createRow();
                row.setLayoutParams(rowParams);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.BOTTOM);

                containerLayout.addView(row);
            }

            Button b = renderer.createButton(activity, LayoutResources.button, activity.getLayoutInflater(), buttons[i], message, this);
            StyleReader styleResolver = getStyleResolver();
            int margin;

            // layout_margin from the active button style wins. Otherwise start falls back to left
            // and end falls back to right, and params change only when some side is nonzero.
            margin = styleResolver.getStyleDimensionPixelSize(activity, android.R.attr.layout_margin, ResourceIds.activeButtonStyleId, 0);
            if (margin != 0) {
                params.setMargins(margin, margin, margin, margin);
            } else {
                int marginStart = 0, marginEnd = 0;
                marginStart = styleResolver.getStyleDimensionPixelSize(activity, android.R.attr.layout_marginStart, ResourceIds.activeButtonStyleId, 0);
                if (marginStart == 0) {
                    marginStart = styleResolver.getStyleDimensionPixelSize(activity, android.R.attr.layout_marginLeft, ResourceIds.activeButtonStyleId, 0);
                }
                marginEnd = styleResolver.getStyleDimensionPixelSize(activity, android.R.attr.layout_marginEnd, ResourceIds.activeButtonStyleId, 0);
                if (marginEnd == 0) {
                    marginEnd = styleResolver.getStyleDimensionPixelSize(activity, android.R.attr.layout_marginRight, ResourceIds.activeButtonStyleId, 0);
                }
                int marginTop = styleResolver.getStyleDimensionPixelSize(activity, android.R.attr.layout_marginTop, ResourceIds.activeButtonStyleId, 0);
                int marginBottom = styleResolver.getStyleDimensionPixelSize(activity, android.R.attr.layout_marginBottom, ResourceIds.activeButtonStyleId, 0);

                if (marginStart != 0 || marginTop != 0 || marginEnd != 0 || marginBottom != 0) {
                    params.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                }
            }

            b.setLayoutParams(params);
            b.setMaxLines(2);

            if (row != null) {
                row.addView(b);
            } else {
                containerLayout.addView(b);
            }
        }
    }

    /**
     * Setup the message text on the layout of the dialog
     *
     * @param parent  parent View
     * @param message BaseNotification object
     */
    void setupMessageText(View parent, BaseNotification message) {
        // A ScrollingMovementMethod lets the body scroll inside the TextView when it is longer
        // than the space the layout gives it.
        TextView textView = parent.findViewById(MapResources.messageText);
        textView.setText(message.body);
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Setup the title if there is one, or hide the title and its divider if not.
     *
     * @param parent  parent View
     * @param message BaseNotification object
     */
    void setupTitle(View parent, BaseNotification message) {
        TextView titleText = parent.findViewById(MapResources.titleText);

        if (message.title == null || message.title.equals("")) {
            // GONE rather than INVISIBLE, so the empty title and its divider take no space.
            titleText.setVisibility(View.GONE);
            parent.findViewById(MapResources.titleDivider).setVisibility(View.GONE);
        } else {
            titleText.setText(message.title);
        }
    }

    /**
     * Create a dialog builder
     *
     * @return the dialog builder
     */
    AlertDialog.Builder createBuilder() {
        // Uses the activity as context; onCreateDialog calls this before checking getActivity()
        // for null.
        return new AlertDialog.Builder(getActivity());
    }

    ButtonFactory getButtonRenderer() {
        if (buttonRenderer == null) {
            buttonRenderer = new ButtonFactory();
        }

        return buttonRenderer;
    }

    LinearLayout.LayoutParams createButtonParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns 1 when sizes[1] exceeds sizes[0]. Otherwise returns the floor of width / sizes[1],
     * e.g. 762 / 250 gives 3. Returns 0 when getActivity() is null.
     */
    int computeButtonsPerRow(ButtonFactory renderer, NotificationButton[] buttons, float width) {
        int buttonsPerRow = 0;

        if (getActivity() != null) {
            // The renderer measures the buttons against width. Only the comparison of sizes[1]
            // with sizes[0] and the division below use its result.
            float[] sizes = renderer.computeButtonSizes(getActivity(), LayoutResources.button, getActivity().getLayoutInflater(), width, buttons, ResourceIds.buttonStyleId, ResourceIds.activeButtonStyleId);

            if (sizes[1] > sizes[0]) {
                buttonsPerRow = 1;
            } else {
                buttonsPerRow = (int) Math.floor(width / sizes[1]);
            }
        }

        return buttonsPerRow;
    }

    /**
     * Returns 0 when getActivity() is null, because the Point keeps its default x.
     */
    float getScreenWidth() {
        Point size = new Point();
        if (getActivity() != null) {
            // Fills size with the default display's size in pixels.
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        }
        return size.x;
    }

    /**
     * Returns a new reader on each call. addButtons asks for one for the row params and again for
     * each button.
     */
    StyleReader getStyleResolver() {
        return new StyleReader();
    }

    LinearLayout createRow() {
        // Rows are created with the activity as context and no attributes; addButtons sets their
        // params, orientation and gravity.
        return new LinearLayout(getActivity(), null);
    }

    /**
     * The broadcast is sent and the refresh subject is given null before super.onDismiss runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent intent = new Intent("SMEventWillDismissNotification");
        SdkLog.info("SM_SDK", "Sending broadcast SMEventWillDismissNotification");
        LocalBroadcaster.sendLocalBroadcast(getActivity(), intent);

        MelvarelSdk.getInstance().getIdentityManager().getRefreshSubject().postValue(null);

        super.onDismiss(dialog);
    }
}
