/*
 * Appends chunks in call order into a fixed-size buffer; getExtractData returns the whole buffer,
 * filled or not.
 */
package com.bridafen.sf.req;

public class ExtractPacket {
	private byte[] buffer;
	private int count=0;
	
	public ExtractPacket(int len) {
		buffer = new byte[len];
	}
	
	public void append(byte[] data, int pos, int len) throws Exception {
		System.arraycopy(data, pos, buffer, count, len);
		count = count+len;
	}
	
	public byte[] getExtractData() {
		return buffer;
	}
}
