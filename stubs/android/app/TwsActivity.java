// Stand-in for the host UI library's activity base: an Activity that offers the host's action bar.
package android.app;

import com.tencent.tws.assistant.app.ActionBar;

public class TwsActivity extends Activity {
    private ActionBar mTwsActionBar;

    public ActionBar getTwsActionBar() {
        if (mTwsActionBar == null) {
            mTwsActionBar = new ActionBar(getActionBar());
        }
        return mTwsActionBar;
    }
}
