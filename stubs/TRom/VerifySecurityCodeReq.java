// Stand-in for the account server's protocol type: check an SMS code sent to a number.
package TRom;

public class VerifySecurityCodeReq {
    public String sPhoneNum;
    public String sCode;

    public void setSPhoneNum(String v) { sPhoneNum = v; }
    public void setSCode(String v) { sCode = v; }
}
