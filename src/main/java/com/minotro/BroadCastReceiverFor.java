/*
 * Brings up the Alarm screen when the broadcast arrives. It holds a CPU wake lock first so the
 * device stays awake until the screen opens, and it closes system dialogs that could cover it.
 */
package com.minotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadCastReceiverFor extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent i = new Intent(context, Alarm.class);
        // NEW_TASK is required to start an activity from a receiver's context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        AlarmAlertWakeLock.acquireCpuWakeLock(context);

        Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialogs);
        context.startActivity(i);
    }

}
