/*
 * Runs one ClientServer socket session for the life of the service and bridges it to a bound
 * client through Messengers. The client first registers its reply Messenger, then sends lock
 * commands that go to ClientServer.sendLock, and listener callbacks come back to it as messages 2,
 * 3 and 4. The service also binds RomoteService on every start request. When that binding drops or
 * this service is destroyed, it starts RomoteService again.
 */
package com.privenex.parent.client;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.privenex.parent.MApplication;

public class LocalService extends Service {

    MyBinder binder;
    MyConnection conn;
    Messenger messenger;    //本地的服务通讯 ，英文意思“信使”，负责通讯
    ClientServer server;
    Messenger activityMessenger;   //活动的通讯
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        //得到本地的通讯messenger ，绑定当前的Handler
        messenger = new Messenger(handler);
        //返回messenger绑定的Binder
        return messenger.getBinder();
    }
    /**
     * what 0 must carry replyTo. It stores that Messenger and answers what 1. what 1 expects obj
     * "childId##state", e.g. "12##1" calls sendLock("12", 1), i.e. UNLOCK. Without "##" this throws
     * ArrayIndexOutOfBoundsException, and a non-numeric state throws NumberFormatException.
     */
    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //用来接收activity 的Messenger
                    //将本地的服务通讯和activity 的通讯绑定起来
                    activityMessenger = msg.replyTo;
                    // The reply with what 1 only confirms the registration. A later what 0
                    // replaces the stored Messenger, so only the last client to register gets
                    // callbacks.
                    try {
                        Message m = new Message();
                        m.what = 1;
                        m.obj = "ddd";
                        activityMessenger.send(m);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    String command= (String) msg.obj;
                    String[] parts=command.split("##");
                    server.sendLock(parts[0],Integer.parseInt(parts[1]));   //儿童ID##锁屏状态
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder=new MyBinder();
        conn=new MyConnection();

        // deviceId is read once here, from what HomeActivity stored before starting this service, so a
        // restart without HomeActivity (RomoteService, START_STICKY) registers too. If it is empty,
        // registration and heartbeats are never sent.
        server=new ClientServer(this,((MApplication) getApplication()).getSocketDeviceId());
        server.setOnSocketClientListener(new ClientServer.OnSocketClientListener() {

            // Listener callbacks run on the ClientServer handler's thread. This one is forwarded
            // as what 2 with the data string, or dropped while no client has registered.
            @Override
            public void dianliang(String tag) {
                try {
                    Message m = new Message();
                    m.what = 2;
                    m.obj = tag;
                    if (activityMessenger!=null){
                        activityMessenger.send(m);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void duanwang(int d) {

                try {
                    // duanwang(0) comes from a code 9 message and is sent as what 3. duanwang(1)
                    // comes from sendLock while not connected and is sent as what 4.
                    if (d==0){
                        Message m = new Message();
                        m.what = 3;
                        m.obj = "";
                        if (activityMessenger!=null){
                            activityMessenger.send(m);
                        }
                    }else{
                        Message m = new Message();
                        m.what = 4;
                        m.obj = "";
                        if (activityMessenger!=null){
                            activityMessenger.send(m);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        // Starting here means the socket session begins on creation, whether or not a client is
        // bound.
        server.start();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ROMOTE","111");
        // Every start request binds RomoteService again with BIND_IMPORTANT. START_STICKY asks the
        // system to recreate this service after it is killed, with a null intent.
        bindService(new Intent(this, RomoteService.class), conn, Context.BIND_IMPORTANT);
        return START_STICKY;     //被系统意外销毁后，要求重新创建服务，intent为空
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the socket threads, releases the binding to RomoteService and starts it again.
        if(server!=null){
            server.stop();
        }
        Log.e("ROMOTE","114");
        startService(new Intent(this, RomoteService.class));
        unbindService(conn);
    }


    class MyBinder extends IMyAidlInterface.Stub {

        /**
         * Returns the simple class name, "LocalService".
         */
        @Override
        public String getServiceName() throws RemoteException {
            return LocalService.class.getSimpleName();
        }
    }

    class MyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("ROMOTE","112");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("ROMOTE","113");
            // When RomoteService's process goes away, it is started and bound again so the binding
            // is restored.
            startService(new Intent(LocalService.this, RomoteService.class));
            bindService(new Intent(LocalService.this, RomoteService.class), conn, Context.BIND_IMPORTANT);
        }
    }
}
