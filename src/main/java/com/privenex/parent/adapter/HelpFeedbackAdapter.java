/*
 * Shows the help and feedback list, in which some entries act as section headers and the rest are
 * user questions. For each position getView reuses or inflates a row. Based on the entry's T
 * value, it then shows either a header row with a title or a question row with its text, contact
 * field, formatted time, answer state and resolve count. getItem and getItemId expose the entry
 * and its position.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.bean.HelpFeedback;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpFeedbackAdapter extends BaseAdapter {
    private List<HelpFeedback> list = new ArrayList<>();
    private Context context;

    public HelpFeedbackAdapter(Context context, List<HelpFeedback> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list gives zero rows.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_help_feedback, null);
            // The holder keeps every child view of the row, so reuses skip the lookups.
            holder = new Holder(view, position);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // An empty list returns no view. A null entry returns the row unchanged, still showing
        // whatever the reused view last held.
        if (ListUtils.isEmpty(list)) {
            return null;
        } else {
            HelpFeedback model = list.get(position);
            if (model == null) {
                return view;
            }
            //热门问题和全部答疑
            if (model.getT() == 1) {
                // A T of 1 gives the hot-problem header, 2 the all-answers header, and any other
                // value a question row. Each branch sets the visibility of both layouts, so a
                // recycled row never shows both.
                holder.tv_title.setText(R.string.feed_back_hot_problem);
                holder.ll_title.setVisibility(View.VISIBLE);
                holder.ll_notTitle.setVisibility(View.GONE);

            } else if (model.getT() == 2) {
                holder.tv_title.setText(context.getResources().getString(R.string.bbs_feedback_all_answer));
                holder.ll_title.setVisibility(View.VISIBLE);
                holder.ll_notTitle.setVisibility(View.GONE);
            } else {
                holder.ll_title.setVisibility(View.GONE);
                holder.ll_notTitle.setVisibility(View.VISIBLE);
                holder.tv_text.setText(model.getText());
                holder.tv_phone.setText(model.getMobile_or_type());
                // create_time goes through TimeUtils.formatDateTime before display.
                holder.tv_time.setText(TimeUtils.formatDateTime(model.getCreate_time()));
                // A solve count of "0" shows grey unanswered text. Any other value, null included,
                // shows blue answered text.
                if ("0".equals(model.getSolve_num())) {
                    holder.tv_answer.setTextColor(Color.parseColor("#767676"));
                    holder.tv_answer.setText(context.getResources().getString(R.string.bbs_feedback_unanswer));
                } else {
                    holder.tv_answer.setTextColor(Color.parseColor("#35A4FD"));
                    holder.tv_answer.setText(context.getResources().getString(R.string.bbs_feedback_answer));
                }
                // The resolve label is the string resource followed by the count in parentheses,
                // so a count of "3" gives the label with "(3)" appended.
                holder.tv_solve.setText(context.getResources().getString(R.string.bbs_feedback_resolve)+"(" + model.getSolve_num() + ")");
            }
        }
        return view;
    }

    private class Holder {
        private TextView tv_title, tv_phone, tv_text, tv_solve, tv_answer, tv_time;
        private LinearLayout ll_select, ll_solve, ll_title, ll_notTitle;
        private ImageView iv_solve;

        public Holder(View view, int position) {
            ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            ll_notTitle = (LinearLayout) view.findViewById(R.id.ll_notTitle);
            ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
            ll_solve = (LinearLayout) view.findViewById(R.id.ll_solve);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_text = (TextView) view.findViewById(R.id.tv_text);
            tv_solve = (TextView) view.findViewById(R.id.tv_solve);
            iv_solve = (ImageView) view.findViewById(R.id.iv_solve);
            tv_answer = (TextView) view.findViewById(R.id.tv_answer);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }

}
