package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvelin.statussaver.downloadstatus.R;

/**
 * A small dialog with a spinner and, when a message is given, a line of text beside it.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        this(context, 0);
    }

    /**
     * messageRes 0 means no message.
     */
    public ProgressDialog(Context context, int messageRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        TextView message = findViewById(R.id.progress_message);
        if (messageRes != 0) {
            message.setText(messageRes);
        } else {
            message.setVisibility(View.GONE);
        }
    }
}
