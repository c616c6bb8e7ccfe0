/*
 * Ends one scan cycle. It stops the LE scan, passes the beacons gathered during the cycle to the
 * ranging and monitoring listeners, and starts an empty map for the next cycle. It then either
 * schedules RestartScanTask or, when Bluetooth is marked off, ends the loop so that a later
 * startScan can begin a new one.
 */
package com.elnotec.system.ble;

import android.os.Handler;

import com.elnotec.system.exceptions.BleNotAvailableException;
import com.elnotec.system.logging.AppLog;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

final class StopScanTask
        implements Runnable
{
    StopScanTask( BleScanner scanner )
    {
        this.scanner = scanner;
    }

    public final void run()
    {
        // Cleared first, so even if the stop below fails a later startScanCycle is not blocked.
        BleScanner.scanInProgress = false;
        try
        {
            if ( false )
            {
                throw (BleNotAvailableException) null;
            }

            BleScanner scanner = this.scanner;
            try
            {
                BleScanner.bluetoothAdapter.stopLeScan( scanner.scanCallback );
            }
            catch ( NullPointerException npe )
            {
                // Marking Bluetooth off here ends the loop below instead of scheduling another
                // cycle.
                AppLog.error( "Null pointer in stopScan(), full stop of scanning", npe );
                BleScanner.bluetoothOff = true;
            }

            // Both listeners receive this same snapshot set.
            HashSet beaconsSet = new HashSet( scanner.beacons.values() );

            if ( scanner.rangingCallback != null )
            {
                scanner.rangingCallback.onBeaconsRanged( beaconsSet );
            }

            if ( scanner.clapisListener != null )
            {
                scanner.clapisListener.onMonitoringUpdate( beaconsSet );
            }
            scanner.beacons = new ConcurrentHashMap();

            if ( BleScanner.bluetoothOff )
            {
                // Clearing scanning lets the next startScan, such as from STATE_ON, start a fresh
                // loop.
                BleScanner.scanning = false;
            }
            else
            {
                // The pause between scans is 10000 ms normally and 2000 ms in fast mode, read when
                // each cycle ends.
                int wait = 10000;
                if ( BleScanner.fastMode )
                {
                    wait = 2000;
                }

                AppLog.debug( "" + ( wait / 1000 ) + " seconds until next scan" );
                Handler handler = new Handler();
                handler.postDelayed( new RestartScanTask( scanner ), ( long ) wait );
            }
            BleScanner.lastScanEnd = System.currentTimeMillis();
        }
        catch ( BleNotAvailableException bleNotAvailable )
        {
            AppLog.error( "Well this is weird, BLE became unavailable in the middle of a scan", bleNotAvailable );
        }
    }

    final BleScanner scanner;
}
