// Stand-in for the account server's protocol type: a request naming an account, with base info.
package TRom;

public class RomAccountReq {
    public RomBaseInfo stRomBaseInfo;
    public RomAccountInfo stRomAccountInfo;

    public RomBaseInfo getStRomBaseInfo() { return stRomBaseInfo; }
    public void setStRomBaseInfo(RomBaseInfo v) { stRomBaseInfo = v; }
    public void setStRomAccountInfo(RomAccountInfo v) { stRomAccountInfo = v; }
}
