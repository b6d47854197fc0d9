/*
 * Gives every screen a shared lifecycle and title-bar toolkit. onCreate registers the activity
 * with AppManager, requests a custom window title and applies the language stored in MApplication,
 * and onDestroy hands the same instance to AppManager.finish. Subclasses supply initViews and
 * initEvents and may override the empty initDatas, but nothing in this class calls them, so each
 * subclass decides when they run. The setTitle overloads attach the app_title layout and fill its
 * title text, left icon and right icon or right text, optionally tinting the bar; titleListener
 * then wires its two tap areas. Helpers cover explicit navigation, short toasts, string lookup and
 * a back key that closes with an animation.
 */
package com.privenex.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.parent.base.AppManager;
import com.privenex.parent.utils.SystemTool;

/**
 * @description 所有activity的基类，包括常用的一些方法
 */
public abstract class BaseActivity extends Activity {

    /**
     * Set in onCreate by casting getApplication(), so it is null before that, and the cast throws
     * ClassCastException unless the manifest names MApplication as the application class.
     */
    public MApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppManager.getInstance().add(this);
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is added, so subclasses have to
        // call setContentView only after super.onCreate. The title layout itself is attached
        // later, by setFeatureInt in setTitle.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        app = (MApplication) getApplication();
        // 设置语言
        SystemTool.setLanguage(this, app.isLanguage());
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    // 初始化视图
    abstract protected void initViews();

    // 初始化事件
    abstract protected void initEvents();

