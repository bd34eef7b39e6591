// Stand-in for the host UI library's edit box (an EditText that layouts inflate).
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TwsEditText extends EditText {

    public TwsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The host's box can draw a "clear" action; this stand-in draws none, so there is nothing to turn off. */
    public void setNeedShowClearAction(boolean need) {
    }
}
