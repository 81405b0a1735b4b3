// Stand-in for the hub's infrared library's serial port service, which opens the serial port of
// the hub's infrared transceiver and hands what it receives to the handler. A phone has no such
// port: opening it fails, so nothing is ever received and the handler hears nothing.
package com.ds.remote;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class SerialPortService {
    private static final String TAG = "SerialPortService";

    private Handler handler;

    public SerialPortService(Context context, Handler handler) {
        this.handler = handler;
    }

    /** Opens the port and starts listening on it; here there is no port to open. */
    public void start() {
        Log.w(TAG, "no infrared serial port on this device");
    }

    /** The handler that what is received goes to from now on. */
    public void SetHandler(Handler handler) {
        this.handler = handler;
    }

    /** Closes the port; none was opened. */
    public void CloseSerialPort() {
    }
}
