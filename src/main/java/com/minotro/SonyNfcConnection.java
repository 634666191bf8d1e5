/*
 * Runnable that, when run, posts message 0 to its handler after one second and then reports itself
 * complete to the shared SonyConnectionManager.
 */
package com.minotro;

import android.os.Handler;
import android.os.Message;

public class SonyNfcConnection implements Runnable
{
	private Handler handler = null;
	public SonyNfcConnection(Handler _handler)
	{
		handler = _handler;
	}
	
	public SonyNfcConnection()
	{
		this(new Handler());
	}
	
	public void closePort()
	{
		SonyConnectionManager.getInstance().push(this);
	}
	
	@Override
	public void run()
	{
		handler.sendMessageDelayed(Message.obtain(handler, 0), 1000);
		
		SonyConnectionManager.getInstance().didComplete(this);
	}
}
