package unnamed;

//class for checksum connection info 
public final class Checksum {    
    public static short crc16(byte[] data, int mode, short check) {        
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
	switch (mode) {
	    default: return (short)crc;

	    case 2:
		// Mode 2 subtracts check from the result; every other mode returns the raw value.
		crc -= check;
	}
	return (short)crc;
    }      
}
