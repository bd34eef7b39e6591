// Stand-in for a wtlogin ticket: signature bytes and its lifetime (ms since the epoch).
package oicq.wlogin_sdk.request;

public class Ticket {
    public byte[] _sig;
    public long _create_time;
    public long _expire_time;

    Ticket(byte[] sig, long createTime, long expireTime) {
        _sig = sig;
        _create_time = createTime;
        _expire_time = expireTime;
    }
}
