// Stand-in for the account server's request: set a new password for a number with an SMS code.
package paceunifyaccount;

public class ResetPhonePwdReq {
    public String sPhoneNumber;
    public String sCode;
    public String sNewPwd;

    public void setSPhoneNumber(String v) { sPhoneNumber = v; }
    public void setSCode(String v) { sCode = v; }
    public void setSNewPwd(String v) { sNewPwd = v; }
}
