package io.rong.imlib;

// Stand-in for the Rong IM SDK client: no IM server, a local in-memory conversation store.
// sendMessage stores and reports success; incoming messages arrive only when a test or try calls
// deliver(). Callbacks run on the main thread.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode {
        PARAMETER_ERROR, NOT_INIT
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** @param left messages still to come in this batch */
        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static OnReceiveMessageListener receiveListener;

    /** Oldest first, per conversation type + target id. */
    private final Map<String, List<Message>> store = new HashMap<>();
    private int lastId = 0;

    /** A new Application (a new process, or a new test) starts with an empty store. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (appContext != app) {
            synchronized (instance) {
                instance.store.clear();
            }
            receiveListener = null;
            appContext = app;
        }
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * Needs init() first. The token stands for the user: there is no server to resolve it, so it
     * is reported as the user id.
     */
    public static void connect(final String token, final ConnectCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (appContext == null) {
                    callback.onError(ErrorCode.NOT_INIT);
                } else if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /**
     * Test/try entry: an incoming message from message.getTargetId() arrives. It is stored unread
     * and handed to the receive listener; the stored copy is returned.
     */
    public static Message deliver(Message message) {
        long now = System.currentTimeMillis();
        final Message stored;
        synchronized (instance) {
            stored = copy(message);
            stored.setMessageId(++instance.lastId);
            stored.setMessageDirection(Message.MessageDirection.RECEIVE);
            stored.setReceivedTime(now);
            if (stored.getSentTime() == 0) {
                stored.setSentTime(now);
            }
            stored.setReceivedStatus(new Message.ReceivedStatus());
            instance.conversation(stored.getConversationType(), stored.getTargetId()).add(stored);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (receiveListener != null) {
                    // The count of messages left is always 0 in this stub, because each deliver()
                    // call forms its own batch. The listener's boolean answer is ignored.
                    receiveListener.onReceived(copy(stored), 0);
                }
            }
        });
        return copy(stored);
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, final SendMessageCallback callback) {
        final Message msg = Message.obtain(targetId, type, content);
        msg.setMessageDirection(Message.MessageDirection.SEND);
        if (TextUtils.isEmpty(targetId) || content == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(msg.getMessageId(), ErrorCode.PARAMETER_ERROR);
                }
            });
            return msg;
        }
        long now = System.currentTimeMillis();
        msg.setSentTime(now);
        msg.setReceivedTime(now);
        msg.getReceivedStatus().setRead();
        synchronized (this) {
            msg.setMessageId(++lastId);
            conversation(type, targetId).add(copy(msg));
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(msg.getMessageId());
            }
        });
        return msg;
    }

    /** The newest count messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /** Up to count messages older than oldestMessageId (-1: from the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, final ResultCallback<List<Message>> callback) {
        if (TextUtils.isEmpty(targetId)) {
            postError(callback);
            return;
        }
        final List<Message> result = new ArrayList<>();
        synchronized (this) {
            List<Message> list = conversation(type, targetId);
            for (int i = list.size() - 1; i >= 0 && result.size() < count; i--) {
                Message m = list.get(i);
                if (oldestMessageId < 0 || m.getMessageId() < oldestMessageId) {
                    result.add(copy(m));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              final ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(targetId)) {
            postError(callback);
            return;
        }
        synchronized (this) {
            store.remove(key(type, targetId));
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
    }

    /** Unread received messages in this conversation. */
    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        int n = 0;
        List<Message> list = store.get(key(type, targetId));
        if (list != null) {
            for (Message m : list) {
                if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Sets the stored message's read state; false when no such message is stored. */
    public synchronized boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus status) {
        for (List<Message> list : store.values()) {
            for (Message m : list) {
                if (m.getMessageId() == messageId) {
                    Message.ReceivedStatus s = new Message.ReceivedStatus();
                    if (status != null && status.isRead()) {
                        s.setRead();
                    }
                    m.setReceivedStatus(s);
                    return true;
                }
            }
        }
        return false;
    }

    private List<Message> conversation(Conversation.ConversationType type, String targetId) {
        String k = key(type, targetId);
        List<Message> list = store.get(k);
        if (list == null) {
            list = new ArrayList<>();
            store.put(k, list);
        }
        return list;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    /** Callers get copies, so only setMessageReceivedStatus changes what is stored. */
    private static Message copy(Message src) {
        Message m = Message.obtain(src.getTargetId(), src.getConversationType(), src.getContent());
        m.setMessageId(src.getMessageId());
        m.setMessageDirection(src.getMessageDirection());
        m.setSentTime(src.getSentTime());
        m.setReceivedTime(src.getReceivedTime());
        Message.ReceivedStatus s = new Message.ReceivedStatus();
        if (src.getReceivedStatus() != null && src.getReceivedStatus().isRead()) {
            s.setRead();
        }
        m.setReceivedStatus(s);
        return m;
    }

    private static void post(Runnable r) {
        main.post(r);
    }

    private static void postError(final ResultCallback<?> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            }
        });
    }
}
