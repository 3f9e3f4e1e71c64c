/*
 * Gets the advertising id without the Play services client library. It checks that the Play
 * services package is installed, binds its identifier service, waits for the binder and reads the
 * id through a raw Binder call. Any exception on the way, including a missing package, ends in the
 * catch, so the result is either the id or "".
 */
package com.weltaria.api.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services' identifier service. Blocks, so it
 * must run off the main thread.
 */
public class AdvertisingIdClient {

    /**
     * Returns the advertising id, or "" when Google Play services is absent or does not answer.
     */
    public static String getAdvertisingId(Context context) {
        String id = "";
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            // Capacity one: onServiceConnected runs on the main thread and hands the binder to the
            // thread waiting below. If a later binder arrives, offer drops it instead of blocking
            // the main thread.
            final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    binders.offer(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // Waits at most 10 seconds. A null binder leaves id as "", and the finally
                    // still unbinds the service.
                    IBinder binder = binders.poll(10, TimeUnit.SECONDS);
                    if (binder != null) {
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        binder.transact(1, data, reply, 0);
                        // readException rethrows a failure from the remote side before the string
                        // is read, sending it to the catch.
                        reply.readException();
                        id = reply.readString();
                        reply.recycle();
                        data.recycle();
                    }
                } finally {
                    context.unbindService(connection);
                }
            }
        } catch (Exception e) {
            ApiLog.logDebug("API", "getAdvertisingId e : " + e.getMessage());
        }
        // readString may give null, which is returned as "".
        return id == null ? "" : id;
    }
}
