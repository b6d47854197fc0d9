package io.rong.imlib.model;

// Stand-in for the Rong IM SDK's conversation: only its type, which keys the local message store.

public class Conversation {

    public enum ConversationType {
        /**
         * Only PRIVATE here, unlike the Rong SDK, whose ConversationType also has GROUP, CHATROOM
         * and more.
         */
        PRIVATE
    }
}
