/*
 * Base dialog that fills the given layout's title and message views and listens to its OK button,
 * so every layout passed in needs those three ids. Subclasses override onClick and read type and
 * handler, which stay 0 and null unless their setters run first.
 */
package com.hp.hpwork.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.example.hpwork.R;

/**
 * Dialog with a title, a message and an OK button that closes it.
 */
public class CustomDialogOk extends Dialog implements View.OnClickListener {
    private TextView title;
    private TextView message;
    /**
     * Subclasses read this on OK to choose an action; CustomDialogEdit acts only on 2.
     */
    protected int type;
    protected Handler handler;

    public CustomDialogOk(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
        title = findViewById(R.id.dialog_title);
        message = findViewById(R.id.dialog_message);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
