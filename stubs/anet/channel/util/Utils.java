package anet.channel.util;

// Stand-in for the push SDK's network helper: only the application Context it keeps, set when
// PushAgent.getInstance is first called.

import android.content.Context;

public class Utils {

    public static Context context;
}
