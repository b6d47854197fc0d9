/*
 * Lists the calls intercepted for one child device, fetched through InterceptionModel with the
 * childId and token from the fragment arguments. The fetch runs only when isChildren is set;
 * otherwise the no-data state shows. Results are appended to callList, the list behind the
 * adapter. A pull at the top clears the list and fetches again.
 */
package com.privenex.parent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privenex.parent.R;
import com.privenex.parent.adapter.CallInterceptionAdapter;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.InterCall;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.InterceptionModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.view.LoadingLayout;
import com.privenex.parent.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class InterceptionCallFragment extends Fragment
{
    private View view;
    HttpContract http;
    private LoadingLayout ll_empty;
    private MyRecyclerView rv_recycler;
    private CallInterceptionAdapter adapter;
    private String token;
    private String deviceId;
    private List<InterCall> callList = new ArrayList<>();
    private boolean isChildren = false;
    public InterceptionCallFragment()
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
        view = inflater.inflate(R.layout.fragment_call_interception, container, false);

        // All three arguments are read before initDatas, which needs deviceId and token for the
        // request.
        Bundle bundle = getArguments();
        deviceId = bundle.getString("childId");
        token = bundle.getString("token");
        isChildren = bundle.getBoolean("isChildren");

        initViews();
        initEvents();
        initDatas();
        return view;
    }

    private void initViews()
    {
        ll_empty = (LoadingLayout) view.findViewById(R.id.ll_empty);
        ll_empty.setLoadingLayout(R.drawable.icon_call_empty, getResources().getString(R.string.no_call_title));
        rv_recycler = (MyRecyclerView) view.findViewById(R.id.rv_recycler);
        rv_recycler.setOnRefreshListener(refreshListener);
        rv_recycler.setDecoration(true);
        callList.clear();
        // The adapter is given callList itself, which is only cleared and appended, so
        // notifyDataSetChanged reflects every change.
        adapter = new CallInterceptionAdapter(callList);
        http = new InterceptionModel();
    }

    private void initEvents()
    {
        rv_recycler.setAdapter(adapter);
    }

    private void initDatas()
    {
        if(isChildren)
        {
            try
            {
                http.SelectCallInterception(deviceId, token, httpBack, getActivity());
            } catch (EmptyException e)
            {
                // The exception is only printed: no result arrives, and the empty layout keeps its
                // current state.
                e.printStackTrace();
            }
        }
        else
        {
            ll_empty.setErrorType(LoadingLayout.NODATA);
        }
    }

    ViewContract.View.ViewInterception<List<InterCall>> httpBack = new ViewContract.View.ViewInterception<List<InterCall>>()
    {
        @Override
        public void onSuccess(List<InterCall> list)
        {
            // An empty result shows no-data without clearing callList, because the top refresh
            // clears it before fetching.
            if(ListUtils.isEmpty(list))
            {
                ll_empty.setErrorType(LoadingLayout.NODATA);
            }
            else
            {
                ll_empty.dismiss();
                callList.addAll(list);
            }
            // Called in both branches, so the list redraws even when nothing was added.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String msg)
        {
            // The no-data layout appears only if nothing is listed yet; calls already loaded stay
            // visible under the toast.
            if(ListUtils.isEmpty(callList))
            {
                ll_empty.setErrorType(LoadingLayout.NODATA);
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.connect_out), Toast.LENGTH_SHORT).show();
        }
    };

    MyRecyclerView.OnRefreshListener refreshListener = new MyRecyclerView.OnRefreshListener()
    {
        @Override
        public void top()
        {
            // Cleared first because onSuccess appends; without this, each refresh would duplicate
            // the calls.
            if(!ListUtils.isEmpty(callList))
            {
                callList.clear();
                adapter.notifyDataSetChanged();
            }
            initDatas();
        }

        @Override
        public void bottom()
        {
            // There is no paging, so a pull at the bottom only closes the loading indicator.
            rv_recycler.closeLoading();
        }
    };
}
