/*
 * Holds a buffer header's start code and length; both start at zero.
 */
package com.cymevel.gmobile.ipcamera;

public class CustomBufferHead {

	public int startcode;
	public int length;
	
	public CustomBufferHead(){
		
	}
}
