/*
 * Shows a child's app usage over up to seven days, fetched through ActivityModel when the
 * isChildren argument is set. The response is flattened into one list: each day that has apps gets
 * a header item with its day label and total use time, followed by that day's app entries. A pull
 * at the top clears the list and fetches again. delete() asks for confirmation before sending a
 * delete request, and a reply empties the list. isDelete records whether the last load produced
 * anything to delete.
 */
package com.privenex.parent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.AppRecordsAdapter;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.AppRecordsFrag;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.BackDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.ActivityModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.TimeUtils;
import com.privenex.parent.view.LoadingLayout;
import com.privenex.parent.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AppRecordsFragment extends Fragment
{
    private View view;
    private MApplication app;
    private HttpContract http;
    private Button btn_delete;
    private LoadingLayout ll_empty;
    private MyRecyclerView rv_recycler;
    private AppRecordsAdapter adapter;
    private RotateDialog dialog;
    /**
     * Given to AppRecordsAdapter at creation and only cleared or appended to, so the adapter keeps
     * seeing the same object.
     */
    private List<AppRecordsFrag.AppInfoBean> apps = new ArrayList<>();
    /**
     * Labels are indexed by each record's position in the response. initDays overwrites all seven:
     * index 0 gets a language-dependent word for today, and 1 to 6 get TimeUtils.getDays(-1) to
     * getDays(-6).
     */
    String[] days = {"第一天","第二天","第三天","第四天","第五天","第六天","第七天"};
    private boolean isDelete = false;
    private boolean isChildren = false;
    public AppRecordsFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // View setup, adapter attachment and the first fetch all run here, so the fetch starts as
        // soon as the layout is inflated.
        view = inflater.inflate(R.layout.fragment_app_record, container, false);
        initViews();
        initEvents();
        initDatas();
        return view;
    }

    private void initViews()
    {
        app = (MApplication) getActivity().getApplication();
        // When isChildren is false, no fetch is made and initDatas shows the no-data state
        // instead.
        isChildren = getArguments().getBoolean("isChildren");
        ll_empty = (LoadingLayout) view.findViewById(R.id.ll_empty);
        ll_empty.setLoadingLayout(R.drawable.app_empty, getResources().getString(R.string.no_app_history));
        rv_recycler = (MyRecyclerView) view.findViewById(R.id.rv_recycler);
        rv_recycler.setOnRefreshListener(refreshListener);
        rv_recycler.setDecoration(true);
        apps.clear();
        adapter = new AppRecordsAdapter(getActivity(), apps);
        // Spinner that the delete callback shows and cancels around the request.
        dialog = new RotateDialog(getActivity());
        http = new ActivityModel();
        // Must follow the app assignment above, because initDays reads the language from it.
        initDays();
    }

    private void initEvents()
    {
        rv_recycler.setAdapter(adapter);
    }

    private void initDatas()
    {
        // NODATA is the state set whenever there is nothing to list.
        if(isChildren)
        {
            try
            {
                // An EmptyException is only printed; no data arrives, and the list and empty
                // layout stay as they were.
                http.SelectAppTime(app.isCurrentChildrenId(), app.getToken(), httpBack, getActivity());
            } catch (EmptyException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ll_empty.setErrorType(LoadingLayout.NODATA);
        }
    }

    ViewContract.View.ViewWebRecords<List<AppRecordsFrag>> httpBack = new ViewContract.View.ViewWebRecords<List<AppRecordsFrag>>()
    {
        @Override
        public void onSuccess(List<AppRecordsFrag> list)
        {
            // Reset first, so a response with no apps on any day leaves delete() with nothing to
            // send.
            isDelete = false;
            if(ListUtils.isEmpty(list))
            {
                ll_empty.setErrorType(LoadingLayout.NODATA);
            }
            else
            {
                ll_empty.dismiss();
                // Items are collected here and added to apps only when at least one day had apps.
                List<AppRecordsFrag.AppInfoBean> appList = new ArrayList<>();
                List<String> dayTotals=new ArrayList<>();
                // Example: records [day 0 with 2 apps, null, day 2 with 1 app] produce
                // header(days[0]), 2 apps, header(days[2]), 1 app. The null record still uses up
                // index 1, and labels exist for at most seven records.
                for(int i = 0; i < list.size(); i++)
                {

                    AppRecordsFrag ar = list.get(i);
                    if(ar != null){
                        // Each non-null day's total is collected here, but the list is only
                        // written to the log below.
                        dayTotals.add(ar.getAll_use_time());

                        if(!ListUtils.isEmpty(ar.getApp_info()))
                        {
                            AppRecordsFrag.AppInfoBean header = new AppRecordsFrag.AppInfoBean();
                            header.setApp_name(days[i]);
                            // This item gets type 1 and the day total in ttt, unlike the app
                            // entries added after it.
                            header.setType(1);
                            header.setTtt(ar.getAll_use_time());
                            appList.add(header);
                            // Set while any loaded day has apps. delete() only sends the
                            // request while it is set.
                            isDelete = true;
                            appList.addAll(ar.getApp_info());
                        }
                    }


                }
                for (int i=0;i<dayTotals.size();i++){
                    Log.e("actRdActivity","...jintian:"+i+"..."+dayTotals.get(i));
                }
                if(isDelete)
                {
                    apps.addAll(appList);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    ll_empty.setErrorType(LoadingLayout.NODATA);
                }
            }
        }

        @Override
        public void onFailure(String msg)
        {
            // Failure only shows a toast; the list and empty layout keep their previous state.
            Toast.makeText(getActivity(), getResources().getString(R.string.connect_out), Toast.LENGTH_SHORT).show();
        }
    };

    MyRecyclerView.OnRefreshListener refreshListener = new MyRecyclerView.OnRefreshListener()
    {
        @Override
        public void top()
        {
            // Cleared before refetching because onSuccess only appends; without this, a refresh
            // would duplicate every row.
            if(!ListUtils.isEmpty(apps))
            {
                apps.clear();
                adapter.notifyDataSetChanged();
            }
            initDatas();
        }

        @Override
        public void bottom()
        {
            // There is no paging, so a pull at the bottom just ends the loading indicator.
            rv_recycler.closeLoading();
        }
    };

    public void delete()
    {
        // A local confirmation dialog, separate from the dialog field that serves as the request
        // spinner.
        final BackDialog dialog = new BackDialog(getActivity());
        dialog.setContent(getResources().getString(R.string.clear_app_notify));
        dialog.setMipcaListener(new BackDialog.MipcaListener()
        {
            @Override
            public void done()
            {
                dialog.dismiss();
                if(isDelete)
                {
                    try
                    {
                        http.DeleteAppTime(app.isCurrentChildrenId(), app.getToken(), deleteHttpBack, getActivity());
                    } catch (EmptyException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel()
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    ViewContract.View.ViewDeleteWebRecords deleteHttpBack = new ViewContract.View.ViewDeleteWebRecords()
    {
        @Override
        public void onResult(String msg)
        {
            // Any reply through onResult is handled the same way, whatever msg holds: the list,
            // the flag and the empty layout all reset.
            apps.clear();
            isDelete = false;
            adapter.notifyDataSetChanged();
            ll_empty.setErrorType(LoadingLayout.NODATA);
        }

        @Override
        public void onFailure(String msg)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.marker_error_delete), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void show()
        {
            dialog.show();
        }

        @Override
        public void cancel()
        {
            dialog.cancel();
        }
    };

    View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            switch (id)
            {
                default:
                    break;
            }
        }
    };

    private void initDays(){
        // The language code is compared to zh-cn exactly, case included; any other value gets the
        // English label.
        if(app.isLanguage().equals("zh-cn")){
            days[0] = "今天";
        }else {
            days[0] = "Today";
        }
        days[1] = TimeUtils.getDays(-1);
        days[2] = TimeUtils.getDays(-2);
        days[3] = TimeUtils.getDays(-3);
        days[4] = TimeUtils.getDays(-4);
        days[5] = TimeUtils.getDays(-5);
        days[6] = TimeUtils.getDays(-6);
    }
}