    // 初始化数据
    protected void initDatas() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().finish(this);
    }

    /**
     * @description 跳转到下一个Activity，一般情况下不携带任何参数
     */
    protected void gotoActivity(Activity activity, Class<?> clazz) {
        // Builds an explicit intent from the passed activity but starts it through this one. The
        // current screen is not finished and no transition is set.
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        startActivity(intent);

    }

    /**
     * @description 携带参数页面跳转
     */
    protected void gotoActivity(Activity activity, Class<?> clazz, Bundle buld) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        // The bundle's entries become the intent's extras, which the target reads through
        // getIntent().getExtras().
        intent.putExtras(buld);
        startActivity(intent);

    }

    /**
     * 设置标题，其中包括，title上的标题，左边图标，右边图标
     *
     */

    public void setTitle(Activity context, String title, int leftimage,
                         int rightimage) {
        // setFeatureInt attaches app_title as the window title, and every id looked up below lives
        // in that layout, so this step must come first. It only works on an activity that
        // requested FEATURE_CUSTOM_TITLE, as BaseActivity.onCreate does, and only after that
        // activity's content view is set.
        context.getWindow()
                .setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.app_title);
        // A null title leaves whatever text app_title already holds.
        if (title != null) {
            ((TextView) context.findViewById(R.id.txt_title)).setText(title);
        }

        // 0 means no icon, because valid resource ids are nonzero. A nonzero id becomes the
        // background of img_back and shows its fanhui container; with 0, both fanhui and img_right
        // are hidden.
        if (leftimage != 0) {
            context.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
            context.findViewById(R.id.img_back).setBackgroundResource(leftimage);
            context.findViewById(R.id.fanhui).setVisibility(View.VISIBLE);
        } else {
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
            context.findViewById(R.id.fanhui).setVisibility(View.GONE);
        }

        // A nonzero id shows the second-right slot with that drawable, and 0 hides it. img_right
        // is set to GONE on both paths, so this overload never leaves it visible.
        if (rightimage != 0) {
            context.findViewById(R.id.img_secondright_layout).setVisibility(
                    View.VISIBLE);
            context.findViewById(R.id.img_secondright).setBackgroundResource(
                    rightimage);
            ((Button) context.findViewById(R.id.img_right))
                    .setVisibility(View.GONE);
        } else {
            context.findViewById(R.id.img_secondright).setVisibility(View.GONE);
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
        }
    }

    /**
     * Runs the same steps as the four-int overload, then applies an optional bar colour.
     */
    public void setTitle(Activity context, String title, int leftimage,
                         int rightimage, String bgcolor) {
        context.getWindow()
                .setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.app_title);
        if (title != null) {
            ((TextView) context.findViewById(R.id.txt_title)).setText(title);
        }
        if (leftimage != 0) {
            context.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
            context.findViewById(R.id.img_back).setBackgroundResource(leftimage);
            context.findViewById(R.id.fanhui).setVisibility(View.VISIBLE);
        } else {
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
            context.findViewById(R.id.fanhui).setVisibility(View.GONE);
        }
        if (rightimage != 0) {
            context.findViewById(R.id.img_secondright_layout).setVisibility(
                    View.VISIBLE);
            context.findViewById(R.id.img_secondright).setBackgroundResource(
                    rightimage);
            ((Button) context.findViewById(R.id.img_right))
                    .setVisibility(View.GONE);
        } else {
            context.findViewById(R.id.img_secondright).setVisibility(View.GONE);
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
        }

        // bgcolor goes through Color.parseColor, which takes forms such as "#3F51B5" or
        // "#803F51B5" and throws IllegalArgumentException on anything it cannot parse. The title
        // text turns white only when a title was given; otherwise its colour is left alone.
        if (bgcolor != null) {
            context.findViewById(R.id.title_layout).setBackgroundColor(Color.parseColor(bgcolor));
            if (title != null) {
                ((TextView) context.findViewById(R.id.txt_title)).setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Shows text on the right instead of an icon, with the same left-icon and bar-colour handling
     * as the int version.
     */
    public void setTitle(Activity context, String title, int leftimage,
                         String rightimage, String bgcolor) {
        context.getWindow()
                .setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.app_title);
        if (title != null) {
            ((TextView) context.findViewById(R.id.txt_title)).setText(title);
        }
        if (leftimage != 0) {
            context.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
            context.findViewById(R.id.img_back).setBackgroundResource(leftimage);
            context.findViewById(R.id.fanhui).setVisibility(View.VISIBLE);
        } else {
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
            context.findViewById(R.id.fanhui).setVisibility(View.GONE);
        }
        // A non-null right text hides both right icons and shows the text. Null only clears the
        // text to "", so txt_right_title stays in place but empty.
        if (rightimage != null) {
            context.findViewById(R.id.img_secondright).setVisibility(View.GONE);
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
            ((TextView) context.findViewById(R.id.txt_right_title)).setText(rightimage);
        } else {
            ((TextView) context.findViewById(R.id.txt_right_title)).setText("");
        }

        if (bgcolor != null) {
            context.findViewById(R.id.title_layout).setBackgroundColor(Color.parseColor(bgcolor));
            if (title != null) {
                ((TextView) context.findViewById(R.id.txt_title)).setTextColor(Color.parseColor("#ffffff"));
            }
            // The right text turns white only when one was given, which matches the rule for the
            // title above.
            if (rightimage != null) {
                ((TextView) context.findViewById(R.id.txt_right_title)).setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * 设置标题，其中包括，title上的标题，左边图标，右边标题
     */

    public void setTitle(Activity context, String title, int leftimage,
                         String rightimage) {
        // This variant puts text on the right and takes no colour, so text colours stay as the
        // layout defines them.
        context.getWindow()
                .setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.app_title);
        if (title != null) {
            ((TextView) context.findViewById(R.id.txt_title)).setText(title);
        }

        if (leftimage != 0) {
            context.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
            context.findViewById(R.id.img_back).setBackgroundResource(leftimage);
            context.findViewById(R.id.fanhui).setVisibility(View.VISIBLE);
        } else {
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
            context.findViewById(R.id.fanhui).setVisibility(View.GONE);
        }
        if (rightimage != null) {
            context.findViewById(R.id.img_secondright).setVisibility(View.GONE);
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
            ((TextView) context.findViewById(R.id.txt_right_title)).setText(rightimage);
        } else {
            ((TextView) context.findViewById(R.id.txt_right_title)).setText("");
        }
    }

    /**
     * 设置标题栏，参数为空时隐藏对应的标题、左边控件、右边控件
     */

    public void setTitle(Activity context, String title, String leftimgae,
                         String rightimage) {
        // Only visibility changes here. Each null argument hides its element, and a non-null
        // string is never written into a view, so non-null values leave the element as app_title
        // defines it.
        context.getWindow()
                .setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.app_title);
        if (title == null) {
            ((TextView) context.findViewById(R.id.txt_title))
                    .setVisibility(View.GONE);
        }
        if (leftimgae == null) {
            context.findViewById(R.id.img_back).setVisibility(View.GONE);
            context.findViewById(R.id.fanhui).setVisibility(View.GONE);
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
        }
        if (rightimage == null) {
            context.findViewById(R.id.img_secondright).setVisibility(View.GONE);
            context.findViewById(R.id.img_right).setVisibility(View.GONE);
            ((TextView) context.findViewById(R.id.txt_right_title))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮监听
     */
    public void titleListener(Activity context, View.OnClickListener listener) {
        // Both tap areas share one listener, which must tell them apart by View.getId(). Call this
        // after setTitle: the ids exist only once app_title is attached, and findViewById returns
        // null before that.
        context.findViewById(R.id.ll_back).setOnClickListener(listener);
        context.findViewById(R.id.ll_right).setOnClickListener(listener);
    }

    /**
     * @description 用于显示toast信息
     */
    protected void Toast(String text) {

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void Toast(int id) {
        // getString throws Resources.NotFoundException when id is not a string resource.
        String text = this.getResources().getString(id);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

    }

    public String getResourcesString(int id) {
        return this.getResources().getString(id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press on key-down finishes the screen; any other key goes straight to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            // overridePendingTransition has to follow finish directly to apply to this closing
            // transition. The event is still passed on to super, and its result is returned.
            overridePendingTransition(R.anim.zoom_in_finish,
                    R.anim.zoom_out_finish);
        }
        return super.onKeyDown(keyCode, event);
    }
}
