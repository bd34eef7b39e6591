// Stand-in for the account server's protocol type: which account (type, id) and its token.
package TRom;

public class RomAccountInfo {
    public int eRomAccountType;
    public String sAccount;
    public String sAccountToken;
    public String sUnionId;
    public int iTokenAppId;
    public int eRomTokenType;

    public int getERomAccountType() { return eRomAccountType; }
    public String getSAccount() { return sAccount; }
    public String getSAccountToken() { return sAccountToken; }
    public void setERomAccountType(int v) { eRomAccountType = v; }
    public void setSAccount(String v) { sAccount = v; }
    public void setSAccountToken(String v) { sAccountToken = v; }
    public void setSUnionId(String v) { sUnionId = v; }
    public void setITokenAppId(int v) { iTokenAppId = v; }
    public void setERomTokenType(int v) { eRomTokenType = v; }
}
