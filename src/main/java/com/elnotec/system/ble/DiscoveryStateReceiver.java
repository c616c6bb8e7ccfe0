/*
 * Updates the BleCrashRecovery it was built with from adapter broadcasts. A discovery start or
 * finish is treated as a recovery only while recovering is set, and a finish clears the seen
 * addresses and ends the recovery. Power-state changes are timestamped, and a quick off-to-on
 * cycle triggers startRecoveryIfNeeded.
 */
package com.elnotec.system.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnotec.system.logging.AppLog;

import java.util.Date;

final class DiscoveryStateReceiver extends BroadcastReceiver
{
    final BleCrashRecovery recovery;

    DiscoveryStateReceiver( BleCrashRecovery recovery )
    {
        super();
        this.recovery = recovery;
    }

    public final void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        if ( action.equals( "android.bluetooth.adapter.action.DISCOVERY_FINISHED" ) )
        {
            // Discoveries not started by the recovery are only logged, so they never clear the
            // address list.
            if ( recovery.recovering )
            {
                AppLog.trace( "Discovery finished" );
                AppLog.trace( "Finished recovering" );
                // Emptying the set resets the count that recordDevice compares with 1600.
                recovery.seenAddresses.clear();
                recovery.recovering = false;
            }
            else
            {
                AppLog.trace( "Discovery finished (external)" );
            }
        }
        if ( action.equals( "android.bluetooth.adapter.action.DISCOVERY_STARTED" ) )
        {
            if ( recovery.recovering )
            {
                recovery.discoveryStarted = true;
                AppLog.trace( "Discovery started" );
            }
            else
            {
                AppLog.trace( "Discovery started (external)" );
            }
        }
        if ( action.equals( "android.bluetooth.adapter.action.STATE_CHANGED" ) )
        {
            switch ( intent.getIntExtra( "android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE ) )
            {
                default:
                    break;

                case BluetoothAdapter.STATE_OFF:
                    AppLog.trace( "Bluetooth OFF" );
                    recovery.offTime = ( new Date() ).getTime();
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    // The gap is measured from STATE_OFF to STATE_TURNING_ON. For example, OFF at
                    // 10000 ms and TURNING_ON at 10600 ms give 600 ms, which is under 1000, so a
                    // recovery is triggered at STATE_ON.
                    recovery.onTime = ( new Date() ).getTime();
                    AppLog.trace( "Bluetooth TURNING_ON" );
                    break;

                case BluetoothAdapter.STATE_ON:
                    AppLog.trace( "Bluetooth ON" );
                    AppLog.trace( "Bluetooth off for " + ( recovery.onTime - recovery.offTime ) + " milliseconds" );
                    if ( recovery.onTime - recovery.offTime < 1000L )
                    {
                        recovery.startRecoveryIfNeeded();
                    }
                    break;

                // This catches the state extra being absent, since getIntExtra then returns the
                // default.
                case Integer.MIN_VALUE:
                    AppLog.trace( "Bluetooth ERROR" );
                    break;
            }
        }
    }
}
