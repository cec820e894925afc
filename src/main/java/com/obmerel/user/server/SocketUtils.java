/*
 * Converts numbers to and from little-endian byte arrays and decodes incoming frames. Encoders
 * return new arrays with the lowest byte first. Decoders read from a caller-supplied offset and
 * throw ArrayIndexOutOfBoundsException when the array is too short. ResolveWorkerLocation and
 * ResolveOrderData read the same 26-byte header layout that ProtocolFactory writes, and
 * ResolveOrderData and getPort then scan the text after the header as key and value lines. One
 * eagerly created instance is shared through getInstantiation.
 */
package com.obmerel.user.server;

import com.obmerel.user.bean.OrderDataBean;

public class SocketUtils {
	
	public final static int BUFFER_SIZE=1024;
	private static SocketUtils socketUtils = new SocketUtils(); 
	private SocketUtils(){
	};
	public static synchronized SocketUtils getInstantiation() {
		return socketUtils;
	}

	public byte[] ShortToByte(short s) {
		byte[] b = new byte[2];
		// The lowest byte comes first, so 0x1234 becomes {0x34, 0x12}.
		b[0] = (byte) (s & 0xff);
		b[1] = (byte) ((s >> 8) & 0xff);
		return b;
	}

	public short ByteToShort(byte[] b, int offset) {
		short s = 0;
		// Masking with 0xff undoes sign extension, so a byte of 0x80 adds 128, not -128.
		short s0 = (short) (b[offset] & 0xff);
		short s1 = (short) (b[1 + offset] & 0xff);
		s1 <<= 8;
		s = (short) (s0 | s1);
		return s;
	}

	public byte[] IntToByte(int i) {
		byte[] b = new byte[4];
		b[0] = (byte) (i & 0xff);
		b[1] = (byte) ((i >> 8) & 0xff);
		b[2] = (byte) ((i >> 16) & 0xff);
		b[3] = (byte) ((i >> 24) & 0xff);
		return b;
	}

	public int ByteToInt(byte[] b, int offset) {
		int i = 0;
		// Rebuilds the order that IntToByte writes: {0x01, 0x00, 0x00, 0x80} gives 0x80000001.
		int int1 = b[offset + 0] & 0xff;
		int int2 = (b[offset + 1 + 0] & 0xff) << 8;
		int int3 = (b[offset + 2 + 0] & 0xff) << 16;
		int int4 = (b[offset + 3 + 0] & 0xff) << 24;
		i = int1 | int2 | int3 | int4;
		return i;
	}

	public byte[] LongToByte(long s) {
		byte[] b = new byte[8];
		b[0] = (byte) (s & 0xff);
		b[1] = (byte) ((s >> 8) & 0xff);
		b[2] = (byte) ((s >> 16) & 0xff);
		b[3] = (byte) ((s >> 24) & 0xff);
		b[4] = (byte) ((s >> 32) & 0xff);
		b[5] = (byte) ((s >> 40) & 0xff);
		b[6] = (byte) ((s >> 48) & 0xff);
		b[7] = (byte) ((s >> 56) & 0xff);
		return b;
	}

	public long ByteToLong(byte[] b, int offset) {
		long s = 0;
		long s0 = b[offset + 0] & 0xff;// 最低位
		long s1 = b[offset + 1] & 0xff;
		long s2 = b[offset + 2] & 0xff;
		long s3 = b[offset + 3] & 0xff;
		long s4 = b[offset + 4] & 0xff;
		long s5 = b[offset + 5] & 0xff;
		long s6 = b[offset + 6] & 0xff;
		long s7 = b[offset + 7] & 0xff;

		// s0不变
		s1 <<= 8;
		s2 <<= 16;
		s3 <<= 24;
		s4 <<= 8 * 4;
		s5 <<= 8 * 5;
		s6 <<= 8 * 6;
		s7 <<= 8 * 7;
		s = s0 | s1 | s2 | s3 | s4 | s5 | s6 | s7;
		return s;
	}

	public byte[] FloatToByte(float f) {
		return IntToByte(Float.floatToIntBits(f));
	}

