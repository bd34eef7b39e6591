// Stand-in for the account server's plain answer: its return code.
package paceunifyaccount;

public class RetCodeRsp {
    public int iRetCode;
}
