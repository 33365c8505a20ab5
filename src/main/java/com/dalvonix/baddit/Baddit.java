/*
 * Keeps one TCP connection to one of the configured hosts and exchanges framed JSON messages over
 * it. connect opens the socket, checks the version, authenticates, starts the keep-alive thread
 * and only then calls onConnectSucc. reConnect rotates through the hosts with rate and retry
 * limits. Outgoing frames wait in a queue that send() writes in order. request() pairs a reply
 * with its caller through per-id locks that receive fills. receive reads a 2-byte length header,
 * skips keep-alive and flagged frames, and hands other actions to the subclass's handleReceive.
 */
package com.dalvonix.baddit;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.baddit.exception.MessageTooLargeException;
import com.dalvonix.baddit.pack.MAction;
import com.dalvonix.baddit.pack.Protocol;
import com.dalvonix.baddit.util.BLog;
import com.dalvonix.baddit.util.BUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Baddit {
    /**
     * Time of the most recent write of any kind, not only ticks; TickThread measures idle time
     * from it, so regular traffic postpones ticks.
     */
    protected long lastTickTime;
    private InputStream reader;
    private OutputStream writer;
    public ConnectStatus connect_status = ConnectStatus.CONNECT_DEFAULT;
    /**
     * Counts reconnect attempts since the last matching version handshake; reConnect pauses five
     * minutes when it reaches config.getMaxConnectCount().
     */
    private int reconnect_times = 0;
    private long last_connect_time = 0;

    TickThread tickThread;
    private Socket socket = null;
    /**
     * rLock keeps one frame's length and body read together in receive; sLock serializes writes in
     * send(byte[]).
     */
    public final Object rLock = new Object(),sLock = new Object();
    /**
     * A zero length header followed by one byte, which receive treats as a keep-alive frame and
     * skips.
     */
    protected final byte[] tick = new byte[] { 0, 0, 1 };
    /**
     * Indexes both config.getHosts() and config.getPorts(), so the two arrays must be paired and
     * of equal length; nextHostIndex advances it on reconnect.
     */
    protected int hostIndex = 0;
    protected final BadditConfig config;
    /**
     * Packed outgoing frames; addMessage appends and notifies, send() writes the head.
     */
    private final LinkedList<byte[]> queue;
    private String userCookie;
    SocketChannel sc = null;
    /**
     * Held for the whole of reConnect, so failures reported by the tick, send and receive paths
     * reconnect one after another rather than at once.
     */
    Object reConnectLock = new Object();

    public Baddit(BadditConfig config) {
        this.config = config;
        queue = new LinkedList<byte[]>();
    }

    public void startTick() {
        // A running tick thread is reused; a new one is made only when none exists or the previous
        // one has ended.
        if (tickThread == null || !tickThread.isAlive()) {
            tickThread = new TickThread();
            tickThread.setRun(true);
            tickThread.start();
        }
    }

    public void stopTick() {
        if (tickThread != null && tickThread.isAlive()) {
            // Only clears the flag; the thread exits at its next loop check, which may come after
            // its current sleep of up to 25 seconds.
            tickThread.setRun(false);
        }
    }

    private long getTickTime() {
        return System.currentTimeMillis() - lastTickTime;
    }

    /**
     * 开始连接
     */
    public boolean connect() {
        // Status and onConnectStart come first so the subclass can stop old readers before the
        // socket is replaced. last_connect_time is recorded before the attempt, so reConnect's
        // rate limit also counts attempts that fail.
        changeConnectionStatus(ConnectStatus.CONNECT_START);
        onConnectStart();
        last_connect_time = System.currentTimeMillis();
        try {
            BLog.i("@@@@@@@"+config.getHosts());
            String host = config.getHosts()[hostIndex];
            int port = config.getPorts()[hostIndex];
            BLog.i("连接服务器:"+host+":"+port);
            socket = new Socket(host, port);
            reader = socket.getInputStream();
            writer = socket.getOutputStream();
            // A version mismatch ends the attempt here, before authentication, and leaves
            // reconnect_times unchanged.
            if (!doVersion()) {
                return false;
            }
            // 授权
            doAuth();
            startTick();
            onConnectSucc();
            changeConnectionStatus(ConnectStatus.CONNECT_SUCC);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (final MessageTooLargeException e) {
            e.printStackTrace();
        }
        // Reached only after an I/O or size failure.
        changeConnectionStatus(ConnectStatus.CONNECT_DEFAULT);
        return false;
    }

    public void doAttach() {
        BLog.i("doAttach");
        // A null result from request (timeout or failure) sends the request again. Because tryTime
        // starts at 0, up to seven requests go out before giving up, and onAttachSucc runs only
        // after a reply. The reply's data.channel value becomes userCookie.
        JSONObject data = Protocol.attach_id(config.getAttach_channel());
        JSONObject message = Protocol.request(   "sys_channel",25000, data);
        try {
            boolean loop = true;
            int tryTime = 0;
            JSONObject j ;
            while (loop) {
                j = request(message);
                if(j != null){
                    userCookie = j.getJSONObject("data").getString("channel");
                    loop = false;
                }else
                {
                    userCookie = null;
                    if(tryTime > 5)
                    {
                        return;
                    }
                    tryTime ++;
                }
            }
            onAttachSucc();
        } catch (final MessageTooLargeException e) {
            e.printStackTrace();
        }
    }

    private boolean doVersion() throws IOException {
        BLog.i("doVersion");
        send(config.getVersion().getBytes());
        // The server answers with exactly six bytes, so the handshake succeeds only when the
        // configured version string equals those bytes decoded with the platform charset.
        byte[] key = BUtils.readN(reader, 6);
        final String decodeKey = new String(key);
        if (config.getVersion().equals(decodeKey)) {
            // 如果服务端版本匹配，重置重连次数
            reconnect_times = 0;
            return true;
        }else{
            return false;
        }
    }

    /**
     * 发送授权信息
     *
     * @throws IOException
     * @throws MessageTooLargeException
     */
    public void doAuth() throws IOException, MessageTooLargeException {
        BLog.i("doAuth");
        // The auth reply is consumed here on the connecting thread with a single receive call,
        // before startTick and onConnectSucc run.
        String auth = BUtils.authCode(1);
        send(BUtils.packed(auth));
        receive();
    }

    /**
     * 重新连接
     */
    public void reConnect() {
        changeConnectionStatus(ConnectStatus.CONNECT_BROKEN);
        BLog.i("等待锁，准备重联");
        synchronized (reConnectLock) {
            BLog.i("拿到锁，重新链接");
            try {
                // A tick that writes without error means the socket still works, for example when
                // another thread reconnected while this one waited for the lock; the thread pauses
                // 2 s and keeps the connection.
                if (send(tick)) {
                    BLog.i("Tick success");
                    try {
                        BLog.i("still connection,sleep 2s");
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            BLog.i("检测连接次数");
            // 检测连接次数
            if (reconnect_times >= config.getMaxConnectCount()) {
                reconnect_times = 0;
                try {
                    changeConnectionStatus(ConnectStatus.CONNECT_WAITING);
                    BLog.i("超过最大次数，休息5分钟");
                    Thread.sleep(5 * 60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            BLog.i("检测连接频率");

            // 检测连接频率
            long interval = System.currentTimeMillis() - last_connect_time;
            if (interval < config.getConnectInterval()) {
                try {
                    BLog.i("太频繁，等待一会"+(config.getConnectInterval() - interval));
                    Thread.sleep(config.getConnectInterval() - interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            reconnect_times += 1;

            // Hosts are tried round robin.
            hostIndex = nextHostIndex();

            // 重连
            connect();
        }
    }

    private int nextHostIndex(){
        // With three hosts, index 2 wraps to 0 and index 0 moves to 1.
        if(hostIndex == config.getHosts().length-1)
        {
            return 0;
        }else
        {
            return hostIndex + 1;
        }
    }
    void changeConnectionStatus(ConnectStatus status) {
        connect_status = status;
        // The intent carries no extras; receivers read connect_status for the new state.
        Intent intent = new Intent();
        intent.setAction("com.dalvonix.baddit.connect.status");
        config.sendOrderedBroadcast(intent);
    }

    abstract void onConnectSucc();

    abstract void onConnectStart();

    abstract void onAttachSucc();

    void disConnection() {

    }

    public JSONObject request(JSONObject message) throws MessageTooLargeException {
        // A fresh lock for each call is registered under the message id before sending, so receive
        // finds it even if the reply arrives at once.
        Object lock = new Object();
        String id = message.getString("id");
        request_locks.put(id, lock);

        try {
            if (send(BUtils.packed(message))) {
                synchronized (lock) {
                    try {
                        long timeOut = message.getLongValue("timeout");
                        // Waits at least 5000 ms: a timeout of 3000 waits 5000, and doAttach's
                        // 25000 stays 25000.
                        if(timeOut <5000){
                            timeOut = 5000;
                        }
                        // The reply may already be stored before this thread takes the lock;
                        // checking first avoids waiting out the full timeout for a notify that
                        // already happened.
                        if (!request_responses.containsKey(id))
                            lock.wait(timeOut);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while sending or waiting triggers a reconnect on this thread before the
            // method returns.
            reConnect();
        }
        // The lock is dropped whether or not a reply came; null means no reply arrived within the
        // timeout or the send failed.
        request_locks.remove(id);
        JSONObject response = null;
        if (request_responses.containsKey(id)) {
            response = request_responses.remove(id);
        }
        return response;
    }

    public void addMessage(JSONObject message) throws MessageTooLargeException {
        // BUtils.packed runs before add, so a MessageTooLargeException leaves the queue untouched.
        synchronized (queue) {
            queue.add(BUtils.packed(message));
            queue.notify();
        }
    }

    protected void send() {
        if (queue.isEmpty()) {
            try {
                synchronized (queue) {
                    queue.wait();
                }
            } catch (InterruptedException e) {

            }
        } else {
            byte[] m;
            // The head is read but not removed. It is removed only after a successful write, so a
            // message whose write fails stays first and is retried after reconnecting.
            synchronized (queue) {
                m = queue.getFirst();
            }
            try {
                if (m != null && send(m)) {
                    synchronized (queue) {
                        queue.remove();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                reConnect();
            }
        }
    }

    /**
     * Returns false without writing when no stream exists yet; lastTickTime is updated either way.
     */
    protected boolean send(byte[] send_data) throws IOException {
        synchronized (sLock) {
            lastTickTime = System.currentTimeMillis();
            if (writer == null)
                return false;

            writer.write(send_data);
            writer.flush();
        }
        return true;
    }

    /**
     * Pending request() calls keyed by message id; receive stores the reply in request_responses
     * and then notifies the matching lock.
     */
    private ConcurrentHashMap<String, Object> request_locks = new ConcurrentHashMap<String, Object>();
    private ConcurrentHashMap<String, JSONObject> request_responses = new ConcurrentHashMap<String, JSONObject>();


    public void receive() {
        String receive_json;

        try {
            synchronized (rLock) {
                // Big-endian length header: bytes 0x01 0x2C give l = 300, and 300 body bytes are
                // read next.
                byte[] data = BUtils.readN(reader, 2);
                int l = ((data[0] & 0xFF) << 8);
                l |= (data[1] & 0xFF);
                if (l == 0) {
                    // 如果长度为0，说明是tick包
                    data = BUtils.readN(reader, 1);
                    return;
                }
                // Length values with bit 0x8000 set, such as 0x8005, return here without further
                // processing.
                if ((l & 0x8000) != 0) {
                    // 最高位置位的包直接丢弃
                    return;
                }
                data = BUtils.readN(reader, l);
                receive_json = new String(data);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            reConnect();
            return;
        }
        // Bodies that are not JSON are ignored.
        if (BUtils.isNotJson(receive_json)) {
            return ;
        }

        JSONObject jsonObject = JSON.parseObject(receive_json);
        BLog.i("BadditReceive:"+jsonObject.toJSONString());
        String action = jsonObject.getString("action");
        if (BUtils.isNull(action)) {
            return ;
        }
        // Only responses with a waiting request() are consumed here; other responses go on to
        // handleReceive like any other action.
        if ("response".equals(action)) {
            // 如果是请求响应
            String id = jsonObject.getString("id");
            if (BUtils.isNotNull(id) && request_locks.containsKey(id)) {
                // 唤醒请求等待
                Object lock = request_locks.get(id);
                // 放入结果
                request_responses.put(id, jsonObject);
                synchronized (lock) {
                    lock.notifyAll();
                }
                return ;
            }
        }
        final MAction message_action;
        try {
            // Action names that are not in MAction are logged and dropped.
            message_action = MAction.valueOf(action);
        } catch (IllegalArgumentException e) {
            BLog.i("unknown action:" + action);
            return ;
        }
        handleReceive(message_action, jsonObject);
    }

    public abstract void handleReceive(final MAction message_action, JSONObject jsonObject);

    public String getUserCookie() {
        return userCookie;
    }

    public void setUserCookie(String userCookie) {
        this.userCookie = userCookie;
    }

    public BadditConfig getConfig() {
        return config;
    }

    /**
     * Sends a keep-alive whenever more than 25000 ms have passed since the last write, and
     * otherwise sleeps the remaining time, for example 15000 ms when the last write was 10000 ms
     * ago. A failed write starts a reconnect from this thread.
     */
    class TickThread extends Thread {
        private boolean run;

        public void run() {
            while (this.run) {
                long time = getTickTime();
                if (time > 25000L) {
                    try {
                        send(tick);
                        BLog.i("tick:"+ time);
                    } catch (IOException e) {
                        e.printStackTrace();
                        reConnect();
                    }
                } else {
                    try {
                        Thread.sleep(25000L - time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public boolean isRun() {
            return this.run;
        }

        public void setRun(boolean run) {
            this.run = run;
        }
    }
}
