/*
 * Waits DELAY_MILLIS and then cancels any discovery that is still running. startRecovery calls
 * cancelStaleDiscovery directly, which blocks its thread for the whole delay. doInBackground runs
 * the same work when the task is executed as an AsyncTask.
 */
package com.elnotec.system.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;

import com.elnotec.system.logging.AppLog;

final class CancelDiscoveryTask extends AsyncTask
{
    final BleCrashRecovery recovery;
    public static final int DELAY_MILLIS = 5000;

    CancelDiscoveryTask( BleCrashRecovery recovery )
    {
        super();
        this.recovery = recovery;
    }

    protected final Void cancelStaleDiscovery()
    {
        try
        {
            Thread.sleep( DELAY_MILLIS );
            // Only logs; the cancel below runs whether or not the start broadcast arrived.
            if ( !recovery.discoveryStarted )
            {
                AppLog.trace( "Discover not start. May fail to reco." );
            }

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // This cancels any running discovery, including one started outside the recovery.
            // DiscoveryStateReceiver clears the addresses only once DISCOVERY_FINISHED arrives
            // while recovering.
            if ( adapter.isDiscovering() )
            {
                AppLog.trace( "Discovery cancelled" );
                adapter.cancelDiscovery();
            }
            else
            {
                AppLog.trace( "No running discovery, won't cancel" );
            }
        }
        catch ( InterruptedException e )
        {
            // When interrupted, the sleep ends early and no cancel is attempted.
            AppLog.trace( "interrupted" );
        }


        return ( null );
    }

    @Override
    protected final void onPreExecute()
    {
    }

    @Override
    protected final Object doInBackground( Object[] params )
    {
        return cancelStaleDiscovery();
    }

    @Override
    protected final void onPostExecute( Object result )
    {
    }

    @Override
    protected final void onProgressUpdate( Object[] progress )
    {
    }
}
