// Stand-in for wtlogin's ticket holder for one account.
package oicq.wlogin_sdk.request;

public class WUserSigInfo {
    public String uin;
    /** The QQ app's quick-login ticket, set by ResolveQloginIntent. */
    byte[] mQloginSig;
    /** The A2 ticket (type 64), set when tickets are granted. */
    Ticket mA2;
}
