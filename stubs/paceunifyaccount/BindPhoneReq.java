// Stand-in for the account server's bind request: the logged-in account and the phone (number, code, optional password).
package paceunifyaccount;

import TRom.RomAccountReq;

public class BindPhoneReq {
    public RomAccountReq stLoginInfo;
    public RomAccountReq stPhoneInfo;

    public void setStLoginInfo(RomAccountReq v) { stLoginInfo = v; }
    public void setStPhoneInfo(RomAccountReq v) { stPhoneInfo = v; }
}
