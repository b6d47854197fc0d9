package com.privenex.parent.client;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Keeps LocalService running by binding to it and starting it again whenever it stops.
 */
public class RomoteService extends Service {

    MyConnection conn;
    MyBinder binder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("ROMOTE","221");
        conn = new MyConnection();
        // Created before any bind, so onBind and later binds never see null.
        binder = new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ROMOTE","222");
        bindService(new Intent(this,LocalService.class),conn, Context.BIND_IMPORTANT);
        // START_STICKY asks the system to recreate this service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ROMOTE","225");
        // Starts LocalService again on the way out.
        startService(new Intent(this,LocalService.class));
        bindService(new Intent(this,LocalService.class),conn,Context.BIND_IMPORTANT);
    }

     class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("ROMOTE","223");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("ROMOTE","224");
             startService(new Intent(RomoteService.this,LocalService.class));
             bindService(new Intent(RomoteService.this,LocalService.class),conn,Context.BIND_IMPORTANT);
        }
    }

    class MyBinder extends IMyAidlInterface.Stub {
        @Override
        public String getServiceName() throws RemoteException {
            return RomoteService.class.getSimpleName();
        }
    }
}
