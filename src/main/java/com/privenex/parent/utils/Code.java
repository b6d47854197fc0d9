/*
 * Maps a numeric response code to a message string, mostly loaded from string resources through
 * the given context. Many codes share one generic message, and a few return literal Chinese text
 * instead of a resource. Unlisted codes return null. Code 1033 acts instead of returning text: it
 * closes other activities through AppManager, opens LoginActivity and finishes the caller, then
 * returns null. Callers must therefore treat null as nothing to show.
 */
package com.privenex.parent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privenex.parent.R;
import com.privenex.parent.activity.LoginActivity;
import com.privenex.parent.base.AppManager;

public class Code {

    /**
     * context is used for every resource lookup. For code 1033 it is also cast to Activity, so
     * passing an application context with that code throws ClassCastException.
     */
    public static String code(final Context context, int code) {
        String message = null;
        switch (code) {
            // 201, -1, -2, 1001 to 1004, 1006 to 1011, 1025, 1027, 1031 and 1032 all resolve to
            // the same code_saozuoshibai string. In this block only 1005 has its own message.
            case 201:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1001:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1002:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1003:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1004:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1005:
                message = context.getResources().getString(R.string.code_lianggertle);
                break;
            case 1006:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1007:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1008:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1009:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1010:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1011:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case -1:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case -2:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1012:
                message = context.getResources().getString(R.string.login_response_1012);
                break;
            case 1013:
                message = context.getResources().getString(R.string.login_response_1013);
                break;
            case 1014:
                message = context.getResources().getString(R.string.login_response_1014);
                break;
            case 1015:
                message = context.getResources().getString(R.string.login_response_1015);
                break;
            case 1016:
                message = context.getResources().getString(R.string.login_response_1016);
                break;
            case 1017:
                message = context.getResources().getString(R.string.login_response_1017);
                break;
            case 1018:
                message = context.getResources().getString(R.string.login_response_1018);
                break;
            case 1019:
                message = context.getResources().getString(R.string.login_response_1019);
                break;
            case 1020:
                message = context.getResources().getString(R.string.login_response_1020);

                break;
            case 1021:
                message = context.getResources().getString(R.string.login_response_1021);
                break;
            case 1022:
                message = context.getResources().getString(R.string.login_response_1022);
                break;
            // 1023 yields a non-null string with no text, which differs from the null returned for
            // unlisted codes.
            case 1023:
                message = "";
                break;
            case 1024:
                message = context.getResources().getString(R.string.login_response_1024);
                break;
            case 1025:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            // 1026 reuses the 1021 message rather than a resource of its own.
            case 1026:
                message = context.getResources().getString(R.string.login_response_1021);
                break;
            case 1027:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            // 1030 and 1037 return fixed literals rather than resources, so they do not change
            // with the app's locale.
            case 1030:
                message = "订单支付失败";
                break;
            case 1031:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;
            case 1032:
                message = context.getResources().getString(R.string.code_saozuoshibai);
                break;

            case 1033:
                // 关闭其它页面并回到登录页
                AppManager.getInstance().finishOthers(context.getClass());
                context.startActivity(new Intent(context, LoginActivity.class));
                AppManager.getInstance().finish((Activity) context);
                break;

            case 1036:
                message = context.getResources().getString(R.string.login_response_1036);
                break;

            case 1037:
                message = "订单在等待支付状态";
                break;

            // Unlisted codes, e.g. 200, 1028, 1034 or 1035, land here and return null.
            default:
                break;
        }

        return message;
    }
}
