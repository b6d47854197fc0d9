/*
 * Keeps only id, name, icon and gender, with none of the token or expiry that ShareSDK's store
 * holds.
 */
package cn.sharesdk.framework;

// Stand-in for ShareSDK's per-platform account store: the signed-in user, empty when not
// authorized.

public class PlatformDb {

    private String userId;
    private String userName;
    private String userIcon;
    private String userGender;

    void set(String userId, String userName, String userIcon, String userGender) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.userGender = userGender;
    }

    void clear() {
        set(null, null, null, null);
    }

    boolean isValid() {
        return userId != null;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** "m", "f" or null. */
    public String getUserGender() {
        return userGender;
    }
}
