package io.rong.imlib.model;

// Stand-in for the Rong IM SDK's message content: the base of every content kind (VoiceMessage).

public abstract class MessageContent {
}
