package cn.sharesdk.framework;

// Stand-in for ShareSDK's result listener of a platform action (user info, share).

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
