/*
 * Runs the repeating BLE scan loop as a lazily created singleton. startScan sets scanning and
 * calls startScanCycle. That starts an LE scan and posts StopScanTask after 1500 ms (1000 ms in
 * fast mode). StopScanTask delivers the collected beacons and posts RestartScanTask after 10 s (2
 * s in fast mode), which starts the next cycle. The static flags are shared with the receivers and
 * tasks that drive this loop, and the constructor also sets up crash recovery and its broadcast
 * receivers.
 */
package com.elnotec.system.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.state.EngineState;
import com.elnotec.system.clapis.BeaconUpdateListener;
import com.elnotec.system.exceptions.BleNotAvailableException;
import com.elnotec.system.logging.AppLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BleScanner
{
    private static BleScanner instance = null;
    /**
     * Set only in the constructor, and only when the device reports the LE feature. While it is
     * null, isBluetoothReady returns false.
     */
    static BluetoothAdapter bluetoothAdapter = null;
    /**
     * True from startScanCycle until StopScanTask or RestartScanTask clears it; it prevents
     * overlapping scans.
     */
    static boolean scanInProgress = false;
    /**
     * True from startScan until StopScanTask sees bluetoothOff. While it is set, startScan ignores
     * further calls.
     */
    static boolean scanning = false;
    public static boolean fastMode = false;
    /**
     * Starts true. It is cleared by isBluetoothReady or STATE_ON, and set by STATE_OFF or a failed
     * stop. StopScanTask ends the loop when it finds this set.
     */
    static boolean bluetoothOff = true;
    public static long lastScanEnd = System.currentTimeMillis();
    private final BroadcastReceiver stateReceiver;
    public BeaconUpdateListener clapisListener;
    public RangingListener rangingCallback;
    /**
     * Holds the UUIDs that BeaconScanCallback matches with contains against uppercase hyphenated
     * strings.
     */
    public ArrayList uuids;
    /**
     * Filled from the scan callback. StopScanTask replaces it with a new map after each cycle
     * rather than clearing it.
     */
    Map beacons;
    BleCrashRecovery recovery;
    BluetoothAdapter.LeScanCallback scanCallback;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected BleScanner()
    {
        clapisListener = null;
        rangingCallback = null;
        uuids = new ArrayList();
        beacons = new ConcurrentHashMap();
        stateReceiver = new BluetoothStateReceiver( this );

        // ELNOTECService.appContext must be set before the first getInstance call.
        ELNOTECService.appContext.registerReceiver( stateReceiver, new IntentFilter( "android.bluetooth.adapter.action.STATE_CHANGED" ) );
        recovery = new BleCrashRecovery( ELNOTECService.appContext );

        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction( "android.bluetooth.adapter.action.STATE_CHANGED" );
        discoveryFilter.addAction( "android.bluetooth.adapter.action.DISCOVERY_STARTED" );
        discoveryFilter.addAction( "android.bluetooth.adapter.action.DISCOVERY_FINISHED" );
        // This second receiver also gets STATE_CHANGED, so each adapter state change reaches both
        // this receiver and BluetoothStateReceiver.
        recovery.context.registerReceiver( recovery.stateReceiver, discoveryFilter );
        AppLog.trace( "BLE reco listening for events" );
        try
        {
            // If the LE feature is missing, this throws before scanCallback is set, so no scanning
            // starts, but the recovery and receivers above are already in place.
            requireBluetoothLe();
            bluetoothAdapter = ( (BluetoothManager) ELNOTECService.appContext.getSystemService( "bluetooth" ) ).getAdapter();
            scanCallback = new BeaconScanCallback( this );
            startScan();
        }
        catch ( BleNotAvailableException e )
        {
            AppLog.info( "Bluetooth low energy not available on this device" );
        }
    }

    /**
     * The first call constructs the scanner, which registers two receivers and may start scanning
     * right away.
     */
    public static BleScanner getInstance()
    {
        if ( instance == null )
        {
            instance = new BleScanner();
        }
        return instance;
    }

    /**
     * Throws when the LE feature is missing. A success clears bluetoothOff, but a failure never
     * sets it.
     */
    public static boolean isBluetoothReady() throws BleNotAvailableException
    {
        boolean ready = false;
        requireBluetoothLe();
        if ( bluetoothAdapter == null )
        {
            AppLog.info( "No bluetooth adapter returned by system service" );
        }
        else if ( bluetoothAdapter.isEnabled() == false )
        {
            AppLog.info( "Bluetooth adapter found, but is reporting disabled" );
        }
        else
        {
            bluetoothOff = false;
            ready = true;
        }
        return ( ready );
    }

    public static void setFastMode()
    {
        fastMode = true;
    }

    private static void requireBluetoothLe()
            throws BleNotAvailableException
    {
        if ( !ELNOTECService.appContext.getPackageManager().hasSystemFeature( "android.hardware.bluetooth_le" ) )
        {
            throw new BleNotAvailableException();
        }
        else
        {
            return;
        }
    }

    /**
     * Unlike setFastMode, this also gives the recovery a chance to save its state.
     */
    public final void setSlowMode()
    {
        fastMode = false;
        if ( recovery != null )
        {
            recovery.saveIfDue();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void startScan() throws BleNotAvailableException
    {
        if ( isBluetoothReady() == false )
        {
            AppLog.info( "Tried to start scan but bluetooth is disabled, ignoring" );
        }
        else if ( EngineState.locationActivated == false )
        {
            AppLog.info( "Tried to start scan but location is not activated" );
        }
        else if ( scanning )
        {
            AppLog.info( "Already scanning, won't start again" );
        }
        else
        {
            scanning = true;
            startScanCycle();
        }
    }

    public final void startScanCycle()
    {
        if ( scanInProgress )
        {
            AppLog.trace( "Already scanInProgress, won't start another" );
        }
        else
        {
            int scanTime = 1500;
            if ( !fastMode )
            {
                scanTime = 1500;
            }
            else
            {
                scanTime = 1000;
            }
            // new Handler() uses the calling thread's Looper, so that thread must have one, and
            // StopScanTask later runs on it.
            Handler handler = new Handler();
            handler.postDelayed( new StopScanTask( this ), ( long ) scanTime );
            // Set before startLeScan, so a repeat call made while the scan starts sees a cycle
            // already under way.
            scanInProgress = true;
            AppLog.debug( "Starting " + scanTime + " millisecond scan" );
            bluetoothAdapter.startLeScan( scanCallback );
        }
    }
}
