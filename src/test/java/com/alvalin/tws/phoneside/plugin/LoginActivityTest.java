/*
 * Starts the login screen through StartLogin with the host's login action and checks that the
 * texts collected from its whole view tree include both login choices and the terms link. It then
 * taps the terms link and checks that the next started activity is ProtocolActivity, carrying the
 * privacy URL under the URL parameter name.
 */
package com.alvalin.tws.phoneside.plugin;

import android.content.Intent;
import android.widget.TextView;

import com.alvalin.tws.phoneside.plugin.activity.LoginActivity;
import com.alvalin.tws.phoneside.plugin.activity.ProtocolActivity;
import com.alvalin.tws.phoneside.plugin.activity.MessageLoginActivity;
import com.alvalin.tws.phoneside.plugin.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void hostOpensLoginScreenAndTermsOpenAgreement() throws Exception {
        LoginActivity activity = StartLogin.start(new Intent(StartLogin.ACTION_LOGIN));
        StringBuilder shown = new StringBuilder();
        StartLogin.texts(activity.getWindow().getDecorView(), shown);
        // The collected text is the failure message, so a failed check shows everything the screen
        // displayed.
        assertTrue(shown.toString(), shown.toString().contains(activity.getString(R.string.login_wx)));
        assertTrue(shown.toString().contains(activity.getString(R.string.login_qq)));
        assertTrue(shown.toString().contains(activity.getString(R.string.tos_protocol)));

        ((TextView) activity.findViewById(R.id.protocolTextView)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MessageLoginActivity.URL_PRIVACY, next.getStringExtra(MessageLoginActivity.URL_PARAM_NAME));
    }
}
