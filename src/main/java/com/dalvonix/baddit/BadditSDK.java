/*
 * Adds the worker threads, channel subscriptions and listener dispatch to the base connection. A
 * connect start stops the old receive thread. A successful connect starts a new receive thread and
 * then attaches. After attaching, the send thread is started if needed and every remembered
 * channel is subscribed again. Subscribe, unsubscribe, broadcast and client-response messages go
 * through addMessage and are written by the send thread, while listChannel blocks on request.
 * handleReceive passes incoming request, response and push messages to the first listener of that
 * type that accepts them.
 */
package com.dalvonix.baddit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.baddit.exception.MessageTooLargeException;
import com.dalvonix.baddit.pack.MAction;
import com.dalvonix.baddit.pack.Protocol;
import com.dalvonix.baddit.util.BLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BadditSDK extends Baddit {
    private SendThread sendThread;
    private ReceiveThread receiveThread;
    /**
     * Channels the caller asked for, kept across reconnects so onAttachSucc can subscribe to each
     * one again.
     */
    protected final Set<String> channels = new HashSet<>();
    public BadditSDK(BadditConfig config) {
        super(config);
    }

    /**
     * Listener lists keep registration order, which is the order handleReceive tries them in; the
     * contains checks stop duplicates.
     */
    private final ArrayList<ResponseListener> responseListeners = new ArrayList<ResponseListener>();
    void onConnectStart() {
        // Asks the previous receive thread to stop before a new socket replaces the stream; it
        // leaves its loop after its current receive returns.
        if (receiveThread != null && receiveThread.isAlive()) {
            receiveThread.setRun(false);
        }
    }

    void onConnectSucc() {
        // A new receive thread is made on every successful connect. doAttach then blocks on a
        // request whose reply this thread delivers.
        receiveThread = new ReceiveThread();
        receiveThread.setRun(true);
        receiveThread.start();
        doAttach();
    }
    void onAttachSucc(){
        // The send thread survives reconnects and is started only when missing or ended; it writes
        // the subscription messages that reSubChannel queues.
        if (sendThread == null || !sendThread.isAlive()) {
            sendThread = new SendThread();
            sendThread.setRun(true);
            sendThread.start();
        }
        reSubChannel();
    }

    public void reSubChannel() {
        for (String channel : channels) {
            subChannel(channel);
        }
    }

    public void unSubChannel(String[] channels){
        for(String channel:channels)
        {
            // Only channels that are currently remembered are unsubscribed.
            if (this.channels.contains(channel)) {
                unSubChannel(channel);
            }
        }
    }

    public void unSubChannel(String channel) {
        if (channels.contains(channel)) {
            // The channel leaves the set before its request is queued, so a later reconnect does
            // not subscribe it again even if the message is never sent.
            channels.remove(channel);
            JSONObject data = Protocol.unSubscribe(channel);
            JSONObject message = Protocol.request("sys_channel", 5000, data);

            try {
                addMessage(message);
            } catch (final MessageTooLargeException e) {
                e.printStackTrace();
            }
        }
    }


    public void subChannel(String[] channels) {
        for (String channel : channels) {
            // Channels already in the set are skipped; each new one is added and a subscribe
            // request is queued for it.
            if (!this.channels.contains(channel)) {
                this.channels.add(channel);
                subChannel(channel);
            }
        }
    }

    public String[] listChannel() {
        // Blocking call that uses the attach cookie. It returns null when the request fails or
        // times out, and otherwise the data.channels array as strings.
        JSONObject data = Protocol.listchannel(getUserCookie());
        JSONObject message = Protocol.request("sys_channel", 5000, data);
        JSONObject j = null;
        try {
            j = request(message);
        } catch (MessageTooLargeException e) {
            e.printStackTrace();
        }
        String[] response = null;
        if(j != null) {
            JSONArray channels = j.getJSONObject("data").getJSONArray("channels");
            response = channels.toArray(new String[0]);
        }
        return response;
    }


    public void subChannel(String channel) {
        // Adding a channel already in the set changes nothing, which lets reSubChannel replay
        // every entry through this method.
        channels.add(channel);
        JSONObject data = Protocol.subscribe(channel);
        JSONObject message = Protocol.request("sys_channel", 5000, data);

        try {
            addMessage(message);
        } catch (final MessageTooLargeException e) {
            e.printStackTrace();
        }
    }
    public interface ResponseListener {
        /**
         * @return true if the response was handled
         */
        public abstract boolean handleResponse(final JSONObject res);
    }

    public interface RequestListener {
        /**
         * @return true if the request was handled
         */
        public abstract boolean handleRequest(final JSONObject req);
    }

    public interface PushListener {
        /**
         * @return true if the push was handled
         */
        public abstract boolean handlePush(final JSONObject req);
    }
    public void broad2Channel(String channel, JSONObject msg) {
        // Wraps msg with a single-element channels array and queues it as a sys_broadcast source
        // message.
        JSONObject param = new JSONObject();
        param.put("channels", new String[] { channel });
        param.put("message", msg);
        JSONObject sourceTemp = Protocol.source("sys_broadcast", param);
        try {
            addMessage(sourceTemp);
        } catch (final MessageTooLargeException e) {
            e.printStackTrace();
        }
    }

    public void responseClient(String userid, JSONObject msg) {
        // Queues a response for the given user id through sys_extresponser.
        JSONObject bm = Protocol.response("sys_extresponser",userid,msg);
        try {
            addMessage(bm);
        } catch (MessageTooLargeException e) {
            e.printStackTrace();
        }
    }

    public void addResponseListener(ResponseListener listener) {
        if (!this.responseListeners.contains(listener)) {
            this.responseListeners.add(listener);
        }
    }

    public void removeResponseListener(ResponseListener listener) {
        if (this.responseListeners.contains(listener)) {
            this.responseListeners.remove(listener);
        }
    }

    private final ArrayList<PushListener> pushListeners = new ArrayList<PushListener>();

    public void addPushListener(PushListener listener) {
        if (!this.pushListeners.contains(listener)) {
            this.pushListeners.add(listener);
        }
    }

    /**
     * 移除pushListener
     * 
     * @param listener
     */
    public void removePushListener(PushListener listener) {
        if (this.pushListeners.contains(listener)) {
            this.pushListeners.remove(listener);
        }
    }

    private final ArrayList<RequestListener> requestListeners = new ArrayList<RequestListener>();

    public void addRequestListener(RequestListener listener) {
        if (!this.requestListeners.contains(listener)) {
            this.requestListeners.add(listener);
        }
    }
    public void removeRequestListener(RequestListener listener) {
        if (this.requestListeners.contains(listener)) {
            this.requestListeners.remove(listener);
        }
    }

    @Override
    public void handleReceive(MAction maction, JSONObject jsonObject) {
        // Dispatch stops at the first listener that returns true; if none does, the message is
        // dropped without logging.
        switch (maction) {
            // 根据消息类型分发给第一个处理成功的监听器
            case request:
                // 如果是请求
                for (RequestListener listener : requestListeners) {
                    if (listener != null) {
                        if (listener.handleRequest(jsonObject)) {
                            BLog.d("handleRequest class:" + listener.getClass().getName());
                            return;
                        }
                    }
                }
                break;
            case response:
                // 如果是响应
                for (ResponseListener listener : responseListeners) {
                    if (listener != null) {
                        if (listener.handleResponse(jsonObject)) {
                            BLog.d("handleResponse class:" + listener.getClass().getName());
                            return;
                        }
                    }
                }
                break;
            case push:
                // 如果是推送
                for (PushListener listener : pushListeners) {
                    if (listener != null) {
                        if (listener.handlePush(jsonObject)) {
                            BLog.d("handlePush class:" + listener.getClass().getName());
                            return;
                        }
                    }
                }
                break;
            // Any other MAction value is only logged.
            default:
                // 意外
                BLog.i("miss this message:" + jsonObject.toJSONString());
                break;
        }
    }
    class ReceiveThread extends Thread {
        private boolean run;

        public void run() {
            // Each receive call blocks until it has read one frame.
            while (this.run) {
                receive();
            }
        }

        public boolean isRun() {
            return this.run;
        }

        public void setRun(boolean run) {
            this.run = run;
        }
    }

    class SendThread extends Thread {
        private boolean run;

        public void run() {
            while (this.run) {
                // Each send call either waits on the queue until addMessage notifies it or writes
                // one queued frame.
                send();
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
