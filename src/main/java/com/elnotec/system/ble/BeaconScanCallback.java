/*
 * Handles each raw LE scan result. The device address is first recorded with the crash recovery.
 * The advertisement is then parsed as an iBeacon, and the sighting is stored in the scanner's
 * beacon map only when its UUID is in the scanner's ranging list.
 */
package com.elnotec.system.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.elnotec.system.logging.AppLog;

final class BeaconScanCallback
        implements BluetoothAdapter.LeScanCallback
{

    BeaconScanCallback( BleScanner scanner )
    {
        this.scanner = scanner;
    }

    public final void onLeScan( BluetoothDevice device, int rssi, byte data[] )
    {

        // This runs before parsing, so every advertising device counts toward the recovery
        // threshold, whether or not it is a beacon.
        scanner.recovery.recordDevice( device, scanner.scanCallback );

        BeaconSighting sighting = BeaconSighting.parse( data, rssi );

        if ( sighting != null )
        {
            AppLog.debug( "Found an IBeacon: " + sighting.getKey() );

            if ( scanner.uuids.contains( sighting.uuid ) == false )
            {
                AppLog.debug( "Raw scan found a beacon, but it wasn't one we were ranging for" );
                return;
            }
            AppLog.debug( "Beacon matches ranging UUID, adding to collection to be delivered" );
            // The key is uuid_major_minor, so a second sighting of the same beacon in one cycle
            // replaces the first.
            scanner.beacons.put( sighting.getKey(), sighting );
        }
    }

    final BleScanner scanner;
}
