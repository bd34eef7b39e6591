// Stand-in for the account server's protocol type: base info of a request, with its extra entries (CODE, UUID).
package TRom;

import java.util.HashMap;
import java.util.Map;

public class RomBaseInfo {
    public Map<String, String> mExtData = new HashMap<>();

    public void setMExtData(Map<String, String> v) { mExtData = v; }
}
