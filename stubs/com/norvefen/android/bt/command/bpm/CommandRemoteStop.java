/*
 * Stand-in for the vendor's com.norvefen.android.bt.command.bpm.CommandRemoteStop, written from
 * its caller CommandRemoteStarting.handleException, which writes its first byte string to the
 * blood-pressure monitor to stop a running measurement.
 *
 * Byte format defined here: the single byte 0xA1 (0xA0 starts a measurement). The monitor answers
 * nothing, so the command is complete once written.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Handler;

import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;

public class CommandRemoteStop extends BTCommands {

	public CommandRemoteStop() {
		BTCommand aCmd1 = new BTCommand();
		aCmd1.setCommandString(new byte[] {(byte)0xA1});
		addCommand(aCmd1);
		bFinished = true;
	}

	// No reply comes, so there is nothing to report, decode, time out or cancel.
	@Override
	public void setCallBackHandler(Handler aCallBack) {
	}

	@Override
	public void getData(int iData) {
	}

	@Override
	public void handleTimeout() {
	}

	@Override
	public void handleException(Object aExceptionObject) {
	}
}
