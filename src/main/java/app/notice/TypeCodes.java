package app.notice;

/**
 * Fixed byte code tables (market codes); codesGroupC repeats the last two entries of codesGroupB.
 */
public class TypeCodes {

	public final static byte[] primaryCodes = new byte[] { (byte)0x04, (byte)0x06, (byte)0x07, (byte)0x0B,
			(byte)0x0C, (byte)0x0D, (byte)0x0E, (byte)0x0F };

	public final static byte[] codesGroupB = new byte[] { (byte)0x01, (byte)0x02, (byte)0x12, (byte)0x13 };

	public final static byte[] codesGroupC = new byte[] { (byte)0x12, (byte)0x13 };

}
