/*
 * Gathers byte chunks end to end into a buffer whose size is fixed once, at construction.
 */
package com.bridafen.sf.req.structure;

public class ExtractPacket {

	public ExtractPacket(int size)
	{
		buffer = new byte[size];
	}
	private byte[] buffer ;
	private int count;
	public void append(byte[] nData, int offSet, int len) throws Exception {

		// A chunk that runs past the buffer end makes arraycopy throw before count moves.
		System.arraycopy(nData, offSet, buffer, count, len);
		count+=len;

	}


	public byte[] getExtractData()
	{
		return buffer;
	}



}
