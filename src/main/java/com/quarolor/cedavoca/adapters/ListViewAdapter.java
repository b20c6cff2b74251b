/*
 * Shows one page of a list of strings. startIndex marks where the page begins in titles. getCount
 * caps the page at itemsPerPage rows or at whatever remains of totalRows, and getItem and getView
 * offset each position by startIndex. Rows reuse a ViewHolder that holds a single auto-fitting
 * text view.
 */
package com.quarolor.cedavoca.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quarolor.cedavoca.R;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class ListViewAdapter extends BaseAdapter {

    private LayoutInflater levelInflater;
    private ArrayList<String> titles;
    private int itemsPerPage;
    private int totalRows;
    private int startIndex;
    private Context mcontext;

    public ListViewAdapter(Context mcontext, ArrayList<String> titles, int itemsPerPage, int totalRows, int startIndex) {
        levelInflater = LayoutInflater.from(mcontext);
        this.titles = titles;
        titles.trimToSize();
        this.itemsPerPage = itemsPerPage;
        this.totalRows = totalRows;
        this.startIndex = startIndex;
        this.mcontext = mcontext;
    }

    /**
     * This constructor leaves itemsPerPage, totalRows and startIndex at 0, so getCount returns 0
     * and no rows appear.
     */
    public ListViewAdapter(Context mcontext,ArrayList<String> titles){
        levelInflater = LayoutInflater.from(mcontext);
        this.titles = titles;
        titles.trimToSize();
    }

    @Override
    public int getCount() {
        // Takes the smaller of the page size and the rows left: with 10 per page and 23 rows,
        // startIndex 10 gives 10 and startIndex 20 gives 3.
        return (itemsPerPage > totalRows - startIndex) ? totalRows - startIndex : itemsPerPage;
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position + startIndex);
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

        // The size check skips rows whose offset index lies past the end of titles, and a recycled
        // row skipped this way keeps the text it showed before.
        if (!titles.isEmpty() && titles.size() > startIndex + position) {
            holder.tvLevelItem.setText(titles.get(position + startIndex));
        }

        return convertView;
    }

    static class ViewHolder {
        AutofitTextView tvLevelItem;

    }


}
