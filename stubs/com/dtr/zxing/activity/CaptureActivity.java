package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the barcode scanner screen (the camera is a device): the code is typed into a
 * field and sent with the button. scan_mode "scan_one" returns it (extras qrcode, scanSearch)
 * and closes; "scan" broadcasts jason.broadcast.action with extra qrcode for each code and stays
 * open for the next.
 */
public class CaptureActivity extends Activity {
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        code = new EditText(this);
        Button scan = new Button(this);
        scan.setText("扫描");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanned(code.getText().toString());
            }
        });
        layout.addView(code);
        layout.addView(scan);
        setContentView(layout);
    }

    private void scanned(String qrcode) {
        if ("scan_one".equals(getIntent().getStringExtra("scan_mode"))) {
            Intent result = new Intent();
            result.putExtra("qrcode", qrcode);
            result.putExtra("scanSearch", getIntent().getStringExtra("scanSearch"));
            setResult(RESULT_OK, result);
            finish();
        } else {
            Intent intent = new Intent("jason.broadcast.action");
            intent.putExtra("qrcode", qrcode);
            sendBroadcast(intent);
            code.setText("");
        }
    }
}
