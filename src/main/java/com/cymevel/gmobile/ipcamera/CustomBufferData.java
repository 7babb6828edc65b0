/*
 * Pairs a buffer header with its payload bytes; both fields start null.
 */
package com.cymevel.gmobile.ipcamera;

public class CustomBufferData {

	public CustomBufferHead head;
	public byte[] data;
	
	public CustomBufferData(){
		
	}
}
