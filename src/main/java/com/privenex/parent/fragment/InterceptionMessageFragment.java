package com.privenex.parent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privenex.parent.R;
import com.privenex.parent.adapter.MessageInterceptionAdapter;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.InterMessage;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.InterceptionModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.view.LoadingLayout;
import com.privenex.parent.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信拦截
 */
public class InterceptionMessageFragment extends Fragment {

    /**
     * Shared with the adapter, which holds this same list, so it must be changed in place
     * (clear/addAll) rather than reassigned.
     */
    public MessageInterceptionAdapter adapter;
    public List<InterMessage> smsList = new ArrayList<>();

    private View view;
    private LoadingLayout ll_empty;
    private MyRecyclerView rv_recycler;
    private String deviceId;
    private String token;
    private boolean isChildren = false;
    HttpContract http;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_interception, container, false);
        // The arguments are read without a null check, so this fragment must be created with a
        // Bundle holding childId, token and isChildren.
        Bundle bundle = getArguments();
        this.deviceId = bundle.getString("childId");
        this.token = bundle.getString("token");
        this.isChildren = bundle.getBoolean("isChildren");
        initViews();
        initEvents();
        initDatas();
        return view;
    }

    private void initViews() {
        ll_empty = (LoadingLayout) view.findViewById(R.id.ll_empty);
        ll_empty.setLoadingLayout(R.drawable.icon_news_empty, getResources().getString(R.string.no_message_title));
        rv_recycler = (MyRecyclerView) view.findViewById(R.id.rv_recycler);
        rv_recycler.setOnRefreshListener(refreshListener);
        rv_recycler.setDecoration(true);
        smsList.clear();
        adapter = new MessageInterceptionAdapter(smsList);
        http = new InterceptionModel();
    }

    private void initEvents() {
        rv_recycler.setAdapter(adapter);
    }

    private void initDatas() {
        // Without a selected child no request is made and the empty state (NODATA) is shown
        // straight away.
        if(isChildren){
            try {
                http.SelectSmsInterception(deviceId,token,httpBack, getActivity());
            } catch (EmptyException e) {
                e.printStackTrace();
            }
        }else {
            ll_empty.setErrorType(LoadingLayout.NODATA);
        }
    }

    ViewContract.View.ViewInterception<List<InterMessage>> httpBack = new ViewContract.View.ViewInterception<List<InterMessage>>() {
        @Override
        public void onSuccess(List<InterMessage> list) {
            if(ListUtils.isEmpty(list)){
                ll_empty.setErrorType(LoadingLayout.NODATA);
            }else{
                ll_empty.dismiss();
                // Appends to what is already shown; top() clears the list first so a refresh does
                // not duplicate rows.
                smsList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(String msg) {
            // Rows already on screen stay after a failed load; the empty state appears only if
            // nothing is shown.
            if(ListUtils.isEmpty(smsList)){
                ll_empty.setErrorType(LoadingLayout.NODATA);
            }
            Toast.makeText(InterceptionMessageFragment.this.getActivity(), msg,Toast.LENGTH_SHORT).show();
        }
    };

    MyRecyclerView.OnRefreshListener refreshListener = new MyRecyclerView.OnRefreshListener() {
        @Override
        public void top() {
            if(!ListUtils.isEmpty(smsList)){
                smsList.clear();
                adapter.notifyDataSetChanged();
            }
            initDatas();
        }

        @Override
        public void bottom() {
            // There is no paging, so pulling at the bottom only closes the loading indicator.
            rv_recycler.closeLoading();
        }
    };

}
