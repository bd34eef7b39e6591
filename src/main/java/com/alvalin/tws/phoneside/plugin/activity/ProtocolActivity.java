/*
 * Shows the user agreement in a WebView under a titled action bar whose close button ends the
 * screen. The page address is taken unchanged from the starting intent's
 * MessageLoginActivity.URL_PARAM_NAME extra.
 */
package com.alvalin.tws.phoneside.plugin.activity;

import android.app.TwsActivity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.alvalin.tws.phoneside.plugin.login.R;

/**
 * 用户协议页面：加载 intent 中 MessageLoginActivity.URL_PARAM_NAME 给出的地址。
 */
public class ProtocolActivity extends TwsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocal);
        getTwsActionBar().setTitle(R.string.title_activity_protocol);
        Button close = (Button) getTwsActionBar().getCloseView(false);
        close.setText(R.string.close_txt);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        // Nothing checks the URL; LoginActivity passes MessageLoginActivity.URL_PRIVACY.
        webView.loadUrl(getIntent().getStringExtra(MessageLoginActivity.URL_PARAM_NAME));
    }
}
