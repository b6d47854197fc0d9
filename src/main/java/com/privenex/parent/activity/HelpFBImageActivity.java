/*
 * Full-screen viewer that loads the image named by the Intent's "url" extra with Glide and closes
 * on a tap on the image or its background.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.privenex.parent.R;

public class HelpFBImageActivity extends AppCompatActivity {
    private RelativeLayout activity_help_fbimage;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_fbimage);
        initViews();
        initEvents();
        initDataList();
    }

    /**
     * Runs after initViews because it loads into image.
     */
    private void initDataList() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A null or empty url leaves the view blank; DiskCacheStrategy.SOURCE caches the
        // downloaded original rather than resized copies.
        if(url!=null && !url.isEmpty()){
            Glide.with(getApplicationContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(image);
        }
    }

    protected void initViews() {
        activity_help_fbimage = (RelativeLayout) findViewById(R.id.activity_help_fbimage);
        image = (ImageView) findViewById(R.id.activity_help_fbimage_image);


    }

    protected void initEvents() {
        activity_help_fbimage.setOnClickListener(listener);
        image.setOnClickListener(listener);
    }
    /**
     * Shared by the root layout and the image, so any tap finishes the viewer.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
