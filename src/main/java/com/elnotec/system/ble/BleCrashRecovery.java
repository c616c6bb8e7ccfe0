/*
 * Counts the distinct BLE addresses that BeaconScanCallback reports through recordDevice, and runs
 * the recovery discovery when a limit is passed. DiscoveryStateReceiver shares this object's
 * fields: it timestamps adapter off/on transitions, calls startRecoveryIfNeeded after a short gap,
 * marks when discovery starts, and clears the address set when a recovery discovery finishes.
 * startRecovery hands off to CancelDiscoveryTask to end the discovery after a delay. Counters and
 * addresses are written to system_ble_mac.txt at most once a minute through saveIfDue, and the
 * constructor reads them back.
 */
package com.elnotec.system.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import com.elnotec.system.logging.AppLog;
import com.rollbar.android.Rollbar;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Tracks the BLE addresses seen while scanning and persists them to a file. When too many devices have been seen,
 * or Bluetooth turns back on very shortly after turning off, a classic discovery is started and cancelled shortly
 * afterwards; once that discovery finishes the list of seen addresses is cleared.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public final class BleCrashRecovery
{
    /**
     * True from a started recovery until DISCOVERY_FINISHED arrives, or until its discovery fails
     * to start. While it is set, neither startRecoveryIfNeeded nor recordDevice starts another
     * discovery.
     */
    boolean recovering = false;
    /**
     * Set false just before startDiscovery and true by DiscoveryStateReceiver on DISCOVERY_STARTED
     * while recovering. CancelDiscoveryTask only logs based on it.
     */
    boolean discoveryStarted = false;
    /**
     * Set by DiscoveryStateReceiver on STATE_OFF. The gap from this to onTime decides whether a
     * recovery is triggered.
     */
    long offTime = 0;
    long onTime = 0;
    /**
     * crashTime and crashCount are updated in startRecoveryIfNeeded, then persisted and restored.
     */
    long crashTime = 0;
    int crashCount = 0;
    /**
     * Incremented on every startRecovery call, including attempts abandoned because a discovery
     * was already running.
     */
    private int recoveryCount = 0;
    private boolean junkDiscoveryComplete = false;
    /**
     * Starts at 0, so the first saveIfDue call always writes the file.
     */
    private long lastSave = 0;
    /**
     * Holds the application context from the constructor; BleScanner also registers stateReceiver
     * through it.
     */
    Context context = null;
    /**
     * Written from the LE scan callback and cleared by DiscoveryStateReceiver, so every call is
     * synchronized on the set. saveAddresses locks on it while iterating it.
     */
    Set seenAddresses = Collections.synchronizedSet( new HashSet() );
    private CancelDiscoveryTask cancelTask = new CancelDiscoveryTask( this );
    final BroadcastReceiver stateReceiver = new DiscoveryStateReceiver( this );

    /**
     * Loading restores the saved addresses, so devices seen before a restart still count toward
     * the 1600 limit in recordDevice.
     */
    public BleCrashRecovery( Context parentContext )
    {
        context = parentContext.getApplicationContext();
        AppLog.trace( "BLE reco created" );
        loadAddresses();
    }

    /**
     * Below API 18 nothing happens. Otherwise every call reports to Rollbar and bumps crashCount,
     * even when a recovery is already running.
     */
    final void startRecoveryIfNeeded()
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 )
        {
            AppLog.debug( "SDK is pre BLE, will not start crash recovery" );
        }
        else
        {
            HashMap details = new HashMap();
            details.put( "number of devices", "" + seenAddresses.size() );
            Rollbar.reportMessage( "BLE crash", "error", details );
            if ( seenAddresses.size() > 0 )
            {
                AppLog.trace( "Devices at time of crash: " + seenAddresses.size() );
            }
            crashTime = new Date().getTime();
            crashCount++;
            if ( recovering )
            {
                AppLog.trace( "BLE reco already in progress" );
            }
            else
            {
                startRecovery();
            }
            saveIfDue();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void startRecovery()
    {
        recoveryCount += 1;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        AppLog.trace( "Check for active discovery" );
        // Any running discovery, ours or external, causes the attempt to be skipped. recovering
        // stays false, so the next trigger tries again.
        if ( !adapter.isDiscovering() )
        {
            AppLog.trace( "Starting recovery attempt" );
            recovering = true;
            // Reset so that the check in cancelStaleDiscovery reflects only this attempt's
            // DISCOVERY_STARTED broadcast.
            discoveryStarted = false;
            AppLog.trace( "Stating discover command" );
            boolean discoverStarted = adapter.startDiscovery();
            // A discovery that fails to start sends no DISCOVERY_FINISHED broadcast, so recovering
            // is cleared here, or no later recovery could start.
            if ( discoverStarted == false )
            {
                AppLog.trace( "Can't discover" );
                recovering = false;
            }

            AppLog.trace( "discovering=" + adapter.isDiscovering() );
            AppLog.trace( "Cancelling discover in " + CancelDiscoveryTask.DELAY_MILLIS + " milliseconds." );
            // Called directly rather than executed as an AsyncTask, so this thread sleeps for
            // CancelDiscoveryTask.DELAY_MILLIS milliseconds before the cancel check.
            cancelTask.cancelStaleDiscovery();
        }
        else
        {
            AppLog.trace( "Currently discovering, abandoning recovery attempt" );
        }
    }

    /**
     * Replaces the file with crashTime, crashCount, recoveryCount, a 1/0 flag, then one address
     * per line. loadAddresses reads in the same order.
     */
    private void saveAddresses()
    {
        // Stamped before writing, so a failed write still postpones the next attempt by a minute.
        lastSave = new Date().getTime();
        OutputStreamWriter out = null;
        try
        {
            FileOutputStream fileOut = context.openFileOutput( "system_ble_mac.txt", Context.MODE_PRIVATE );
            out = new OutputStreamWriter( fileOut );

            out.write( crashTime + "\n" );
            out.write( crashCount + "\n" );
            out.write( recoveryCount + "\n" );

            out.write( junkDiscoveryComplete ? "1\n" : "0\n" );

            synchronized ( seenAddresses )
            {
                for ( Iterator iterator = seenAddresses.iterator(); iterator.hasNext(); )
                {
                    String mac = (String) iterator.next();
                    out.write( mac );
                    out.write( "\n" );
                }
            }
        }
        catch ( IOException e )
        {
            AppLog.trace( "Writing ble to system_ble_mac.txt" );
        }
        finally
        {
            if ( out != null )
            {
                try
                {
                    out.close();
                }
                catch ( IOException ex )
                {
                }
            }
        }
        AppLog.trace( "Written ble addresses: " + seenAddresses.size() );
    }

    /**
     * Lines that are missing leave the defaults, and a missing file is caught as an IOException. A
     * bad number stops reading: for a file reading "123", "4", "abc", crashTime becomes 123 and
     * crashCount 4, recoveryCount stays 0, and no addresses are loaded.
     */
    private void loadAddresses()
    {
        BufferedReader reader = null;
        try
        {
            FileInputStream fileIn = context.openFileInput( "system_ble_mac.txt" );
            reader = new BufferedReader( new InputStreamReader( fileIn ) );

            String line = reader.readLine();
            if ( line != null )
            {
                crashTime = Long.parseLong( line );
            }

            line = reader.readLine();
            if ( line != null )
            {
                crashCount = Integer.parseInt( line );
            }

            line = reader.readLine();
            if ( line != null )
            {
                recoveryCount = Integer.parseInt( line );
            }

            line = reader.readLine();
            if ( line != null )
            {
                junkDiscoveryComplete = false;
                if ( line.equals( "1" ) )
                {
                    junkDiscoveryComplete = true;
                }
            }

            while ( true )
            {
                String nextLine;
                nextLine = reader.readLine();
                if ( nextLine == null )
                {
                    break;
                }
                seenAddresses.add( nextLine );
            }
        }
        catch ( IOException e )
        {
            AppLog.trace( "Can't read BLE file system_ble_mac.txt" );
        }
        catch ( NumberFormatException e )
        {
            AppLog.trace( "Can't parse BLE filesystem_ble_mac.txt" );
        }
        finally
        {
            try
            {
                if ( reader != null )
                {
                    reader.close();
                }
            }
            catch ( IOException ex )
            {
            }
        }

        AppLog.trace( "BLE file read addresses: " + seenAddresses.size() );
    }

    public final void saveIfDue()
    {
        // Writes only if more than 60000 ms (one minute) have passed since the last save.
        if ( new Date().getTime() - lastSave > 60000L )
        {
            saveAddresses();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void recordDevice( BluetoothDevice device, BluetoothAdapter.LeScanCallback callback )
    {
        int lastCount = seenAddresses.size();
        seenAddresses.add( device.getAddress() );
        // A size change means the address was new; repeat sightings of a known address are not
        // logged.
        if ( lastCount != seenAddresses.size() )
        {
            AppLog.debug( "BLE devices seen: " + seenAddresses.size() );
        }

        // Fires on every new result above 1600 addresses until a recovery is actually running. The
        // StopScanTask already posted by startScanCycle still runs after the LE scan is stopped
        // here, so scanning resumes on the next cycle.
        if ( seenAddresses.size() > 1600 && recovering == false )
        {
            AppLog.trace( "High amount of BLE devices seen: " + seenAddresses.size() + " discovering to clear BLE list and prevent crash" );
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            adapter.stopLeScan( callback );
            startRecovery();
            saveIfDue();
        }
    }
}
