/*
 * Drives a remote measurement on a blood-pressure device over Bluetooth. It queues the single
 * command byte 0xA0, then receives the reply one byte at a time through getData. Replies go to the
 * callback Handler as Messages whose what is 2013 to 2020, with the raw bytes and the BTInfo in
 * the Bundle. The first reply byte must be 0x50. After it, bytes are grouped into packets whose
 * first byte picks the kind and so the length. bFinished, shared with the base class, stops all
 * later handling once a final packet, a cancel code or a timeout has been reported. The static
 * getBPRecord methods turn the bytes of a 2016 result packet into a BPRecord.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.HexToInteger;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;

import java.util.Arrays;
import java.util.Calendar;

public class CommandRemoteStarting extends BTCommands {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	public static final int COMMAND_STATUS_52 = 52;
	public static final int COMMAND_STATUS_53 = 53;
	public static final int COMMAND_STATUS_54 = 54;
	public static final int COMMAND_STATUS_55 = 55;
	public static final int COMMAND_STATUS_56 = 56;
	public static final int COMMAND_STATUS_57 = 57;
	public static final int COMMAND_STATUS_67 = 67;
	public static final int COMMAND_STATUS_ZERO = 0;
	
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_SKIP = 1;
	
	/**
	 * Must be set through setCallBackHandler before any byte or timeout arrives, because getData
	 * and handleTimeout call it without a null check.
	 */
	protected Handler mCallBackHandler = null;
	protected int iDataLength = 0;
	/**
	 * Holds only the first reply byte, while iDataLength keeps counting every byte received.
	 */
	protected byte[] byteData = null;
	protected int iRealTimeDataLength = 0;
	/**
	 * The current packet, up to 9 bytes. iRealTimeDataLength is its fill count, and index 0 is the
	 * packet kind.
	 */
	protected byte[] byteRealTimeData = null;
	protected int iRealTimeValue = 0;
	protected byte[] byteCmd = null;
	/**
	 * Sent as arg1 of the 2013 message; nothing in this class changes it from 0.
	 */
	protected int iUserZone = 0;
	/**
	 * Kind of the packet being read, taken from its first byte. iStatus marks a real-time value as
	 * unusable until the next packet reset.
	 */
	protected int iCommandStatus = 0;
	protected int iStatus = 0;
	private boolean bReturnRealTimeMeasurementData = true;

    /**
     * 底下是 Constructor
     */
    public CommandRemoteStarting() {
    	BTCommand aCmd1 = new BTCommand();
    	byteCmd = new byte[1];
		byteCmd[0] = (byte)0xA0;
    	if (D) {Log.i(TAG, "CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));}
    	aCmd1.setCommandString(byteCmd);
    	addCommand(aCmd1);
		
		setTimeout(0);
		initData();
    }
    
    private void initData() {
    	iDataLength = 0;
    	iRealTimeDataLength = 0;
    	byteData = new byte[1];
    	byteRealTimeData = new byte[9];
    	iRealTimeValue = 0;
    }
    
    @Override
    public void setCallBackHandler(Handler aCallBack) {
    	mCallBackHandler = aCallBack;
    }
    
    @Override
    public void getData(int iData) {
    	if (bFinished)
    		return;
    	
    	iDataLength++;
    	
    	// Once the first byte was anything but 0x50, every later byte is dropped.
    	if (iDataLength > 1 && byteData[0] != (byte)0x50 )
    		return;
    	
    	if (iDataLength > 1) {
    		iRealTimeDataLength++;
    		// Packets other than kind 55 are at most 3 bytes, so a 4th byte starts a new packet:
    		// the counter restarts at 1 and this byte becomes the new header. An unknown kind
    		// (ZERO) therefore swallows two bytes before the next header is read.
    		if (iCommandStatus != COMMAND_STATUS_55 && iRealTimeDataLength > 3) {
    			// 將該封包忽略
        		iRealTimeDataLength = 1;
        		iRealTimeValue = 0;
        		iCommandStatus = COMMAND_STATUS_ZERO;
        		iStatus = STATUS_NORMAL;
    		} else if (iCommandStatus == COMMAND_STATUS_55) {
    			// A kind-55 packet is 7 bytes when its second byte is at most 60 and 9 bytes when
    			// it is above 60. This is the same test getBPRecord uses to pick a layout. A byte
    			// past that length starts a new packet.
    			if (iRealTimeDataLength > 7 && (byteRealTimeData[1] & 0xff) <= 60) {
    				iRealTimeDataLength = 1;
            		iRealTimeValue = 0;
            		iCommandStatus = COMMAND_STATUS_ZERO;
            		iStatus = STATUS_NORMAL;
    			} else if (iRealTimeDataLength > 9 && (byteRealTimeData[1] & 0xff) > 60) {
    				iRealTimeDataLength = 1;
            		iRealTimeValue = 0;
            		iCommandStatus = COMMAND_STATUS_ZERO;
            		iStatus = STATUS_NORMAL;
    			}
    		}
	    	
	    	// Stored after the reset above, so index 0 always holds the header of the current
	    	// packet.
	    	byteRealTimeData[iRealTimeDataLength-1] = (byte)iData;
	    	
	    	// 即時血壓數值
	    	if (iCommandStatus == COMMAND_STATUS_54 ) {
	    		if (iRealTimeDataLength == 2) {
	    			// A second byte above 3 marks the value as skipped. The mark holds until a
	    			// packet reset sets iStatus back to NORMAL.
	    			if ((((byte)iData) & 0xff) > 3) {
	    				iStatus = STATUS_SKIP;
	    			} else {
	    				try {
	    					// The second byte gives the hundreds and the third byte the rest. For
	    					// example, if getHexToString returns "1" and then "25", the value is
	    					// 100 + 25 = 125.
	    					iRealTimeValue = Integer.parseInt(HexToInteger.getHexToString(byteRealTimeData[iRealTimeDataLength-1])) * 100;
	    				} catch (NumberFormatException ne) {
	    					Log.e(TAG, "not integer", ne);
	    					iStatus = STATUS_SKIP;
	    				}
	    			}
	    		}
	    		if (iRealTimeDataLength == 3) {
	    			try {
	    				iRealTimeValue += Integer.parseInt(HexToInteger.getHexToString(byteRealTimeData[iRealTimeDataLength-1]));
    				} catch (NumberFormatException ne) {
    					Log.e(TAG, "not integer", ne);
    					iStatus = STATUS_SKIP;
    				}
	    		}
	    			
	    		// Only a complete, unskipped value is reported, as 2015, and only while real-time
	    		// data is asked for (setReturnRealTimeMeasurementData).
	    		if (iRealTimeDataLength == 3 && iStatus == STATUS_NORMAL && bReturnRealTimeMeasurementData) {
	    			Message aMessage = mCallBackHandler.obtainMessage(2015, 1, -1);
	    			Bundle aBundle = new Bundle();
					aBundle.putInt("Data", iRealTimeValue);
					aBundle.putParcelable("BTInfo", aBTInfo);
					aMessage.setData(aBundle);
					mCallBackHandler.sendMessage(aMessage);
	    		}
	    	}
	    	
	    	// 量測結果
	    	if (iCommandStatus == COMMAND_STATUS_55 && iRealTimeDataLength >= 7
	    	&& ((iRealTimeDataLength == 7 && (byteRealTimeData[1] & 0xff) <= 60) || (iRealTimeDataLength == 9 && (byteRealTimeData[1] & 0xff) > 60) )) {
	    		// This fires once the packet is complete: at 7 bytes when byte 1 is at most 60, or at
	    		// 9 bytes when it is above 60. The packet copy is trimmed to its real length.
	    		Message aMessage = mCallBackHandler.obtainMessage(2016, 1, -1);
    			Bundle aBundle = new Bundle();
				aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
				aBundle.putParcelable("BTInfo", aBTInfo);
				aMessage.setData(aBundle);
				mCallBackHandler.sendMessage(aMessage);
				
				// After the final result, the byte 0xAB is written back when the chat channel
				// exists and its getState() is 3.
				if (aBTChat != null && aBTChat.getState() == 3) {
	    			byte[] aCmd = new byte[1];
					aCmd[0] = (byte)0xAB;
					aBTChat.write(aCmd);
				}
				bFinished = true;
	    	}
	    	
	    	// 量測血壓結果
	    	if (iCommandStatus == COMMAND_STATUS_56 && iRealTimeDataLength == 2) {
	    		// arg1 carries the second byte as a signed value, so a byte above 0x7F arrives
	    		// negative.
	    		Message aMessage = mCallBackHandler.obtainMessage(2019, (int)byteRealTimeData[1], -1);
    			Bundle aBundle = new Bundle();
				aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
				aBundle.putParcelable("BTInfo", aBTInfo);
				aMessage.setData(aBundle);
				mCallBackHandler.sendMessage(aMessage);
				bFinished = true;
	    	}
	    	
	    	// Header byte: the cancel codes 0x53, 0x57 and 0x67 report at once (as 2017, 2018 and
	    	// 2020) and finish. The codes 0x54, 0x55 and 0x56 only set the kind for the bytes that
	    	// follow.
	    	if (iRealTimeDataLength == 1) {
	    		if (((byte)iData) == (byte)0x53) {		// Cancel Normal Result
	    			Message aMessage = mCallBackHandler.obtainMessage(2017, 1, -1);
	    			Bundle aBundle = new Bundle();
					aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
					aBundle.putParcelable("BTInfo", aBTInfo);
					aMessage.setData(aBundle);
					mCallBackHandler.sendMessage(aMessage);
					iCommandStatus = COMMAND_STATUS_53;
					bFinished = true;
	    		} else if (((byte)iData) == (byte)0x57) {	// Cancel Error
	    			iCommandStatus = COMMAND_STATUS_57;
	    			Message aMessage = mCallBackHandler.obtainMessage(2018, 1, -1);
	    			Bundle aBundle = new Bundle();
					aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
					aBundle.putParcelable("BTInfo", aBTInfo);
					aMessage.setData(aBundle);
					mCallBackHandler.sendMessage(aMessage);
					bFinished = true;
	    		} else if (((byte)iData) == (byte)0x67) {	// Cancel Error
	    			iCommandStatus = COMMAND_STATUS_67;
	    			Message aMessage = mCallBackHandler.obtainMessage(2020, 1, -1);
	    			Bundle aBundle = new Bundle();
					aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
					aBundle.putParcelable("BTInfo", aBTInfo);
					aMessage.setData(aBundle);
					mCallBackHandler.sendMessage(aMessage);
					bFinished = true;
	    		} else if (((byte)iData) == (byte)0x56) {	// 量測血壓結果
	    				iCommandStatus = COMMAND_STATUS_56;
	    		} else if (((byte)iData) == (byte)0x54) {	// 即時血壓數值
    				iCommandStatus = COMMAND_STATUS_54;
	    		} else if (((byte)iData) == (byte)0x55) {	// 量測結果數值
    				iCommandStatus = COMMAND_STATUS_55;
	    		} else {
	    			iCommandStatus = COMMAND_STATUS_ZERO;
	    		}
	    	}
    	}
    	
    	// The first byte is kept in byteData and, when it is 0x50, reported as 2013 before any
    	// packet bytes arrive.
    	if (iDataLength == 1) {
    		byteData[iDataLength-1] = (byte)iData;
    		if (D) {Log.i(TAG, "CommandRemoteStarting length="+iDataLength+",data="+iData);}
    		// 回傳目前使用者資訊
			if (bFinished || (byte)iData != (byte)0x50)
				return;
			Message aMessage = mCallBackHandler.obtainMessage(2013, iUserZone, -1);
			Bundle aBundle = new Bundle();
			aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
			aBundle.putParcelable("BTInfo", aBTInfo);
			aMessage.setData(aBundle);
			mCallBackHandler.sendMessage(aMessage);
    	}
    }
    
    /**
     * Needs at least 2 bytes, since index 1 is read outside any try. The 6-byte parser reads up to
     * index 6 and the 8-byte parser up to index 9; any exception inside them yields null.
     */
    public static BPRecord getBPRecord(byte[] aReturnValue) {
    	if ((aReturnValue[1] & 0xff) <= 60) {
    		return getBPRecord6Bytes(aReturnValue);
    	} else {
    		return getBPRecord8Bytes(aReturnValue);
    	}
    }

    /**
     * Decodes the longer layout into a BPRecord, or returns null when a field is out of range or
     * any read or parse throws. The year always comes from the phone's clock. Month, day and hour
     * come from bytes 7 to 9 only when byte 6 is at least 50; otherwise they come from the clock
     * too.
     */
    public static BPRecord getBPRecord8Bytes(byte[] aReturnValue) {
		int iSys100 = 0;
		int iSys10 = 0;
		int iSys1 = 0;
		int iDia100 = 0;
		int iDia10 = 0;
		int iDia1 = 0;
		int iUser = -1;
		int iHour = 0;
		int iMin = 0;
		int iYear = 0;
		int iMonth = 0;
		int iDay = 0;
		String s = "";
		BPRecord aReturn = new BPRecord();
		try {
			// 收縮壓與舒張壓百位數
			s = BPRawDataParser.getHex(aReturnValue[2]);
			iSys100 = Integer.parseInt(s.substring(0, 1)) * 100;
			iDia100 = Integer.parseInt(s.substring(1, 2)) * 100;
			
			// 收縮壓
			s = BPRawDataParser.getHex(aReturnValue[3]);
			iSys10 = Integer.parseInt(s.substring(0, 1)) * 10;
			iSys1 = Integer.parseInt(s.substring(1, 2));
			
			// 舒張壓
			s = BPRawDataParser.getHex(aReturnValue[4]);
			iDia10 = Integer.parseInt(s.substring(0, 1)) * 10;
			iDia1 = Integer.parseInt(s.substring(1, 2));
			
			iYear = Calendar.getInstance().get(Calendar.YEAR);
			
			String sMonth = "";
			String sDay = "";
			if ((aReturnValue[6] & 0xff) >= 50) {
				// 日期與時間	 Byte 7,8,9
				iMonth = aReturnValue[7] & 0x0F;
				if (iMonth < 10)
					sMonth = "0"+iMonth;
				else
					sMonth = iMonth+"";
				
				iDay = aReturnValue[8] & 0x1F;
				if (iDay < 10)
					sDay = "0"+iDay;
				else
					sDay = iDay+"";
				
				//byte[7] MM
				//byte[8] DD
				//byte[9] AH/PM + H
				iHour = aReturnValue[9] & 0x0F;
				// AH (上午) = 0
				// PM (下午) = 1
				if ((aReturnValue[9] & 0x80) == 0x00) {
					// 上午
					if (iHour == 12)
						iHour = 0;
				} else if ((aReturnValue[9] & 0x80) == 0x80) {
					// 下午
					if (iHour == 12)
						iHour = 12;
					else
						iHour = iHour + 12;
				}
				// User codes 4, 8 and 0xC in the high nibble of byte 6 map to users 1, 2 and 3;
				// these are the codes CommandSetDeviceCurrentUser sends. Any other code leaves -1.
				int iUserCode = (aReturnValue[6] >> 4) & 0x0f;
				if (iUserCode == 0x04)
					iUser = 1;			// 會員1
				else if (iUserCode == 0x08)
					iUser = 2;			// 會員2
				else if (iUserCode == 0x0C)
					iUser = 3;			// 會員3
			} else {				
				iMonth = (Calendar.getInstance().get(Calendar.MONTH))+1;
				iDay = Calendar.getInstance().get(Calendar.DATE);
				sMonth = iMonth < 10 ? "0"+iMonth : iMonth+"";
				sDay = iDay < 10 ? "0"+iDay : iDay+"";
				iHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// On this path the high nibble must be 1, 2 or 3 for a user to be set.
				int iUserCode = (aReturnValue[6] >> 4) & 0x0f;
				if (iUserCode == 0x01)
					iUser = 1;			// 會員1
				else if (iUserCode == 0x02)
					iUser = 2;			// 會員2
				else if (iUserCode == 0x03)
					iUser = 3;			// 會員3
			}
			
			aReturn.setDate(iYear+""+sMonth+""+sDay);
			String sHour = "";
			if (iHour < 10)
				sHour = "0"+iHour;
			else
				sHour = iHour+"";
			
			// Byte 1 is used as the minute.
			iMin = aReturnValue[1] & 0xff;
			String sMin = "";
			if (iMin < 10)
				sMin = "0"+iMin;
			else
				sMin = iMin+"";
			
			// Bit 0 of byte 6 is the IHB flag. Date, IHB and user are set before the checks, but
			// the whole record is dropped if a check fails.
			aReturn.setIHB(aReturnValue[6] & 0x01);
			aReturn.setUserID(iUser+"");
			
			// 資料檢查
			if (iHour < 0 || iHour > 24) {
				aReturn = null;
			} else if (iMin < 0 || iMin > 60) {
				aReturn = null;
			} else if (iYear < 2010 || iYear > 2050) {
				aReturn = null;
			} else if (iMonth < 0 || iMonth > 12) {
				aReturn = null;
			} else if (iDay < 0 || iDay > 31) {
				aReturn = null;
			} else if (iSys100+iSys10+iSys1 < 70 || iSys100+iSys10+iSys1 > 250) {
				aReturn = null;
			} else if (iDia100+iDia10+iDia1 < 40 || iDia100+iDia10+iDia1 > 150) {
				aReturn = null;
			} else {
				aReturn.setTime(sHour+":"+sMin);
				aReturn.setPulse(aReturnValue[5] & 0xff);
				aReturn.setSystolic(iSys100+iSys10+iSys1);
				aReturn.setDiastolic(iDia100+iDia10+iDia1);
			}
		} catch (Exception e) {
			aReturn = null;
		}
		
		return aReturn;
    }
    
    /**
     * Uses the same digit and range rules as getBPRecord8Bytes. Here, though, date and hour always
     * come from the clock, and the user is bits 4-5 of byte 6, giving 0 to 3.
     */
    public static BPRecord getBPRecord6Bytes(byte[] aReturnValue) {
		int iSys100 = 0;
		int iSys10 = 0;
		int iSys1 = 0;
		int iDia100 = 0;
		int iDia10 = 0;
		int iDia1 = 0;
		int iUser = -1;
		int iHour = 0;
		int iMin = 0;
		int iYear = 0;
		int iMonth = 0;
		int iDay = 0;
		String s = "";
		BPRecord aReturn = new BPRecord();
		try {
			// 收縮壓與舒張壓百位數
			s = BPRawDataParser.getHex(aReturnValue[2]);
			iSys100 = Integer.parseInt(s.substring(0, 1)) * 100;
			iDia100 = Integer.parseInt(s.substring(1, 2)) * 100;
			
			// 收縮壓
			s = BPRawDataParser.getHex(aReturnValue[3]);
			iSys10 = Integer.parseInt(s.substring(0, 1)) * 10;
			iSys1 = Integer.parseInt(s.substring(1, 2));
			
			// 舒張壓
			s = BPRawDataParser.getHex(aReturnValue[4]);
			iDia10 = Integer.parseInt(s.substring(0, 1)) * 10;
			iDia1 = Integer.parseInt(s.substring(1, 2));
			
			iMonth = (Calendar.getInstance().get(Calendar.MONTH))+1;
			String sMonth = "";
			if (iMonth < 10)
				sMonth = "0"+iMonth;
			else
				sMonth = iMonth+"";
			
			iDay = Calendar.getInstance().get(Calendar.DATE);
			String sDay = "";
			if (iDay < 10)
				sDay = "0"+iDay;
			else
				sDay = iDay+"";
			
			iYear = Calendar.getInstance().get(Calendar.YEAR);
			aReturn.setDate(iYear+""+sMonth+""+sDay);
			
			iHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			String sHour = "";
			if (iHour < 10)
				sHour = "0"+iHour;
			else
				sHour = iHour+"";
			
			iMin = aReturnValue[1] & 0xff;
			String sMin = "";
			if (iMin < 10)
				sMin = "0"+iMin;
			else
				sMin = iMin+"";
			
			aReturn.setIHB(aReturnValue[6] & 0x01);
			
			// 取得使用者資訊
			iUser = ((aReturnValue[6] >> 4) & 0x03);
			aReturn.setUserID(iUser+"");
			
			// 資料檢查
			if (iHour < 0 || iHour > 24) {
				aReturn = null;
			} else if (iMin < 0 || iMin > 60) {
				aReturn = null;
			} else if (iYear < 2010 || iYear > 2050) {
				aReturn = null;
			} else if (iMonth < 0 || iMonth > 12) {
				aReturn = null;
			} else if (iDay < 0 || iDay > 31) {
				aReturn = null;
			} else if (iSys100+iSys10+iSys1 < 70 || iSys100+iSys10+iSys1 > 250) {
				aReturn = null;
			} else if (iDia100+iDia10+iDia1 < 40 || iDia100+iDia10+iDia1 > 150) {
				aReturn = null;
			} else {
				aReturn.setTime(sHour+":"+sMin);
				aReturn.setPulse(aReturnValue[5] & 0xff);
				aReturn.setSystolic(iSys100+iSys10+iSys1);
				aReturn.setDiastolic(iDia100+iDia10+iDia1);
			}
		} catch (Exception e) {
			aReturn = null;
		}
		
		return aReturn;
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
    	// Reports 2014 once, unless a final packet or cancel code already finished the command.
    	Message aMessage = mCallBackHandler.obtainMessage(2014, 1, -1);
		Bundle aBundle = new Bundle();
		aBundle.putParcelable("BTInfo", aBTInfo);
		aMessage.setData(aBundle);
		mCallBackHandler.sendMessage(aMessage);
    	bFinished = true;
	}
    
    @Override
    public void handleException(Object aExceptionObject) {
    	// When a CommandRemoteStop arrives, the bytes of its first command are written straight to
    	// the device if the channel's getState() is 3. Other objects are ignored.
    	if (aExceptionObject instanceof CommandRemoteStop) {
    		if (aBTChat != null && aBTChat.getState() == 3) {
    			byte[] aCmd = ((CommandRemoteStop)aExceptionObject).getCommandList().get(0).getCommandString();
    			aBTChat.write(aCmd);
    		}
    	}
    }

    /**
     * Controls only the 2015 real-time messages; results and cancel codes are still sent. Defaults
     * to true.
     */
    public void setReturnRealTimeMeasurementData(boolean bYesNo) {
    	bReturnRealTimeMeasurementData = bYesNo;
    }
}
