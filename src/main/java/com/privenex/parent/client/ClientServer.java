/*
 * Runs a client session over one socket. The connect loop opens the socket, starts a reader,
 * registers the device id and then sends heartbeats, while the reader decrypts each incoming line
 * and hands its JSON to handleReceived. Replies become Messages for the handler, which refreshes
 * the heartbeat clock, passes code 1 data to dianliang, reports disconnects through duanwang and
 * stores lock states in MApplication. The two threads coordinate only through the isNotConnect,
 * isRecv and isRun flags and startTime. start may be called once, and stop ends both loops.
 */
package com.privenex.parent.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.privenex.parent.MApplication;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one TCP link to the server. ConnectThread connects or sends a heartbeat every 5 s.
 * RecvThread reads one AES-encrypted line per message, and send writes the same framing: encrypted
 * text plus "\n".
 */
public class ClientServer {

    /**
     * Host and port come from the system properties client.server.host and client.server.port,
     * falling back to the defaults given here. They are read once per instance, so changing the
     * properties later does not move a running connection.
     */
    private String ip = System.getProperty("client.server.host", "203.0.113.10");
    private int port = Integer.getInteger("client.server.port", 2347);
    Socket socket;
    Context context;
    /**
     * Seconds since the epoch when the last heartbeat reply arrived or the connection was made.
     * The connect loop compares it with the current time to detect a silent server.
     */
    private long startTime;
    Lock lock=new ReentrantLock();
    Lock isNotConnectLock=new ReentrantLock();
    boolean isRun = true;
    boolean isRecv = false;          //是否继续接收消息

    ConnectThread connectThread;     //连接线程
    RecvThread recvThread;           //接收线程
    private OnSocketClientListener socketClientListener;

    /**
     * Static, so every ClientServer in the process shares it. While it is true the connect loop
     * opens a new socket, and send and sendLock put nothing on the wire.
     */
    public static boolean isNotConnect = true;   //是否处于未连接状态
    String deviceId;


    public ClientServer(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        // The context's application object must be an MApplication, or this cast throws
        // ClassCastException; the handler uses it to record lock states.
        app=(MApplication)context.getApplicationContext();
        connectThread = new ConnectThread();
        recvThread = new RecvThread();
    }

    public void start() {
        connectThread.start();
    }

