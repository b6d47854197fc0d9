/*
 * Unlike ShareSDK's Platform, nothing here contacts a platform app or website. Sign-in succeeds
 * only with an account given through ShareSDK.registerAccount; otherwise listeners get onCancel,
 * and onError is never called. share completes with a copy of the given params as its result.
 */
package cn.sharesdk.framework;

// Stand-in for ShareSDK's platform (WeChat, QQ, Weibo, ...): no platform app or web sign-in here.
// authorize/showUser sign in only with an account a test or try registered through
// ShareSDK.registerAccount (one sign-in per registration), else it reports cancel; share reports
// complete. Listener calls run on the main thread.

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    /** What to share: title, text, links, image, share type. */
    public static class ShareParams {

        final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageData(Bitmap image) {
            values.put("imageData", image);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean sso = true;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true: sign in through the platform's app; false: through its web page. */
    public void SSOSetting(boolean disable) {
        sso = !disable;
    }

    public boolean isValid() {
        return db.isValid();
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount() {
        db.clear();
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** Signs in (if not signed in yet) and reports the account. */
    public void authorize() {
        signInAndReport(ACTION_AUTHORIZING);
    }

    /** Reports the signed-in user's info, signing in first when not authorized. */
    public void showUser(String account) {
        signInAndReport(ACTION_USER_INFOR);
    }

    private void signInAndReport(final int action) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!db.isValid()) {
                    String[] user = ShareSDK.takeAccount(name);
                    if (user == null) {
                        if (listener != null) {
                            listener.onCancel(Platform.this, action);
                        }
                        return;
                    }
                    db.set(user[0], user[1], null, null);
                }
                if (listener != null) {
                    HashMap<String, Object> info = new HashMap<>();
                    info.put("id", db.getUserId());
                    info.put("nickname", db.getUserName());
                    listener.onComplete(Platform.this, action, info);
                }
            }
        });
    }

    public void share(ShareParams params) {
        final HashMap<String, Object> result = new HashMap<>(params.values);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, result);
                }
            }
        });
    }
}
