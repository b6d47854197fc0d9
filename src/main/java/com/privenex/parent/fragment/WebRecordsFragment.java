package com.privenex.parent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.WebRecordsAdapter;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.WebRecords;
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

/**
 * 上网记录
 */
public class WebRecordsFragment extends Fragment {

    private View view;
    private LoadingLayout ll_empty;
    private MyRecyclerView rv_recycler;
    private Button btn_delete;

    private WebRecordsAdapter adapter;
    private List<WebRecords> list = new ArrayList<>();
    /**
     * Group i of the response is labelled days[i], so the response must list at most seven day
     * groups, newest first: index 0 is today, index 1 yesterday.
     */
    String[] days = {"第一天","第二天","第三天","第四天","第五天","第六天","第七天"};
    private HttpContract http;
    private RotateDialog dialog;
    private MApplication app;
    private boolean isDelete = false;
    private boolean isChildren = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web_records,container,false);
        initViews();
        initEvents();
        initDatas();
        return view;
    }

    private void initViews() {
        app = (MApplication) getActivity().getApplication();
        isChildren = getArguments().getBoolean("isChildren");
        ll_empty = (LoadingLayout) view.findViewById(R.id.ll_empty);
        ll_empty.setLoadingLayout(R.drawable.web_empty, getResources().getString(R.string.no_web_history));
        rv_recycler = (MyRecyclerView) view.findViewById(R.id.rv_recycler);
        rv_recycler.setOnRefreshListener(refreshListener);
        rv_recycler.setDecoration(true);
        list.clear();
        adapter = new WebRecordsAdapter(list);
        dialog = new RotateDialog(getActivity());
        initDays();
    }

    private void initDays() {
        // Language "2" gets the Chinese label for today; any other value gets the English one.
        if(app.isLanguage().equals("2")) {
            days[0] = "今天";
        }else{
            days[0] = "Today";
        }
        // Each label is built from TimeUtils.getDays(-n), for the day n days ago.
        days[1] = TimeUtils.getDays(-1);
        days[2] = TimeUtils.getDays(-2);
        days[3] = TimeUtils.getDays(-3);
        days[4] = TimeUtils.getDays(-4);
        days[5] = TimeUtils.getDays(-5);
        days[6] = TimeUtils.getDays(-6);
    }

    private void initEvents() {
        http = new ActivityModel();
        rv_recycler.setAdapter(adapter);
    }

    private void initDatas() {
        if(isChildren){
            try {
                http.SelectWebHistory(app.isCurrentChildrenId(),app.getToken(),httpBack,getActivity());
            } catch (EmptyException e) {
                e.printStackTrace();
            }
        }else{
            ll_empty.setErrorType(LoadingLayout.NODATA);
        }

    }


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
        }
    };


    ViewContract.View.ViewWebRecords<List<List<WebRecords>>> httpBack = new ViewContract.View.ViewWebRecords<List<List<WebRecords>>>() {
        @Override
        public void onSuccess(List<List<WebRecords>> ll) {
            isDelete = false;
            if(ListUtils.isEmpty(ll)){
                ll_empty.setErrorType(LoadingLayout.NODATA);
            }else {
                ll_empty.dismiss();
                for (int i = 0; i < ll.size(); i++) {
                    List<WebRecords> l = ll.get(i);
                    if (!ListUtils.isEmpty(l)) {
                        // A type-1 header row goes before each non-empty day's records; empty days
                        // get neither a header nor rows.
                        WebRecords header = new WebRecords();
                        header.setTitle(days[i]);
                        header.setType(1);
                        list.add(header);
                        // Set once any record is loaded; delete() sends its request only when this
                        // is true.
                        isDelete = true;
                        list.addAll(l);
                    }
                }
                // The outer list can be non-empty while every day in it is empty; in that case the
                // empty state is shown.
                if (isDelete) {
                    adapter.notifyDataSetChanged();
                } else {
                    ll_empty.setErrorType(LoadingLayout.NODATA);
                }
            }
        }

        @Override
        public void onFailure(String msg) {
            Toast.makeText(WebRecordsFragment.this.getActivity(), msg,Toast.LENGTH_SHORT).show();
        }
    };

    ViewContract.View.ViewDeleteWebRecords deleteHttpBack = new ViewContract.View.ViewDeleteWebRecords() {
        @Override
        public void onResult(String msg) {
            // A successful delete clears every local row, whatever message comes back.
            list.clear();
            isDelete = false;
            adapter.notifyDataSetChanged();
            ll_empty.setErrorType(LoadingLayout.NODATA);
        }

        @Override
        public void onFailure(String msg) {
            Toast.makeText(WebRecordsFragment.this.getActivity(), getResources().getString(R.string.marker_error_delete),Toast.LENGTH_SHORT).show();

        }

        @Override
        public void show() {
            // The model calls show and cancel around the delete request to display the spinner.
            dialog.show();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }
    };


    MyRecyclerView.OnRefreshListener refreshListener = new MyRecyclerView.OnRefreshListener() {
        @Override
        public void top() {
            // onSuccess appends, so the old rows are cleared before reloading.
            if(!ListUtils.isEmpty(list)){
                list.clear();
                adapter.notifyDataSetChanged();
            }
            initDatas();
        }

        @Override
        public void bottom() {
            rv_recycler.closeLoading();
        }
    };


    public void delete() {
        // This local BackDialog shadows the RotateDialog field, so dismiss() inside the listener
        // closes the confirmation dialog.
        BackDialog dialog = new BackDialog(getActivity());
        dialog.setContent(getResources().getString(R.string.clear_web_notify));
        dialog.setMipcaListener(new BackDialog.MipcaListener() {
            @Override
            public void done() {
                dialog.dismiss();
                // Confirming with nothing loaded only closes the dialog; no request is sent.
                if(isDelete) {
                    try {
                        http.DeleteWebHistory(app.isCurrentChildrenId(), app.getToken(), deleteHttpBack, getActivity());
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
