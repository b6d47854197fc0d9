/*
 * Feeds a grid of app icons for one restriction group, followed by one extra "add" cell.
 * setItemList swaps the list without notifying, so callers must refresh afterward. getCount
 * reports one more cell than there are apps, and getView shows an app icon for indices inside the
 * list and the plus image for the final index.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privenex.parent.R;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GsAppRetrictsAdapter extends BaseAdapter {
    private Context context;
    private List<AppsRestricts> data=new ArrayList<>();
    private PackageManager pm;

    public GsAppRetrictsAdapter(Context context) {
        this.context = context;
        pm = context.getPackageManager();
    }

    /**
     * A null list makes getCount return zero, so neither app cells nor the plus cell are shown.
     */
    public void setItemList(List<AppsRestricts> data) {
        this.data = data;
    }
    @Override
    public int getCount() {
        // With three apps the count is 4: indices 0 to 2 are apps and index 3 is the plus cell.
        return   data==null?0:data.size()+1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
       RetritsHolder holder;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.gsapp_retricts_item,null);
            holder= new RetritsHolder(convertView);
            convertView.setTag(holder);

        }else {
            holder=(RetritsHolder) convertView.getTag();
        }
        holder.text.setVisibility(View.GONE);
       // Both branches set the visibility of the image and the plus image, so a recycled cell
       // switches cleanly between an app cell and the plus cell.
       if ( i<data.size()){
           // An app with no icon address gets the small default drawable instead.
           if (!StringUtils.isEmpty(data.get(i).getApp_icon())){
               Glide.with(context.getApplicationContext())
                       .load(data.get(i).getApp_icon())
                       .into(holder.img);
           }else {
               Glide.with(context.getApplicationContext())
                       .load(R.drawable.icon_default_small)
                       .into(holder.img);
           }
           // The name is set but kept invisible, so it holds its space without being shown.
           holder.text.setVisibility(View.INVISIBLE);
           holder.text.setText(data.get(i).getApp_name());
           holder.img.setVisibility(View.VISIBLE);
           holder.imagePlus.setVisibility(View.GONE);
       }else {
           holder.text.setVisibility(View.INVISIBLE);
           holder.img.setVisibility(View.GONE);
           holder.imagePlus.setVisibility(View.VISIBLE);
       }
        return convertView;
    }

    private  class RetritsHolder {
        private ImageView img,imagePlus;
        private TextView text;
        public RetritsHolder(View view){
            img=(ImageView)view.findViewById(R.id.horizontal_scroll_item_img);
            text=(TextView)view.findViewById(R.id.horizontal_scroll_item_title);
            imagePlus=(ImageView)view.findViewById(R.id.horizontal_scroll_item_img_plus);
        }
    }
}
