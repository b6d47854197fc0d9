package io.rong.message;

// Stand-in for the Rong IM SDK's voice message: the Uri of the recorded file and its length in
// seconds.

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * No encode here, unlike the SDK's VoiceMessage, which serialises itself.
 */
public class VoiceMessage extends MessageContent {

    private final Uri uri;
    private final int duration;

    private VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }
}