	public float ByteToFloat(byte[] b, int offset) {
		long l = 0;
		// Each shifted byte is masked to clear sign-extension bits. The final cast to int keeps
		// only the low 32 bits, which are what intBitsToFloat needs.
		l = (b[0 + offset] & 0xff) | (((long) b[1 + offset] << 8) & 0xffff)
				| (((long) b[2 + offset] << (8 * 2)) & 0xffffff)
				| (((long) b[3 + offset] << (8 * 3)) & 0xffffffff);
		return Float.intBitsToFloat((int) l);
	}

	public byte[] DoubleToByte(Double f) {
		// Writes the raw IEEE 754 bit pattern from doubleToLongBits, which maps every NaN to the
		// canonical NaN bits. A null argument throws NullPointerException on unboxing.
		return LongToByte(Double.doubleToLongBits(f));
	}

	public double ByteToDouble(byte[] b, int offset) {
		long l = 0;
		// Mirrors LongToByte: byte 0 of the array is the lowest byte of the bit pattern.
		l = (b[0 + offset] & 0xff) | (((long) b[1 + offset] << 8) & 0xffff)
				| (((long) b[2 + offset] << (8 * 2)) & 0xffffff)
				| (((long) b[3 + offset] << (8 * 3)) & 0xffffffffL)
				| (((long) b[4 + offset] << (8 * 4)) & 0xffffffffffl)
				| (((long) b[5 + offset] << (8 * 5)) & 0xffffffffffffl)
				| (((long) b[6 + offset] << (8 * 6)) & 0xffffffffffffffl)
				| (((long) b[7 + offset] << (8 * 7)) & 0xffffffffffffffffl);
		return Double.longBitsToDouble(l);
	}
	
	public OrderDataBean ResolveWorkerLocation(byte[] buf){
		OrderDataBean orderData = new OrderDataBean();
		// Only the header is read: sender id at offset 2, longitude at offset 6 and latitude at
		// offset 14, so the buffer needs at least 22 bytes.
		orderData.getmWorkBean().setmWorkID(ByteToInt(buf, 2));
		orderData.getmWorkBean().setmLon(ByteToDouble(buf, 6));
		orderData.getmWorkBean().setmLat(ByteToDouble(buf, 14));
		return orderData;
	}
	
	public OrderDataBean ResolveOrderData(byte[] buf){
		OrderDataBean orderData = new OrderDataBean();
		orderData.getmWorkBean().setmWorkID(ByteToInt(buf, 2));
		orderData.getmWorkBean().setmLon(ByteToDouble(buf, 6));
		orderData.getmWorkBean().setmLat(ByteToDouble(buf, 14));
		// The text after the header is decoded with the default charset and trimmed, which also
		// drops leading or trailing whitespace and NUL bytes.
		String msg = new String(buf,26,buf.length-26).trim();
		String[] array = (msg + "\n ").split("\n");
		for(int index = 0 ;index< array.length;index++){
			// Keys are matched after trimming, and unknown keys are skipped. A repeated key
			// overwrites the earlier value, and a value line that equals a key letter is also
			// treated as a key.
			if(array[index].trim().equals("a")){
				// The value is taken from the line after each key; a key on the last line reads
				// an empty value.
				orderData.setmOrderId(array[index+1].trim());
			}else if(array[index].trim().equals("b")){
				orderData.setmOrderContent(array[index+1].trim());
			}else if(array[index].trim().equals("c")){
				orderData.setmOrderAddress(array[index+1].trim());
			}else if(array[index].trim().equals("r")){
				orderData.getmWorkBean().setmWorkerRecomValueString(array[index+1].trim());
			}
			else if(array[index].trim().equals("e")){
				orderData.getmWorkBean().setmWuidToken(array[index+1].trim());
			}
		}
		return orderData;
	}
	
	public int getPort(byte[] buf){
		String msg = new String(buf,26,buf.length-26).trim();
		String[] array = msg.split("\n");
		for(int index = 0 ;index< array.length;index++){
			if(array[index].trim().equals("p")){
				// The first p entry wins. A non-numeric value makes Integer.valueOf throw
				// NumberFormatException.
				return Integer.valueOf(array[index+1].trim());
			}
		}
		// 0 means that no p key was found.
		return 0;
	}
}