    /**
     * The flags are cleared before the interrupts, so a thread woken from sleep sees them false
     * and leaves its loop. Closing the socket makes a blocked readLine throw, which ends the
     * reader as well.
     */
    public void stop() {
        isRecv = false;
        isRun = false;
        if (recvThread != null && !recvThread.isInterrupted()) {
            recvThread.interrupt();
        }
        if (connectThread != null && !connectThread.isInterrupted()) {
            connectThread.interrupt();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("htLog", "结束线程:" + recvThread.getId() + "、" + connectThread.getId());
    }

    public void isRun(boolean isRun) {
        this.isRun = isRun;
    }

    public interface OnSocketClientListener {
        void dianliang(String tag);

        void duanwang(int duan);
    }

    public void setOnSocketClientListener(OnSocketClientListener socketClientListener) {
        this.socketClientListener = socketClientListener;
    }

    /**
     * Any code other than 0, 1, 2 or 9 leaves what at its default 0, so such a message is only
     * logged as a registration reply. A message without a data field throws JSONException here,
     * and nothing is posted.
     */
    private void handleReceived(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("code")) {
                Message msg = new Message();
                String code = object.getString("code");
                if (code.equals("0"))
                    msg.what = 0;
                else if (code.equals("1"))
                    msg.what = 1;
                else if (code.equals("2"))
                    msg.what = 2;
                else if (code.equals("9"))
                    msg.what = 9;
                msg.obj = object.getString("data");
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息给服务端
     *
     * @param data 要发送的消息
     */
    public void send(final String data) {
        // Each call starts its own thread, so two quick calls may reach the socket in either
        // order. When not connected, the data is dropped without any notice to the caller.
        new Thread(new Runnable() {//网络操作不能放在主线程
            @Override
            public void run() {
                if (!isNotConnect) {
                    try {
                        if (socket != null) {
                            OutputStream outputStream = socket.getOutputStream();
                            String d = AESHelper.encrypt(data, AESHelper.getKey());//AES加密
                            outputStream.write((d + "\n").getBytes("utf-8"));
                            outputStream.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("htLog", "发送失败了~" + e.toString());
                    }
                }
            }
        }).start();
    }
    public static int UNLOCK=1;
    public static int LOCK=0;
    MApplication app;
    /**
     * 锁屏解锁
     *
     */
    public synchronized void sendLock(String id, int unlock) {
        // An empty id does nothing. When not connected, the listener is told through duanwang(1)
        // and nothing is sent.
        if (!StringUtils.isEmpty(id)) {
            if (!isNotConnect) {
                String data = "";
                // The chosen state is posted to the handler as what 10 before the JSON is sent, so
                // MApplication records it even if the write later fails.
                Message msg = new Message();
                if (unlock==UNLOCK) {
                    data = "66656";
                    msg.what = 10;
                    msg.obj = "66656";//解屏状态
                } else {
                    data = "77757";
                    msg.what = 10;
                    msg.obj = "77757";//锁屏状态
                }
                handler.sendMessage(msg);
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", id);
                    json.put("code", "0");
                    json.put("data", data);
                    json.put("userType", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(json.toString());
            } else {
                if (socketClientListener != null) {
                    socketClientListener.duanwang(1);
                }
            }
        }
    }


    /**
     * Builds the heartbeat request with code "2" and data "pin"; a received message with code 2
     * refreshes startTime.
     */
    public String heartbeat(String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", id);
            json.put("code", "2");
            json.put("data", "pin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 注册用户
     *
     * @param id
     * @return
     */
    public String register(String id) {
        JSONObject json = new JSONObject();
        try {
            // Here code is put as the number 1, while the other requests use string codes.
            json.put("code", 1);
            json.put("uid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructs ClientServer, and
     * that thread must have a Looper. The listener callbacks and MApplication updates all happen
     * there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    /**
                     * 消息注册成功
                     */
                    Log.e("htLog","注册成功~  " + msg.obj);
                    break;
                case 1:
                    if (socketClientListener != null) {
                        String dl = (String) msg.obj;
                        socketClientListener.dianliang(dl);
                        Log.e("htLog","儿童端电量收到了~ (" + dl + "%)");
                    }
                    break;
                case 2:
                    /**
                     * 消息心跳
                     */
                    lock.lock();
                    startTime = System.currentTimeMillis() / 1000;
                    lock.unlock();
                    break;
                case 9:
                    /**
                     * 儿童端已经断网,保存状态为锁屏
                     */
                    Log.e("htLog","儿童端已断网，保存状态为锁住~" + msg.obj);
                    // Without a listener, the disconnect is neither reported nor stored as locked.
                    if (socketClientListener != null) {
                        socketClientListener.duanwang(0);
                        app.isLock(LOCK,app.isCurrentChildrenId());
                    }
                    break;
                case 10:
                    if (msg.obj.equals("66656")) {
                        app.isLock(UNLOCK,app.isCurrentChildrenId());//解锁状态
                        Log.e("htLog","解锁~");
                    } else {
                        app.isLock(LOCK,app.isCurrentChildrenId());//锁屏状态
                        Log.e("htLog","上锁~");
                    }
                    break;

            }
        }
    };

    class ConnectThread extends Thread {

        @Override
        public void run() {
            // Each pass either tries to connect or sends one heartbeat, then sleeps 5 s, so
            // reconnect attempts and heartbeats each run at most once every 5 s.
            while (isRun) {
                if (isNotConnect) {

                    Log.e("htLog","开始连接服务器...");
                    socket = new Socket();// 创建一个Socket连接对象
                    try {
                        // A connect that does not finish within 5000 ms throws, is logged, and is
                        // retried on the next pass.
                        socket.connect(new InetSocketAddress(ip, port), 5000);// 发起连接
                        isNotConnectLock.lock();
                        isNotConnect = false;
                        isNotConnectLock.unlock();
                        isRecv = false;   //解除接收循环等待缓冲池

                        Log.e("htLog","连接成功");
                        if (recvThread != null && recvThread.isInterrupted()) {
                            recvThread.interrupt();
                        }
                        isRecv = true;//接受数据
                        // A new RecvThread is made for each connection, because a Thread cannot be
                        // started twice and the reader's stream belongs to this socket.
                        recvThread = new RecvThread();
                        recvThread.start();
                        try {
                            /**
                             * 避免有延迟造成Send数据断开连接.
                             *稍微睡眠一下毫秒
                             */
                            sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e("htLog","开始注册用户...");
                        // Registration is skipped when the device id is empty, and the heartbeat
                        // below is skipped too. With no replies arriving, the link is then dropped
                        // and reopened roughly every 30 s.
                        if (!StringUtils.isEmpty(deviceId)) {
                            send(register(deviceId));
                        }
                        startTime = System.currentTimeMillis() / 1000;   //开始的时间

                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Log.e("htLog","连接失败~" + e1.toString());
                    }
                } else {
                    /**
                     * 建立连接成功之后发送心跳，判断上次收到心跳以来的时间，是否超过设定的时间阈值
                     * 若超过则认为断线，将对应的连接关掉。
                     */
                    if (!StringUtils.isEmpty(deviceId)) {
                        send(heartbeat(deviceId));   //发送心跳--->后台服务器
                    }


                    long time = (System.currentTimeMillis() / 1000);                //当前时间
                    //超过30秒未收到心跳则重新连接
                    if (time - startTime > 30) {
                        Log.e("htLog","重新连接...");
                        if (socket != null) {
                            try {
                                socket.close();                      //关闭连接

                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            isRecv = false;                      //退出接收缓冲池循环
                            isNotConnectLock.lock();
                            isNotConnect = true;
                            isNotConnectLock.unlock();     //开始重新连接
                        }

                    }

                }

                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("htLog","连接失败~" + e.toString());
                }
            }

        }
    }

    class RecvThread extends Thread {
        String buffer = "";
        BufferedReader in;

        @Override
        public void run() {
            Log.e("htLog", "准备接受消息...");
            // One reader per connection, opened on the first pass, so lines that arrive together
            // are read one per pass and none is lost.
            while (isRecv) {
                try {
                    buffer = "";
                    if (in == null) in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    buffer = in.readLine();
                    String data = AESHelper.decrypt(buffer, AESHelper.getKey());//AES解密
                    // An empty result is treated as no message: the reader waits 0.5 s and reads
                    // again.
                    if (StringUtils.isEmpty(data)) {
                        try {
                            sleep(500);        //睡眠0.5秒
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {

                        handleReceived(data);
                    }
                } catch (IOException e) {
                    // A read failure ends this reader and sets isNotConnect, so the connect loop
                    // opens a new socket on its next 5 s pass.
                    lock.lock();
                    isRecv = false;
                    isNotConnectLock.lock();
                    isNotConnect = true;
                    isNotConnectLock.unlock();//开始重连
                    lock.unlock();
                    e.printStackTrace();
                    Log.e("htLog","读取数据失败了");
                }

            }

        }
    }

}
