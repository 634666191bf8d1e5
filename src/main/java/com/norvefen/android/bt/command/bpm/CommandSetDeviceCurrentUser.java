/*
 * Sets which user the blood-pressure device treats as current. The constructor queues 0xA5
 * followed by 0x04, 0x08 or 0x0C for users 0, 1 or 2, with a timeout of 800. getData keeps up to
 * two reply bytes and finishes when one of them is 0xA6, reporting 2037 with the user as arg1.
 * handleTimeout reports 2038 if that never happens, and bFinished keeps either from reporting
 * twice.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandSetDeviceCurrentUser extends BTCommands {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected Handler mCallBackHandler = null;
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	protected int iCurrentUser = 0;
	
    /**
     * Private, so a command can only be built with a user index.
     */
    private CommandSetDeviceCurrentUser() {
    }
    
    /**
     * 底下是 Constructor
     */
    public CommandSetDeviceCurrentUser(int iCurrentUser) {
    	BTCommand aCmd1 = new BTCommand();
    	byteCmd = new byte[2];
		byteCmd[0] = (byte)0xA5;
		this.iCurrentUser = iCurrentUser;
		// Any index other than 0, 1 or 2 leaves the second command byte at 0.
		if (iCurrentUser == 0) {
			byteCmd[1] = (byte)0x04;
		} else if (iCurrentUser == 1) {
			byteCmd[1] = (byte)0x08;
		} else if (iCurrentUser == 2) {
			byteCmd[1] = (byte)0x0C;
		}
    	if (D) {Log.i(TAG, "CommandSetDeviceCurrentUser cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));}
    	aCmd1.setCommandString(byteCmd);
    	addCommand(aCmd1);
		setTimeout(800);
		initData();
    }
    
    private void initData() {
    	iDataLength = 0;
    	byteData = new byte[2];
    }
    
    @Override
    public void setCallBackHandler(Handler aCallBack) {
    	mCallBackHandler = aCallBack;
    }
    
    @Override
    public void getData(int iData) {
    	iDataLength++;
		// Bytes past the second are counted but not stored or checked, so 0xA6 completes the
		// command only as the first or second byte.
		if (iDataLength > byteData.length)
			return;
		byteData[iDataLength-1] = (byte)iData;
		
		if (bFinished || (byte)iData != (byte)0xA6)
			return;
	
		// The handler is optional, here as in handleTimeout.
		if (mCallBackHandler != null) {
			Message aMessage = mCallBackHandler.obtainMessage(2037, iCurrentUser, -1);
			Bundle aBundle = new Bundle();
			aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
			aBundle.putParcelable("BTInfo", aBTInfo);
			aMessage.setData(aBundle);
			mCallBackHandler.sendMessage(aMessage);
		}
		bFinished = true;
    }
    
    @Override
    public boolean isDataTransferingCompleted() {
    	return bFinished;
    }
    
    @Override
    public void setBTInfo(BTInfo aInfo) {
    	aBTInfo = aInfo;
    }
    
    @Override
    public BTInfo getBTInfo() {
    	return aBTInfo;
    }
    
    @Override
	public void handleTimeout() {
    	if (bFinished)
    		return ;
		if (mCallBackHandler != null) {
			Message aMessage = mCallBackHandler.obtainMessage(2038, 1, -1);
			Bundle aBundle = new Bundle();
			aBundle.putParcelable("BTInfo", aBTInfo);
			aMessage.setData(aBundle);
			mCallBackHandler.sendMessage(aMessage);
		}
    	bFinished = true;
	}
    
    @Override
    public void handleException(Object aExceptionObject) {
    	
    }

}
