package com.privenex.parent.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privenex.parent.R;
import com.privenex.parent.base.OnphotoListener;

/**
 * Bottom popup to pick a photo source: camera reports confirm(1), album confirm(0); cancel just
 * closes it.
 */
public class OnPhotoDialog extends PopupWindow implements View.OnClickListener {

    private OnphotoListener listener;

    public OnPhotoDialog(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_on_photo, null);
        view.findViewById(R.id.tv_photo_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_photo_album).setOnClickListener(this);
        view.findViewById(R.id.tv_photo_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.BottomDialog_Animation);
    }

    public void SetOnphotolistener(OnphotoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (listener == null || id == R.id.tv_photo_cancel) {
            return;
        }
        listener.confirm(id == R.id.tv_photo_camera ? 1 : 0);
    }
}
