// Stand-in for the statistics library: a user-action count is only logged.
package qrom.component.statistic;

public class QStatExecutor {

    public static void triggerUserActionCntByWifi(String key) {
        android.util.Log.d("QStatExecutor", "user action " + key);
    }
}
