// Stand-in for the Geetest captcha dialog (com.geetest.sdk), which no registry here serves: one click
// on its button answers the challenge with validate = md5hex(gt + challenge), which the app's server
// stand-in checks. The success / new-captcha flags of the config do not change this check.
package com.geetest.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CaptchaDialog extends Dialog {

    public interface OnResultListener {
        void onResult(String resultJson);
    }

    private final String gt;
    private final String challenge;
    private final OnResultListener listener;

    public CaptchaDialog(Context context, String gt, String challenge, String success, String newCaptcha,
                         OnResultListener listener) {
        super(context);
        this.gt = gt;
        this.challenge = challenge;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(getContext());
        text.setText("请完成安全验证");
        Button button = new Button(getContext());
        button.setId(android.R.id.button1);
        button.setText("点击完成验证");
        button.setOnClickListener(v -> {
            dismiss();
            listener.onResult(result());
        });
        layout.addView(text);
        layout.addView(button);
        setContentView(layout);
    }

    private String result() {
        String validate = md5Hex(gt + challenge);
        Map<String, String> result = new LinkedHashMap<>();
        result.put("geetest_challenge", challenge);
        result.put("geetest_validate", validate);
        result.put("geetest_seccode", validate + "|jordan");
        return new JSONObject(result).toString();
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
