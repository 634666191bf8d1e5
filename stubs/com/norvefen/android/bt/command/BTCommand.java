/*
 * Stand-in for the vendor's com.norvefen.android.bt.command.BTCommand, written from its callers:
 * one byte string that a BTCommands sends to the device.
 */
package com.norvefen.android.bt.command;

public class BTCommand {
	private byte[] byteCommand = null;

	public void setCommandString(byte[] aCommand) {
		byteCommand = aCommand;
	}

	public byte[] getCommandString() {
		return byteCommand;
	}
}
