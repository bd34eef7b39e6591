// Stand-in for wtlogin's error message.
package oicq.wlogin_sdk.tools;

public class ErrMsg {
    private final String mMessage;

    public ErrMsg(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
