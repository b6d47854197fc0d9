/*
 * Covers content with a white panel that shows a spinner while loading, or an image and text for
 * the error and empty states, and forwards taps to one listener. setErrorType switches between
 * states and records the state in mErrorState, which getErrorState, isLoadError and isLoading read
 * back. setLoadingLayout stores the image id and text that the error and empty states use, so it
 * has to be called before setErrorType for them to appear. Taps reach the listener only while
 * clickEnable is true, and the loading state turns it off.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.utils.StringUtils;

/**
 * 通用类，包括空数据，网络请求异常等情况显示的布局和界面
 */
public class LoadingLayout extends LinearLayout implements View.OnClickListener {

    /**
     * 加载异常常量
     */
    public static final int NETWORK_ERROR = 1;
    /**
     * 加载中常量
     */
    public static final int NETWORK_LOADING = 2;
    /**
     * 空布局常量
     */
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;
    public static final int HTTP_ERROR = 5;
    private View.OnClickListener listener;
    private int mErrorState = NETWORK_LOADING;// 保存加载异常类型
    public ImageView img;
    private TextView tv_text;
    private ProgressBar animProgress;
    private boolean clickEnable = true;
    /**
     * Image resource for the error and empty states; 0 means none was given, so the image view
     * keeps whatever it already shows.
     */
    private int srcId = 0;
    private String srcText = null;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public LoadingLayout(Context context) {
        super(context);
        init();
    }

    public void setLoadingLayout(int src, String text) {
        srcId = src;
        srcText = text;
    }

    /**
     * 初始化View
     */
    private void init() {
        View view = View.inflate(getContext(), R.layout.view_error_layout, null);
        img = (ImageView) view.findViewById(R.id.img_error_layout);
        tv_text = (TextView) view.findViewById(R.id.tv_error_layout);
        animProgress = (ProgressBar) view.findViewById(R.id.animProgress);
        setBackgroundColor(Color.WHITE);
        setOnClickListener(this);
        // The panel starts visible in the loading state, with taps disabled until another state is
        // chosen.
        setErrorType(NETWORK_LOADING);
        // Taps on the image pass the same clickEnable and listener checks as taps on the panel
        // itself.
        img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickEnable && listener != null) {
                    listener.onClick(v);
                }
            }
        });
        addView(view);
    }

    @Override
    public void onClick(View v) {
        if (clickEnable && listener != null) {
            listener.onClick(v);
        }
    }


    public void dismiss() {
        mErrorState = HIDE_LAYOUT;
        setVisibility(View.GONE);
    }

    /**
     * 获取当前状态
     */
    public int getErrorState() {
        return mErrorState;
    }

    /**
     * 判断是否是加载异常
     */
    public boolean isLoadError() {
        return mErrorState == NETWORK_ERROR;
    }

    public boolean isLoading() {
        return mErrorState == NETWORK_LOADING;
    }


    public void setErrorMessage(String message) {
        tv_text.setText(message);
    }

    /**
     * Any exception from setImageResource, such as one for an unknown resource id, is dropped and
     * the current image stays.
     */
    public void setErrorImag(int imgResource) {
        try {
            img.setImageResource(imgResource);
        } catch (Exception e) {
        }
    }

    /**
     * 设置错误提示布局的点击监听事件
     */
    public void setOnLayoutClickListener(View.OnClickListener mListener) {
        this.listener = mListener;
    }

    /**
     * 设置空数据提示信息
     */
    public void setTvNoDataContent() {
        if (!StringUtils.isEmpty(srcText)) {
            tv_text.setText(srcText);
        } else {
            tv_text.setText("");
        }
    }


    /**
     * 设置错误类型
     */
    public void setErrorType(int errorType) {
        // Visibility is set first on every call, so an unknown type still shows the panel while
        // leaving mErrorState and the child views unchanged.
        setVisibility(View.VISIBLE);
        switch (errorType) {
            case NETWORK_LOADING:
                mErrorState = NETWORK_LOADING;
                animProgress.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                // Shows only the spinner and the tip_loading string, and blocks taps until another
                // state is set.
                tv_text.setText(getResources().getString(R.string.tip_loading));
                clickEnable = false;
                break;
            case NETWORK_ERROR:
                mErrorState = NETWORK_ERROR;
                // The error states show srcText, or clear the text when it is empty; NODATA does
                // the same through setTvNoDataContent.
                if (!StringUtils.isEmpty(srcText)) {
                    tv_text.setText(srcText);
                } else {
                    tv_text.setText("");
                }
                boolean netWork = true;
                if (netWork)// 否则为网路请求错误
                {
                    if (srcId != 0)
                        img.setImageResource(srcId);
                } else {
                    if (srcId != 0)
                        img.setImageResource(srcId);
                }
                img.setVisibility(View.VISIBLE);
                animProgress.setVisibility(View.GONE);
                clickEnable = true;
                break;
            case NODATA:
                mErrorState = NODATA;
                if (srcId != 0)
                    img.setImageResource(srcId);
                img.setVisibility(View.VISIBLE);
                animProgress.setVisibility(View.GONE);
                setTvNoDataContent();
                clickEnable = true;
                break;
            case HTTP_ERROR:
                // HTTP_ERROR is recorded as NODATA, so getErrorState never returns HTTP_ERROR and
                // isLoadError is false for it.
                mErrorState = NODATA;
                if (srcId != 0)
                    img.setImageResource(srcId);
                img.setVisibility(View.VISIBLE);
                animProgress.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(srcText)) {
                    tv_text.setText(srcText);
                } else {
                    tv_text.setText("");
                }
                clickEnable = true;
                break;
            case HIDE_LAYOUT:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any GONE, including a direct call from outside, marks the state HIDE_LAYOUT so
        // getErrorState matches what is shown; other values leave the state as it is.
        if (visibility == View.GONE) {
            mErrorState = HIDE_LAYOUT;
        }
        super.setVisibility(visibility);
    }
}
