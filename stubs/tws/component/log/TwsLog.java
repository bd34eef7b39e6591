// Stand-in for the host's log library: prints to android.util.Log.
package tws.component.log;

public class TwsLog {

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
