/*
 * Holds one iBeacon sighting: its identity (UUID, major, minor), the received signal strength and
 * the advertised transmit power. parse builds a sighting from raw advertisement bytes, and
 * getProximity turns rssi and txPower into a distance estimate and a BleDevice bucket. getKey and
 * equals both identify a sighting by UUID, major and minor.
 */
package com.elnotec.system.ble;

import com.elnotec.system.logging.AppLog;

public class BeaconSighting
{
    /**
     * This is a lookup table indexed by a 4-bit value from 0 to 15. parse uses it to turn each
     * UUID byte into two characters.
     */
    private static final char HEX_DIGITS[] = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 
    0x61, 0x62, 0x63, 0x64, 0x65, 0x66 };
    public int major;
    public int minor;
    /**
     * Null until getProximity computes and caches it; a negative value means the distance is
     * unknown.
     */
    public Double accuracy;
    public BleDevice proximity;
    public int rssi;
    public String uuid;
    protected int txPower;

    protected BeaconSighting()
    {
    }


    public BeaconSighting(String uuid, int major, int minor)
    {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        // Because rssi is 0, getProximity gives an accuracy of -1 and reports UNKNOWN unless rssi
        // is set before the first call.
        txPower = -59;
        rssi = 0;
    }

    /**
     * The cached accuracy and proximity are copied too, so the copy returns the same proximity
     * without recomputing it.
     */
    public BeaconSighting( BeaconSighting other )
    {
        major = other.major;
        minor = other.minor;
        accuracy = other.accuracy;
        proximity = other.proximity;
        rssi = other.rssi;
        uuid = other.uuid;
        txPower = other.txPower;
    }

    public static BeaconSighting parse( byte advertisement[], int scanRssi )
    {
        BeaconSighting parsedBeacon;
        
        // Look for the iBeacon prefix 0x4C 0x00 0x02 0x15 near the start of the advertisement
        boolean isBeacon = false;
        int startByte = 2;
        do
        {
            // Only offsets 2 to 5 are tried. Each needs 25 bytes from the offset: 4 prefix, 16
            // UUID, 2 major, 2 minor and 1 tx. A null advertisement, or one shorter than offset
            // plus 25, yields null.
            if ( startByte > 5 || advertisement == null || startByte + 25 > advertisement.length )
            {
                break;
            }
            int firstByte = advertisement[ startByte ] & 255;
            int secondByte = advertisement[ startByte + 1 ] & 255;
            int thirdByte = advertisement[ startByte + 2 ] & 255;
            int fourthByte = advertisement[ startByte + 3 ] & 255;
            if ( firstByte == 76 && secondByte == 0 && thirdByte == 2 && fourthByte == 21 )
            {
                isBeacon = true;
                break;
            }
            startByte++;
        }
        while ( true );
        if ( isBeacon == false )
        {
            AppLog.debug( "Scanned BLE device that is not iBeacon" );
            return null;
        }

        parsedBeacon = new BeaconSighting();
        // Read big-endian: bytes 0x12 0x34 give 0x12*256+0x34 = 4660. The & 255 keeps both values
        // in the range 0 to 65535.
        parsedBeacon.major = ( advertisement[ startByte + 20 ] & 255 ) * 256 + ( advertisement[ startByte + 21 ] & 255 );
        parsedBeacon.minor = ( advertisement[ startByte + 22 ] & 255 ) * 256 + ( advertisement[ startByte + 23 ] & 255 );
        // Kept as a signed byte, unlike major and minor, so byte 0xC5 reads as -59.
        parsedBeacon.txPower = advertisement[ startByte + 24 ];

        parsedBeacon.rssi = scanRssi;


        byte bytesUUID[] = new byte[16];
        // The 16 UUID bytes follow the 4-byte prefix directly.
        System.arraycopy( advertisement, startByte + 4, bytesUUID, 0, 16 );
        char uuidChars[] = new char[32];
        for ( int i = 0; i < 16; i++ )
        {
            int v = bytesUUID[i] & 0xFF;
            uuidChars[i * 2] = HEX_DIGITS[v >>> 4];
            uuidChars[i * 2 + 1] = HEX_DIGITS[v & 0xF];
        }

        String uuidString = new String( uuidChars );

        // Grouped 8-4-4-4-12 and uppercased. BeaconScanCallback's contains check only matches
        // entries in BleScanner.uuids written in this same form.
        parsedBeacon.uuid = ( uuidString.substring( 0, 8 ) + "-" + uuidString.substring( 8, 12 ) + "-" + uuidString.substring( 12, 16 ) + "-" + uuidString.substring( 16, 20 ) + "-" + uuidString.substring( 20, 32 ) ).toUpperCase();

        return parsedBeacon;
    }

    /**
     * Computed once per sighting. After the first call, later changes to rssi or txPower have no
     * effect because both accuracy and proximity are cached.
     */
    public final BleDevice getProximity()
    {
        if ( proximity == null )
        {
            double knownAccuracy;
            if ( accuracy == null )
            {
                int tx = txPower;
                double signal = rssi;
                double computedAccuracy = -1D;
                
                if ( signal == 0.0D )
                {
                    computedAccuracy = -1D;
                }
                else
                {
                    AppLog.debug( "calculating accuracy based on rssi of " + signal );
                    // Both values are negative dBm, so the ratio is positive. With txPower -59,
                    // rssi -50 gives ratio 0.847 and accuracy 0.847^10 ≈ 0.19 (IMMEDIATE). rssi
                    // -70 gives ratio 1.186 and accuracy 0.89976*1.186^7.7095+0.111 ≈ 3.46 (NEAR).
                    double ratio = ( signal * 1.0D ) / ( double ) tx;
                    if ( ratio < 1.0D )
                    {
                        computedAccuracy = Math.pow( ratio, 10D );
                    }
                    else
                    {
                        computedAccuracy = 0.89975999999999998D * Math.pow( ratio, 7.7094999999999998D ) + 0.111D;
                        AppLog.debug( " avg rssi: " + signal + " accuracy: " + computedAccuracy );
                    }
                }
                
                accuracy = computedAccuracy;
            }
            
            knownAccuracy = accuracy;
            // The thresholds are below 0 for UNKNOWN, below 0.5 for IMMEDIATE, 4 or less for NEAR,
            // and above 4 for FAR.
            if ( knownAccuracy < 0.0D )
            {
                proximity = BleDevice.UNKNOWN;
            }
            else
            if ( knownAccuracy < 0.5D )
            {
                proximity = BleDevice.IMMEDIATE;
            }
            else
            if ( knownAccuracy <= 4D )
            {
                proximity = BleDevice.NEAR;
            }
            else
            {
                proximity = BleDevice.FAR;
            }
        }
        return proximity;
    }

    public String getKey()
    {
        return uuid + "_" + major + "_" + minor;
    }

    /**
     * For the log: key, rssi and tx power.
     */
    public String describe()
    {
        return getKey() + " rssi " + rssi + " tx " + txPower;
    }

    /**
     * Compares only the identity fields used by getKey; rssi, txPower and accuracy are ignored.
     */
    public boolean equals( Object object )
    {
        boolean equal = false;
        if ( object instanceof BeaconSighting )
        {
            BeaconSighting other = (BeaconSighting) object;
            if ( other.major == major && other.minor == minor )
            {
                if ( other.uuid.equals( uuid ) )
                {
                    equal = true;
                }
            }
        }
        return equal;
    }
}
