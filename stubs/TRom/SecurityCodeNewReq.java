// Stand-in for the account server's protocol type: ask for an SMS code to a number.
package TRom;

public class SecurityCodeNewReq {
    public String sPhoneNum;

    public void setSPhoneNum(String v) { sPhoneNum = v; }
}
