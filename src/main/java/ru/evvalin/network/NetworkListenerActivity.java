/*
 * Base activity for networked screens. On creation it starts the shared network thread and
 * registers itself as the listener that thread reports to. It registers again on every resume, so
 * the activity most recently resumed receives the reports. NetworkService sends commands named
 * after showConnectDialog, hideConnectDialog and connectionError through the handler returned by
 * getHandler, and these dialog methods share one connectionDialog field. getUniqueId supplies a
 * device identifier and prefers a key stored on external storage.
 */
package ru.evvalin.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

import ru.evvalin.listener.TimerListener;
import ru.evvalin.util.TimeHandler;

public abstract class NetworkListenerActivity extends Activity implements TimerListener {

    private AlertDialog connectionDialog;
    
    private TimeHandler timeHandler = new TimeHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startService does nothing while a network thread exists, so recreating the activity
        // opens no second connection.
        NetworkService.startService();
        NetworkService.registryListener(this);
    }

    public void hideConnectDialog() {
        if (connectionDialog != null && connectionDialog.isShowing()) {
            connectionDialog.dismiss();
        }
    }

    /**
     * Replaces any visible dialog with a cancelable message box. When a dialog was showing, the
     * network service is stopped first, so an error during connecting ends the thread.
     */
    public void connectionError(final String message) {
        if (connectionDialog != null && connectionDialog.isShowing()) {
            NetworkService.stopService();
            connectionDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        connectionDialog = builder.setMessage(message).setCancelable(true).create();
        connectionDialog.show();
    }

    public void showConnectDialog() {
        // Indeterminate, cancelable progress dialog; cancelling it also stops the network service.
        connectionDialog = ProgressDialog.show(this, "", "Connecting.Please wait...", true, true);
        connectionDialog.show();
        connectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                connectionDialog.dismiss();
                NetworkService.stopService();
            }
        });
        connectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    @Override
    public TimeHandler getHandler() {
        return timeHandler;
    }

    /**
     * Returns the first line of the key file in the external storage root, or null when storage is
     * unreadable or reading fails.
     */
    private String readKeyFromStorage() {
        String result = null;
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root.canRead()) {
                File gpxfile = new File(root, "archmageuser.key");
                FileReader gpxreader = new FileReader(gpxfile);
                BufferedReader out = new BufferedReader(gpxreader);
                result = out.readLine();
                out.close();
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Uses the stored key if there is one. Otherwise it builds a UUID from telephony and
     * ANDROID_ID values, and if that throws it falls back to the raw ANDROID_ID.
     */
    public String getUniqueId() {
        // check on sdcard first
        String externalKey = readKeyFromStorage();
        if (externalKey == null) {
            // try to generate
            String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                TelephonyManager tm = (TelephonyManager) this.getBaseContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Prefixing with an empty string turns a null into the text null, so the hash
                // calls below never see null.
                String tmDevice = "" + tm.getDeviceId();
                String tmSerial = "" + tm.getSimSerialNumber();
                String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                // The high 64 bits come from the ANDROID_ID hash. The low 64 bits put the device
                // id hash in the upper half and the SIM serial hash in the lower; for example,
                // hashes 1 and 2 give 0x0000000100000002.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                deviceId = deviceUuid.toString();
            } catch (Exception e) {
            }
            externalKey = deviceId;
        }
        return externalKey;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkService.registryListener(this);
    }
}
