/*
 * Stand-in for the vendor's com.norvefen.android.bt.command.BTCommands, the base of the given
 * commands CommandRemoteStarting and CommandSetDeviceCurrentUser, written from them and from
 * BlueToothActivity, which runs them.
 *
 * A command holds the byte strings to send (addCommand). execute writes each through the chat,
 * then feeds every received byte (0-255) to getData until isDataTransferingCompleted; with a
 * timeout above 0 (setTimeout, ms), handleTimeout is called once that long has passed waiting for
 * bytes. A command issued while this one runs (CommandRemoteStop, when BlueToothActivity stops the
 * communication) is handed to handleException. Results go to the callback Handler as messages.
 */
package com.norvefen.android.bt.command;

import android.os.Handler;

import com.norvefen.android.bt.BTInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

public abstract class BTCommands {

	/** The link the commands write to: getState() is 3 while connected. */
	public interface BTChat {
		int getState();

		void write(byte[] aData);
	}

	protected boolean bFinished = false;
	protected BTInfo aBTInfo = null;
	protected BTChat aBTChat = null;
	private final Vector<BTCommand> aCommandList = new Vector<BTCommand>();
	private int iTimeout = 0;

	public void addCommand(BTCommand aCommand) {
		aCommandList.add(aCommand);
	}

	public List<BTCommand> getCommandList() {
		return aCommandList;
	}

	/** 0: no timeout. */
	public void setTimeout(int iMs) {
		iTimeout = iMs;
	}

	public abstract void setCallBackHandler(Handler aCallBack);

	/** One received byte, 0-255. */
	public abstract void getData(int iData);

	public boolean isDataTransferingCompleted() {
		return bFinished;
	}

	public void setBTInfo(BTInfo aInfo) {
		aBTInfo = aInfo;
	}

	public BTInfo getBTInfo() {
		return aBTInfo;
	}

	public abstract void handleTimeout();

	public abstract void handleException(Object aExceptionObject);

	/**
	 * Runs the command on a connected link. Returns false when it timed out. IOException when the
	 * link ends.
	 */
	public boolean execute(BTChat aChat, InputStream aIn) throws IOException, InterruptedException {
		aBTChat = aChat;
		for (BTCommand aCommand : aCommandList)
			aChat.write(aCommand.getCommandString());
		int iAttente = 0;
		while (!isDataTransferingCompleted()) {
			if (iTimeout > 0 && aIn.available() == 0) {
				if (iAttente >= iTimeout) {
					handleTimeout();
					return false;
				}
				Thread.sleep(10);
				iAttente += 10;
			} else {
				int iData = aIn.read();
				if (iData < 0)
					throw new IOException("connection lost");
				getData(iData);
			}
		}
		return true;
	}
}
