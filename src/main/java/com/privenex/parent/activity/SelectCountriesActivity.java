/*
 * Lists countries with their dial numbers, read from an assets file chosen by the app language,
 * and saves the one the user taps. The choice goes to the "selectCountries" preferences file,
 * where RechargeActivity reads the "number" key. The screen then closes through AppManager.
 */
package com.privenex.parent.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.adapter.CountriesAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.bean.Zh;
import com.privenex.parent.utils.GsonUtils;
import com.privenex.parent.utils.SystemTool;

import java.util.ArrayList;
import java.util.List;

public class SelectCountriesActivity extends BaseActivity {
    private ListView lv_countries;
    private CountriesAdapter adapter;
    private List<Zh> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_countries);
        setTitle(this, "选择", R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        lv_countries = (ListView) findViewById(R.id.lv_countries);
        // The adapter is built over the same countries list that initEvents fills before
        // setAdapter, so the rows are present when the list is first drawn.
        adapter = new CountriesAdapter(this, countries);
    }

    @Override
    protected void initEvents() {
        // The language tag from SystemTool picks which asset list is loaded.
        String language = SystemTool.getLanguage(this, app.isLanguage());
        List<Zh> countriesList = GsonUtils.readFromAssets(this, language);
        countries.addAll(countriesList);

        lv_countries.setOnItemClickListener(itemClickListener);
        lv_countries.setAdapter(adapter);
        titleListener(this, listener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Zh country = countries.get(position);

            // 存储到sharedPreferences中
            SharedPreferences countries_Preferences = getSharedPreferences("selectCountries", MODE_PRIVATE);
            SharedPreferences.Editor editor = countries_Preferences.edit();
            editor.putString("name", country.getName());
            editor.putString("number", country.getNumber());
            // v_code is the 1-based row index stored as a string, so the first row stores "1".
            editor.putString("v_code", String.valueOf(position + 1));
            Log.e("htLog", String.valueOf(position + 1));
            // commit writes synchronously, so the values are saved before this screen closes and
            // the previous one resumes.
            editor.commit();

            AppManager.getInstance().finish(SelectCountriesActivity.this);
            overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    AppManager.getInstance().finish(SelectCountriesActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
            }
        }
    };

}
