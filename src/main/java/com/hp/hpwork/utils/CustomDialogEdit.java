package com.hp.hpwork.utils;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.example.hpwork.R;

/**
 * CustomDialogOk with a password field. For type 2, OK sends the handler message 100 when the
 * entry is the settings password (string settings_password) and 101 when it is not.
 */
public class CustomDialogEdit extends CustomDialogOk {
    private EditText edit;

    public CustomDialogEdit(Context context, int theme, int layout) {
        super(context, theme, layout);
        edit = findViewById(R.id.dialog_edit);
    }

    @Override
    public void onClick(View view) {
        if (type == 2) {
            String password = getContext().getString(R.string.settings_password);
            handler.sendEmptyMessage(edit.getText().toString().equals(password) ? 100 : 101);
        }
        dismiss();
    }
}
