/*
 * Static wrapper around RongIMClient for PRIVATE one-to-one conversations. Results are forwarded
 * to a single shared OnRongYunListener. connect registers the receive listener and then, in the
 * matching process only, opens the connection and records the outcome in isConnect. Sending,
 * fetching latest or history messages and clearing a conversation report back through that
 * listener. getUnreadCount instead returns its value directly.
 */
package com.privenex.parent.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.privenex.parent.MApplication;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class RongYun {

    public interface OnRongYunListener {
        void onSend(Message message);

        void onRecv(Message message);

        void onLatest(List<Message> messages);

        void onRemoveConversation(boolean result);
    }

    /**
     * This flag is written only by the connect callbacks: true after onSuccess, false after a
     * token error or any other connect error. It starts false, and connect itself does not reset
     * it.
     */
    public static boolean isConnect = false;

    /**
     * 监听接收、发送会话消息
     */
    public static OnRongYunListener rongYunListener;

    /**
     * There is only one listener. Setting a new one replaces the old one. The latest, history
     * and clear callbacks call it without a null check, so it must be set before any of them fire;
     * a message received before any chat screen set it is only kept in the conversation.
     */
    public static void setOnRongYunListener(OnRongYunListener r) {
        rongYunListener = r;
    }

    /**
     * 连接融云，仅在主进程中连接
     */
    public static void connect(final Context context, String token) {

        // The receive listener is registered before the process check below. It is therefore set
        // even when the package name differs from MApplication.getCurProcessName's result and no
        // connection is opened.
        getRecv();

        if (context.getApplicationInfo().packageName.equals(MApplication.getCurProcessName(context.getApplicationContext()))) {

            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误。
                 */
                @Override
                public void onTokenIncorrect() {
                    isConnect = false;
                }

                /**
                 * 连接融云成功
                 *
                 * @param userid 当前用户 id。
                 */
                @Override
                public void onSuccess(String userid) {
                    isConnect = true;

                }

                /**
                 * 连接融云失败
                 *
                 * @param errorCode 错误码，可到官网 查看错误码对应的注释。
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    isConnect = false;
                }
            });
        }
    }

    /**
     * 发送语音消息
     *
     * @param targetId 对方id
     */
    public static void Send(Context context, final String targetId, String url, final Integer seconds) {
        File file = new File(url);
        Log.e("home_ht", "url " + url);
        // url is a local file path turned into a file Uri, and seconds is passed as the voice
        // message's duration.
        MessageContent vocMsg = VoiceMessage.obtain(Uri.fromFile(file), seconds);
        // The returned Message goes to onSend immediately, before the send callback runs. That
        // callback's success or failure is only logged.
        final Message msg = RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, vocMsg, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                Log.e("home_ht", "sendMessage onSuccess " + integer);
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                Log.e("home_ht", "sendMessage onError " + integer);
            }
        });

        // Exceptions thrown by onSend are caught and dropped, so they never reach the caller of
        // Send.
        if (null != rongYunListener) {
            try {
                rongYunListener.onSend(msg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 注册接收消息的监听
     */
    public static void getRecv() {
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            /**
             * 收到消息的处理。
             *
             * @param message 收到的消息实体。
             * @param left    剩余未拉取消息数目。
             */
            @Override
            public boolean onReceived(Message message, int left) {
                Log.e("home_ht", "onReceived");
                if (rongYunListener != null) {
                    // Every received message is passed on with no filtering by conversation type
                    // or target, so the listener must check which chat it belongs to.
                    rongYunListener.onRecv(message);
                }
                return true;
            }
        });
    }

    /**
     * 拉取当前对话最新的消息
     *
     * @param targetId 对方id
     * @param count    数量
     */
    public static void getLatestMessages(final String targetId, int count) {
        // On error nothing is reported and onLatest is not called, so a screen waiting for
        // messages gets no callback.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, count, new RongIMClient.ResultCallback<List<Message>>() {

            /**
             * 当获取消息成功的时候回调，返回获取的消息实体集合。
             * @param messages 获取到的消息实体集合。
             */
            @Override
            public void onSuccess(List<Message> messages) {
                if (!ListUtils.isEmpty(messages)) {
                    // The list is reversed in place, so [a, b, c] as delivered reaches onLatest as
                    // [c, b, a]. An empty or null list is passed on unchanged.
                    Collections.reverse(messages);
                }
                rongYunListener.onLatest(messages);
            }

            /**
             * 当获取消息失败时回调，返回错误码。
             * @param errorCode 获取消息失败的错误码。
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 获取历史记录
     */
    public static void getHistoryMessages(final String targetId, int count, int oldestMessageId) {
        // oldestMessageId is passed to the client before count, the reverse of this method's own
        // parameter order. Results reach the same onLatest as getLatestMessages, so the listener
        // cannot tell a history page from a fresh load.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, oldestMessageId, count, new RongIMClient.ResultCallback<List<Message>>() {

            /**
             * 当获取消息成功的时候回调，返回获取的消息实体集合。
             * @param messages 获取到的消息实体集合。
             */
            @Override
            public void onSuccess(List<Message> messages) {
                if (!ListUtils.isEmpty(messages)) {
                    Collections.reverse(messages);
                }
                rongYunListener.onLatest(messages);
            }

            /**
             * 当获取消息失败时回调，返回错误码。
             * @param errorCode 获取消息失败的错误码。
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 清除与对方的聊天消息
     *
     * @param targetId 对方id
     */
    public static void clearMessages(String targetId) {
        RongIMClient.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {

            /**
             * 当操作成功的时候回调。
             */
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The Boolean delivered by the client is ignored: any success callback reports
                // true, and onError reports false.
                rongYunListener.onRemoveConversation(true);
            }

            /**
             * 当操作失败时回调，返回错误码。
             * @param errorCode 失败的错误码。
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                rongYunListener.onRemoveConversation(false);
            }
        });
    }

    /**
     * @param targetId 对方id
     * @return 未读数量
     */
    public static int getUnreadCount(String targetId) {
        // Returns directly instead of through the listener, counting only the PRIVATE conversation
        // with targetId.
        return RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, targetId);
    }
}
