/*
 * Posted by StopScanTask after the wait between scans. It clears scanInProgress so that
 * startScanCycle will run the next cycle.
 */
package com.elnotec.system.ble;

final class RestartScanTask
        implements Runnable
{
    RestartScanTask( BleScanner scanner )
    {
        this.scanner = scanner;
    }

    public final void run()
    {
        BleScanner.scanInProgress = false;
        scanner.startScanCycle();
    }

    final BleScanner scanner;
}
