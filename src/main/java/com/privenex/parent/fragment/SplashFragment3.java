package com.privenex.parent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privenex.parent.R;

public class SplashFragment3 extends Fragment {

    private Button btn_startup;
    private OnStartUpListener onStartUp;

    //启动按钮点击的回调接口
    public interface OnStartUpListener{
        void onClick();
    }   //监听器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash3, container, false);
        btn_startup = (Button) view.findViewById(R.id.btn_startup);
        btn_startup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; a click before setOnStartUpListener has been called
                // does nothing.
                if (onStartUp != null){
                    onStartUp.onClick();
                }
            }
        });
        return view;
    }

    /**
     * Replaces any earlier listener; passing null turns the button into a no-op.
     */
    public void setOnStartUpListener(OnStartUpListener onStartUpListener){
        onStartUp = onStartUpListener;
    }

}
