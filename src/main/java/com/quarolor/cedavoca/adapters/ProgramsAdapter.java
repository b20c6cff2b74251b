/*
 * Pages through a list of Programs and shows each program's name in the same row layout the string
 * list uses. startIndex offsets every position. getCount limits the page to itemsPerPage or to the
 * rows left before totalRows.
 */
package com.quarolor.cedavoca.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quarolor.cedavoca.R;
import com.quarolor.cedavoca.classes.Programs;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class ProgramsAdapter extends BaseAdapter {

    private LayoutInflater levelInflater;
    private ArrayList<Programs> programs;
    private int itemsPerPage;
    private int totalRows;
    private int startIndex;

    public ProgramsAdapter(Context context, ArrayList<Programs> programs, int itemsPerPage, int totalRows, int startIndex) {
        levelInflater = LayoutInflater.from(context);
        this.programs = programs;
        programs.trimToSize();
        this.itemsPerPage = itemsPerPage;
        this.totalRows = totalRows;
        this.startIndex = startIndex;
    }

    @Override
    public int getCount() {
        // With 6 per page, 8 total rows and startIndex 6, the page holds 2 rows.
        return (itemsPerPage > totalRows - startIndex) ? totalRows - startIndex : itemsPerPage;
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position + startIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = levelInflater.inflate(R.layout.gridview_list, null);

            holder = new ViewHolder();
            holder.tvLevelItem = convertView.findViewById(R.id.tvItem);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike the string list, there is no bounds check here. position + startIndex must stay
        // below programs.size(), so totalRows must not exceed the list length or this get throws
        // IndexOutOfBoundsException.
        holder.tvLevelItem.setText(programs.get(position + startIndex).getName());

        return convertView;
    }

    static class ViewHolder {
        AutofitTextView tvLevelItem;

    }
}
