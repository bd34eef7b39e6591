// Stand-in for the host's copy of the account server's login answer, as AccountManager stores it.
package TRom.paceunifyaccount;

public class PaceLoginRsp {
    public int eAccountBind;
    public String sUserId = "";
    public String sPhoneNumber = "";
    public String sUUID = "";

    public int getEAccountBind() { return eAccountBind; }
    public String getSUserId() { return sUserId; }
    public String getSPhoneNumber() { return sPhoneNumber; }
    public String getSUUID() { return sUUID; }
    public void setEAccountBind(int v) { eAccountBind = v; }
    public void setSUserId(String v) { sUserId = v; }
    public void setSPhoneNumber(String v) { sPhoneNumber = v; }
    public void setSUUID(String v) { sUUID = v; }
}
