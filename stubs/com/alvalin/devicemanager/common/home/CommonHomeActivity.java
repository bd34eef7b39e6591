// Stand-in for the host's home screen of the PACEBOHAI / PACELANJING watches (AccountManagerImp.getHomeClassName).
package com.alvalin.devicemanager.common.home;

import android.app.Activity;

public class CommonHomeActivity extends Activity {
}
