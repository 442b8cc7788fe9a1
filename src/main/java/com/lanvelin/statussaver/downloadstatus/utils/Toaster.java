package com.lanvelin.statussaver.downloadstatus.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelin.statussaver.downloadstatus.R;

public class Toaster {

    /**
     * Returns a short toast in the app's own layout showing text. The caller shows it.
     */
    public static Toast makeToast(Context context, LayoutInflater inflater, String text) {
        View view = inflater.inflate(R.layout.view_toast, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        return toast;
    }
}
