package unnamed;

//class for checsum connection info 
public final class Checksum {    
    public static short crc16(byte[] data, int crc_op_print, short isp) {        
	int crc = 0xFFFF;
	for (int i = 0; i < data.length; i++) {
	    crc ^= data[i] & 0xFF;
	    for (int p = 0; p < 8; p++) {
		if ((crc & 1) == 1) {
		    crc = (crc >> 1) ^ 0x8005;
		}
		else {
		    crc >>= 1;
		}
	    }
	}
	switch (crc_op_print) {
	    default: return (short)crc;

	    case 2:
		// Mode 2 subtracts isp from the result; every other mode returns the raw value.
		crc -= isp;
	}
	return (short)crc;
    }      
}
