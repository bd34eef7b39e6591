// Stand-in for the account server's login answer: the account's data and, for an account with a password, its session token.
package paceunifyaccount;

public class PaceLoginRsp extends TRom.paceunifyaccount.PaceLoginRsp {
    public String sPaceToken = "";

    public String getSPaceToken() { return sPaceToken; }
}
