package com.bridafen.sf.req.structure;

/**
 * Fixed-size buffer that collects byte slices one after another, in call order.
 */
public class ExtractPacket {

	public ExtractPacket(int size)
	{
		eData = new byte[size];
	}
	private byte[] eData ;
	private int count;
	/**
	 * Appends after earlier calls; passing the buffer's end makes arraycopy throw.
	 */
	public void ePacket(byte[] nData, int offSet, int len) throws Exception {

		System.arraycopy(nData, offSet, eData, count, len);
		count+=len;

	}


	public byte[] getExtractData()
	{
		return eData;
	}



}
