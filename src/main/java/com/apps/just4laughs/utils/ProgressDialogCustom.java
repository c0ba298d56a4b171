package com.apps.just4laughs.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.apps.just4laughs.R;

/**
 * A spinner that the user cannot cancel, shown while a request is under way.
 */
public class ProgressDialogCustom extends Dialog {

    public ProgressDialogCustom(Context context) {
        super(context, R.style.CustomDialogStyle);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
