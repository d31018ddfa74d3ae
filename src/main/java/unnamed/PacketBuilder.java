/*
 * Serializes a packet into the static data buffer: a big-endian int and one byte, plus a crc16 of
 * those five bytes in mode 1, giving 5 or 7 bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class PacketBuilder {
    public static ByteArrayOutputStream data;

    // packet: int, byte and, if mode is 1, a crc16 of both
    public static byte[] buildPacket(int length, int kind, int mode) {

	data = new ByteArrayOutputStream();
	DataOutputStream pkt = new DataOutputStream(data);
	
	try {
	    pkt.writeInt(length);
	    pkt.writeByte(kind);
	    if (1 == mode) {
		// The checksum covers only the five bytes written so far; mode 1 returns crc16's raw
		// value.
		pkt.writeShort(Checksum.crc16(data.toByteArray(), 1, (short) 0));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	byte[] packet = data.toByteArray();
	try {
	    pkt.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}	
	return packet;
    }
}
