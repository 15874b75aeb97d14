/*
 * Fills every text of ProtocolDialogV2 from the app's string resources just before the parent
 * builds the dialog, so these values replace anything set through the setters. context must be set
 * first, because string() uses it.
 */
package com.zk.chameleon.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

/**
 * The privacy agreement with the app's own text, from its string resources.
 */
public class ProtocolDialog extends ProtocolDialogV2 {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        main_title = string("zk_protocol_title");
        main_content = string("zk_protocol_content");
        agree_button = string("zk_protocol_agree");
        disagree_button = string("zk_protocol_disagree");
        confirm_content = string("zk_protocol_confirm");
        review_button = string("zk_protocol_review");
        exit_button = string("zk_protocol_exit");
        return super.onCreateDialog(savedInstanceState);
    }

    private String string(String name) {
        // getIdentifier looks the name up in the app's own package at run time; an unknown name
        // gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getApplicationInfo().packageName));
    }
}
