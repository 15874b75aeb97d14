/*
 * Runs a two-step privacy dialog inside one AlertDialog: an agreement step, then a confirmation
 * step that swaps in a new message and new button labels. confirming records which step is
 * showing, both button listeners branch on it, and only showStep changes it. The listeners are
 * attached in onShow rather than through the builder. A builder listener would dismiss the dialog
 * on every click, and switching steps needs the dialog to stay open.
 */
package com.zk.chameleon.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

/**
 * The privacy agreement. Agree stores "isAgree" and calls the callback; disagree asks again with
 * confirm_content, whose review button goes back to the agreement and whose exit button leaves
 * the game.
 */
public class ProtocolDialogV2 extends DialogFragment {
    /**
     * Must be set before the dialog is created: it builds the dialog, stores isAgree, and on exit
     * is cast to Activity.
     */
    protected Context context;
    protected String main_title;
    protected String main_content;
    protected String agree_button;
    protected String disagree_button;
    protected String confirm_content;
    protected String review_button;
    protected String exit_button;
    /**
     * May be null; it is told only of agreement, with the value 0.
     */
    private UnionCallBack callBack;
    /**
     * false on the agreement step, true on the confirmation step.
     */
    private boolean confirming;

    public void setContext(Context context) { this.context = context; }
    public void setMain_title(String main_title) { this.main_title = main_title; }
    public void setMain_content(String main_content) { this.main_content = main_content; }
    public void setAgree_button(String agree_button) { this.agree_button = agree_button; }
    public void setDisagree_button(String disagree_button) { this.disagree_button = disagree_button; }
    public void setConfirm_content(String confirm_content) { this.confirm_content = confirm_content; }
    public void setReview_button(String review_button) { this.review_button = review_button; }
    public void setExit_button(String exit_button) { this.exit_button = exit_button; }
    public void setCallBack(UnionCallBack callBack) { this.callBack = callBack; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches cannot close the dialog, so the only ways out are
        // agreeing or exiting.
        setCancelable(false);
        // The null listeners here only create the buttons; the real listeners are attached once
        // the dialog is shown, when getButton can return the buttons.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(main_title)
                .setMessage(Html.fromHtml(main_content))
                .setPositiveButton(agree_button, null)
                .setNegativeButton(disagree_button, null).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                final Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the confirmation step this button shows review_button and leads back
                        // to the agreement text.
                        if (confirming) {
                            showStep(dialog, positive, negative, false);
                            return;
                        }
                        // Stored before the dismiss and the callback, so the flag is already set
                        // when the game hears of success.
                        PreferenceUtil.putBoolean(context, "isAgree", true);
                        dismiss();
                        if (callBack != null) {
                            callBack.onSuccess(0);
                        }
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the confirmation step this is the exit button: it dismisses the
                        // dialog and finishes the host. context must then be an Activity, or the
                        // cast throws ClassCastException.
                        if (confirming) {
                            dismiss();
                            ((Activity) context).finish();
                        } else {
                            // A first refusal switches to the confirmation text instead of closing
                            // the dialog.
                            showStep(dialog, positive, negative, true);
                        }
                    }
                });
            }
        });
        return dialog;
    }

    private void showStep(AlertDialog dialog, Button positive, Button negative, boolean confirm) {
        confirming = confirm;
        // Both texts go through Html.fromHtml, so they may contain HTML tags such as links or line
        // breaks.
        dialog.setMessage(Html.fromHtml(confirm ? confirm_content : main_content));
        positive.setText(confirm ? review_button : agree_button);
        negative.setText(confirm ? exit_button : disagree_button);
    }
}
