// Stand-in for the WUP data builder: puts a request into a packet, takes a named value out of an answer's bytes.
package qrom.component.wup;

import com.qq.jce.wup.UniPacket;

public class QRomWupDataBuilder {
    public static UniPacket createReqUnipackageV3(String servant, String func, String name, Object req) {
        UniPacket packet = new UniPacket();
        packet.servant = servant;
        packet.func = func;
        packet.data.put(name, req);
        return packet;
    }

    public static Object parseWupResponseByFlgV3(byte[] response, String name, Object proto) {
        return UniPacket.decode(response).data.get(name);
    }
}
