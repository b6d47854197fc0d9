/*
 * A language picker screen that lists four choices (follow the system, English, Simplified Chinese
 * and Traditional Chinese) and marks the stored choice from app.isLanguage(). Tapping a different
 * entry saves its id, relaunches the app's launch activity and finishes every activity AppManager
 * tracks. The back button closes the screen with a zoom animation.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.LanguageAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.bean.Language;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BaseActivity {
    public MApplication app;

    private ListView lv_list;
    /**
     * Replaced in initViews by getData(). The click listener edits this same list object, from
     * which the adapter was built, before notifying the adapter.
     */
    private List<Language> list = new ArrayList<Language>();
    private LanguageAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        setTitle(LanguageActivity.this, getResources().getString(R.string.title_language),
                R.drawable.common_icon_back, 0);

        initViews();
        initEvents();

    }


    @Override
    protected void initViews() {
        // Must be assigned before getData(), which reads the stored language through app.
        app = (MApplication) getApplication();

        lv_list = (ListView) findViewById(R.id.lv_list);

        list = getData();
        adapter = new LanguageAdapter(this, list);
    }

    @Override
    protected void initEvents() {
        titleListener(LanguageActivity.this, listener);
        // The adapter only exists after initViews(), so onCreate must call initViews() before
        // initEvents().
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(itemClickListener);
    }

    private List<Language> getData() {
        // The stored value must be non-null, or equals() throws. If it matches none of the four
        // ids, every entry keeps type 0 and nothing shows as selected.
        String language_curr = app.isLanguage();
        List<Language> lists = new ArrayList<Language>();

        Language mData = new Language();
        // These ids are what app.isLanguage(id) stores and what each option is compared against.
        // Type 1 marks the selected entry and type 0 the rest.
        mData.id = "sys";
        mData.name = getResources().getString(R.string.setting_language_follow);
        if (language_curr.equals("sys")) {
            mData.type = 1;
        } else {
            mData.type = 0;
        }
        lists.add(mData);

        Language mData2 = new Language();
        mData2.id = "en";
        mData2.name = "English";
        if (language_curr.equals("en")) {
            mData2.type = 1;
        } else {
            mData2.type = 0;
        }
        lists.add(mData2);

        Language mData3 = new Language();
        mData3.id = "zh-cn";
        mData3.name = "中文简体";
        if (language_curr.equals("zh-cn")) {
            mData3.type = 1;
        } else {
            mData3.type = 0;
        }
        lists.add(mData3);

        Language mData4 = new Language();
        mData4.id = "zh-tw";
        mData4.name = "中文繁體";
        if (language_curr.equals("zh-tw")) {
            mData4.type = 1;
        } else {
            mData4.type = 0;
        }
        lists.add(mData4);

        return lists;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
            String language_now = app.isLanguage();

            Language mLanguage = (Language) parent.getItemAtPosition(position);
            // Nothing to do when the current language is picked again
            if (mLanguage.id.equals(language_now)) {
                return;
            }
            mLanguage.type = 1;

            // For example, with "en" stored and "zh-tw" tapped at position 3, entries 0 to 2 get
            // type 0, and entry 3 gets type 1 and triggers the save and restart.
            for (int i = 0; i < list.size(); i++) {
                if (LanguageActivity.this.list.get(i).id.equals(mLanguage.id)) {
                    LanguageActivity.this.list.get(i).type = 1;

                    app.isLanguage(mLanguage.id);

                    // Restart the app so the new language takes effect
                    Intent intent = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    // Closes the old activities so that only the relaunched screen remains, built
                    // with the new language.
                    AppManager.getInstance().finishAll();
                } else {
                    LanguageActivity.this.list.get(i).type = 0;
                }
            }

            adapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    LanguageActivity.this.finish();
                    // Also removes this screen from AppManager's record of open activities.
                    AppManager.getInstance().finish(LanguageActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
            }

        }
    };

}
