/*
 * Puts a vertical RecyclerView and a hidden footer inside a SwipeRefreshLayout and reports two
 * events to one OnRefreshListener. A refresh gesture waits animationTime, then calls top and stops
 * the spinner. Each ACTION_UP checks whether the list is at its end and holds a whole number of
 * ten-item pages before it shows the footer and calls bottom. After bottom, the caller must call
 * closeLoading, or no further bottom calls are made.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.privenex.parent.R;
import com.privenex.parent.base.MyDecoration;

/**
 * SwipeRefreshLayout around a vertical RecyclerView with a footer. Pulling down calls top();
 * lifting the finger at the end of a full page calls bottom().
 */
public class MyRecyclerView extends SwipeRefreshLayout {
    private boolean isLoading = false;
    private Integer maxSize = 10;
    private Integer lastSize = 0;
    View view;
    private RecyclerView rv_detail;
    public LinearLayout ll_footer;
    public MyRecyclerView(Context context) {
        super(context);
        init();
    }

    public MyRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init() {
        view = View.inflate(getContext(), R.layout.layout_recyclerview, null);
        addView(view);

        // Passes refreshListener to the inherited SwipeRefreshLayout.setOnRefreshListener; the
        // overload below, taking this class's own OnRefreshListener, only stores the caller's
        // callback. refreshListener is a field initializer, so it is already set here.
        setOnRefreshListener(refreshListener);
        rv_detail = (RecyclerView)view.findViewById(R.id.rv_detail);
        rv_detail.setOverScrollMode(OVER_SCROLL_NEVER);

        // 设置RecyclerView管理器
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_detail.setLayoutManager(manager);

        // 设置Item增加、移除动画
        rv_detail.setItemAnimator(new DefaultItemAnimator());
        ll_footer = (LinearLayout)view.findViewById(R.id.ll_footer);
        ll_footer.setVisibility(View.GONE);
    }

    /**
     * Only true adds a 1 px divider, and each such call adds one more decoration.
     */
    public void setDecoration(boolean b)
    {
        if(b)
        {
            //添加分割线
            MyDecoration decoration = new MyDecoration(1);
            decoration.setSize(1);
            decoration.setColor(0xffeaeaea);
            rv_detail.addItemDecoration(decoration);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:break;
            case MotionEvent.ACTION_UP:isSlideToBottom();    break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setAdapter(RecyclerView.Adapter adapter)
    {
        rv_detail.setAdapter(adapter);
    }

    public void isSlideToBottom()
    {
        // A count that is a multiple of maxSize and at least one page is taken to mean more may
        // follow: 20 items qualify, 25 or 0 do not. The scroll part holds once the visible extent
        // plus the offset reaches the full range, that is, at the end of the list.
        if (rv_detail != null
                && rv_detail.getAdapter() != null
                && rv_detail.getAdapter().getItemCount() % maxSize == 0
                && rv_detail.getAdapter().getItemCount() >= maxSize
                && rv_detail.computeVerticalScrollExtent()
                + rv_detail.computeVerticalScrollOffset() >= rv_detail
                .computeVerticalScrollRange()) {
            // isLoading blocks repeated bottom() calls until closeLoading clears it.
            if (!isLoading && onListener != null) {
                isLoading = true;
                ll_footer.setVisibility(View.VISIBLE);
                onListener.bottom();
            }
        }
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh()
        {
            // top runs animationTime, 1000 ms, after the gesture, and the spinner is stopped
            // whether or not a listener is set.
            postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (onListener != null)
                    {
                        onListener.top();
                    }
                    setRefreshing(false);
                }
            }, animationTime);
        }
    };

    OnRefreshListener onListener;
    public void setOnRefreshListener(OnRefreshListener listener)
    {
        onListener = listener;
    }

    public interface OnRefreshListener
    {
        void top();
        void bottom();
    }

    /**
     * Hides the footer, lets bottom fire again and stops the refresh spinner; call it when loading
     * for either top or bottom ends.
     */
    public void closeLoading()
    {
        ll_footer.setVisibility(View.GONE);
        isLoading = false;
        setRefreshing(false);
    }

    private Integer animationTime = 1000;
}
