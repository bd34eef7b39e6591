// Stand-in for the host UI library's animated loading dialog: a plain ProgressDialog showing its message.
package android.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class TwsLottieProgressDialog extends ProgressDialog {

    public TwsLottieProgressDialog(Context context) {
        super(context);
    }
}
