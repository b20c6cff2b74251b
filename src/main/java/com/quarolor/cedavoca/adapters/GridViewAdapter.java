/*
 * Feeds a grid of study sets. getCount sizes the grid from a list of Set objects, and getView
 * inflates or recycles one cell per set. Each cell shows the set's title in upper case and a
 * status icon chosen from the set's two trial counts and two test stats. Cells keep their two
 * child views in a ViewHolder tag so recycled cells skip the lookups. setData swaps the backing
 * list by reference.
 */
package com.quarolor.cedavoca.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarolor.cedavoca.R;
import com.quarolor.cedavoca.classes.Set;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Set> FUserSetsList;

    public GridViewAdapter(Context ctx, ArrayList<Set> sets) {

        FUserSetsList = sets;
        this.mContext = ctx;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        int voca_trial_count = FUserSetsList.get(position).getTrialCount1();
        int voca_test = FUserSetsList.get(position).getVoca_test_stats();
        int em_trial_count = FUserSetsList.get(position).getTrialCount2();
        int em_test = FUserSetsList.get(position).getEm_test_stats();

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.gridview_usersets, null);

            holder = new ViewHolder();
            holder.tvSetname = convertView.findViewById(R.id.tvSetName);
            holder.ivStatus = convertView.findViewById(R.id.ivStatus);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        if (!FUserSetsList.isEmpty()) {
            holder.tvSetname.setText(FUserSetsList.get(position).getTitle().toUpperCase());

            // Icon choice, traced: all four counts at 0 gives the study icon. Voca trial 1 with
            // voca test 1 gives the learning icon, as does em trial 2 with em test 3. Voca trial 2
            // with voca test 0 and both em counts 0 fails both tests and gives the relearning
            // icon.
            if ((voca_trial_count <= 0 && voca_test <= 0) && (em_trial_count <= 0 && em_test <= 0)){
                holder.ivStatus.setImageResource(R.drawable.ceda_voca_study_icon);

            }else if((voca_trial_count >= 1 && voca_test >= 1) || (em_trial_count >= 1 && em_test >= 1)){
                holder.ivStatus.setImageResource(R.drawable.ceda_voca_learning_icon);
            }else{
                holder.ivStatus.setImageResource(R.drawable.ceda_voca_relearning_icon);
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return FUserSetsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the boxed position itself, not the Set at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView tvSetname;
        ImageView ivStatus;
    }

    /**
     * Only the reference changes and nothing here calls notifyDataSetChanged, so the grid keeps
     * its old cells until the caller does.
     */
    public void setData(ArrayList<Set> setList) {
        FUserSetsList = setList;

    }
}
