// Stand-in for the account server's request: is this number registered?
package paceunifyaccount;

public class CheckPhoneReq {
    public String sPhoneNum;

    public CheckPhoneReq(String phoneNum) { sPhoneNum = phoneNum; }
}
