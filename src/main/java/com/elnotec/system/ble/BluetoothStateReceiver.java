/*
 * Keeps BleScanner in step with the adapter's power state. STATE_OFF marks Bluetooth as off so the
 * loop ends at the next StopScanTask. STATE_ON clears that mark and asks the singleton to start
 * scanning. STATE_TURNING_OFF stops the running LE scan. All other actions and states are ignored.
 */
package com.elnotec.system.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnotec.system.exceptions.BleNotAvailableException;
import com.elnotec.system.logging.AppLog;

final class BluetoothStateReceiver
        extends BroadcastReceiver
{

    BluetoothStateReceiver( BleScanner scanner )
    {
        super();
        this.scanner = scanner;
    }

    public final void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        if ( action.equals( "android.bluetooth.adapter.action.STATE_CHANGED" ) )
        {
            // A missing state extra gives Integer.MIN_VALUE and falls to the default case.
            switch ( intent.getIntExtra( "android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE ) )
            {
                default:
                    break;

                case BluetoothAdapter.STATE_OFF:
                    AppLog.trace( "Bluetooth is currently in the OFF state" );
                    BleScanner.bluetoothOff = true;
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    AppLog.trace( "Bluetooth is turning ON" );
                    break;

                case BluetoothAdapter.STATE_ON:
                    BleScanner.bluetoothOff = false;
                    try
                    {
                        // This is ignored while scanning is still true. That happens when
                        // Bluetooth went off and on before a StopScanTask saw bluetoothOff; in
                        // that case the existing loop simply carries on.
                        BleScanner.getInstance().startScan();
                    }
                    catch ( BleNotAvailableException e )
                    {
                        AppLog.trace( "Bluetooth turned on but BLE not available, won't start scan" );
                    }
                    AppLog.trace( "Bluetooth is currently in the ON state" );
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    try
                    {
                        // The result is ignored; the call is made so that a missing LE feature
                        // throws before stopLeScan uses the adapter.
                        BleScanner.isBluetoothReady();
                        BleScanner.bluetoothAdapter.stopLeScan( scanner.scanCallback );
                    }
                    catch ( BleNotAvailableException e )
                    {
                        AppLog.trace( "Bluetooth wasn't available, no reason to off scan" );
                    }
                    AppLog.trace( "Bluetooth is turning OFF" );
                    break;
            }
        }
    }

    final BleScanner scanner;
}
