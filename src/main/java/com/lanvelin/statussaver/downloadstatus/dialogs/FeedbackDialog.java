/*
 * Collects feedback text and hands it to an email app. Both buttons are registered with null
 * handlers in the constructor; onCreate, after the buttons exist, replaces the send button's
 * handler so send can keep the dialog open on empty input. send trims the text, builds a mailto
 * intent and closes the dialog once text was given.
 */
package com.lanvelin.statussaver.downloadstatus.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanvelin.statussaver.downloadstatus.R;

/**
 * A message field whose send button opens an email with the text. Empty text is refused with an
 * error on the field and the dialog stays open.
 */
public class FeedbackDialog extends AlertDialog {

    private final Activity activity;
    private final EditText messageField;

    public FeedbackDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Inflated with no parent, since setView attaches the view to the dialog later.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_feedback, null);
        messageField = view.findViewById(R.id.feedback_text);
        setTitle(R.string.main_feedback_title);
        setView(view);
        // Placeholder handler; the button object only exists after onCreate, so getButton before
        // that returns null.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.main_send), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the button's own handler, which would close the dialog on every tap.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed first, so whitespace alone counts as empty: "   " becomes "" and the error is
        // shown.
        String text = messageField.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            messageField.setError(activity.getString(R.string.main_feedback_empty));
            return;
        }
        // ACTION_SENDTO with a mailto URI is answered only by apps that handle email addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.main_feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no email app the user gets a toast, and the dialog still closes on the next
            // line.
            Toast.makeText(activity, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }
}
