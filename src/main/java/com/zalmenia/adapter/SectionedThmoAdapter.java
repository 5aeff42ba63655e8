/*
 * Shows a flat list of raw temperature values and matching time labels as three headed, read-only
 * sections. The customer type fixes how many rows each section holds. getItemView turns section
 * and position into a flat index, then shows the value as 0.5 × raw − 20 with a unit string, or a
 * not-set label when the raw value is 0.
 */
package com.zalmenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovel.thermotouch.R;
import com.zalmenia.model.Section;
import com.zalmenia.util.FontManager;

import java.util.ArrayList;

public class SectionedThmoAdapter extends SectionedBaseAdapter {

    private Context context;
    /**
     * Set only for customer types 0506 and 0204; any other type leaves both at 0.
     */
    int sectionCount=0;
    int countPerSection=0;
    private String time;
    private float temp;
    public ArrayList<Integer> templist;
    public ArrayList<String> timesList;

    public SectionedThmoAdapter(Context context,ArrayList<Integer> templist,ArrayList<String> timesList,String custype) {
        this.templist=templist;
        this.timesList=timesList;
        this.context = context;
        switch (custype){
            case "0506":
                sectionCount=3;
                countPerSection=6;
                break;
            case "0204":
                sectionCount=3;
                countPerSection=4;
                break;
        }
    }

    public void setList(ArrayList<Integer> templist,ArrayList<String> timesList){
        this.templist=templist;
        this.timesList=timesList;
    }

    @Override
    public Section getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        Log.e("(templist.size())/6",""+(templist.size())/countPerSection);
    	// 18 values at six per section give 3 sections, and 12 values at four per section also
    	// give 3.
    	return (templist.size())/countPerSection;
    }

    @Override
    public int getCountForSection(int section) {
        Log.e("(templist.size())%3",""+(templist.size())/sectionCount);
        // Rows per section are the size over the section count, so 18 values give 6 rows.
        return (templist.size())/sectionCount;
    }


    @Override
    public View getItemView(final int section, final int position, View convertView,
                            ViewGroup parent) {
        Item item = null;
        // index of this item in the flat lists
        int index = position;
        Log.e("getItemView","section"+section);
        switch (section) {
            case 0:
                time = timesList.get(position);
                // Raw values step by half a degree from -20: raw 80 shows 20.0 and raw 45 shows
                // 2.5.
                temp = 0.5f * templist.get(position) - 20;
                Log.e("", "time" + time + "temp" + temp);
                break;
            case 1:
                // Later sections start at countPerSection times the section number: at six per
                // section, section 2 position 1 reads index 13.
                index = position+countPerSection;
                time = timesList.get(position+countPerSection);
                temp = 0.5f * templist.get(position+countPerSection) - 20;
                Log.e("", "time" + time + "temp" + temp);
                break;
            case 2:
                index = position+countPerSection*2;
                time = timesList.get(position+countPerSection*2);
                temp = 0.5f * templist.get(position+countPerSection*2) - 20;
                Log.e("", "time" + time + "temp" + temp);
                break;
        }
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.item_list_item, null);
            FontManager.changeFonts((ViewGroup) convertView, (Activity) context, "fonts/Montserrat-Bold.otf");
            item = new Item();
            item.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            item.tv_temp = (TextView) convertView.findViewById(R.id.tv_temp);
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }
            if (templist!= null) {
                item.tv_time.setText("" + time);
                // A raw 0 is shown as not set rather than as -20.0, even though temp was already
                // worked out for it.
                if (templist.get(index) == 0) {
                    item.tv_temp.setText(context.getString(R.string.un_set));
                } else
                    item.tv_temp.setText(temp + context.getString(R.string.temp));
            }
       
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        // Reuses the header view the way rows are reused. Sections 0 and 1 get their own titles,
        // and every other section shares the third.
        Title title = null;
        if (convertView == null) {

            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.item_list_head, null);
            FontManager.changeFonts((ViewGroup) convertView, (Activity) context, "fonts/Montserrat-Bold.otf");
            title = new Title();
            title.tv_title = (TextView) convertView.findViewById(R.id.tv_head);
            convertView.setTag(title);
        } else {
            title = (Title) convertView.getTag();
        }
        if (section == 0) {
            title.tv_title.setText(R.string.md_fd);

        } else if (section == 1) {
            title.tv_title.setText(R.string.stad);
        } else {
            title.tv_title.setText(R.string.sund);
        }
        return convertView;
    }

    /**
     * View holder kept in each row's tag, so reused rows skip findViewById.
     */
    public class Item {
        public TextView tv_time;
        public TextView tv_temp;
    }

    public class Title {
        public TextView tv_title;
    }

}
