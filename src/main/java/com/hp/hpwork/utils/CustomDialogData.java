/*
 * Dialog showing the customdialogdata layout; tapping its confirm button hands a fixed string to
 * the constructor's listener, then closes the dialog.
 */
package com.hp.hpwork.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.example.hpwork.R;

public class CustomDialogData extends Dialog {
    private Button confirm_btn;
    DataBackListener listener;

    public CustomDialogData(Context context, DataBackListener listener) {
        super(context);

        this.listener = listener;
        setContentView(R.layout.customdialogdata);

        confirm_btn = findViewById(R.id.confirm_btn);

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = "test";

                // The listener is not checked in the constructor, so a null one fails only when
                // the button is tapped; dismiss runs after the callback returns.
                listener.getData(data);

                dismiss();
            }
        });

    }

    public interface DataBackListener {
        void getData(String data);
    }
}
