/*
 * Lays out a flat list of on/off slot states and matching time labels as three headed sections,
 * with one row per slot that shows its time and a switch. Each row maps its section and position
 * back to a flat index, and a state of 2 shows a not-set label instead of the switch. When the
 * user flips a switch, pushswichstatus rewrites that slot's two characters in the stored program
 * string and sends the whole string to the device found by MAC and slave id. ckList keeps the last
 * drawn or pushed state per row, so redraws send nothing.
 */
package com.zalmenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.RailHeatDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.thermotouch.R;
import com.zalmenia.model.Section;
import com.zalmenia.util.FontManager;
import com.zalmenia.util.ProgramDataUtil;
import com.zalmenia.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;

public class SectionedRailAdapter extends SectionedBaseAdapter {

    private Context context;
    /**
     * One map per section, from position to the switch state last drawn or pushed. The constructor
     * sizes it from getSectionCount, so it follows the lists given there and not ones passed later
     * to setList.
     */
    private ArrayList<HashMap<Integer, Boolean>> ckList = new ArrayList<HashMap<Integer, Boolean>>();
    private HashMap<Integer, Boolean> hashMap;
    /**
     * Scratch values that getItemView sets for the row it is drawing before it fills that row's
     * views.
     */
    private String time;
    public ArrayList<Integer> switchlist;
    public ArrayList<String> timesList;
    private boolean railswitch;
    private String mCustype;
    private int mPushstart;
    private int mPushend;
    /**
     * The constructor splits the program string: the first four characters are kept apart and put
     * back in front on each send. pushswichstatus edits only the rest, so its offsets count from
     * after those four.
     */
    private String mProgramDatatop;
    private String mProgramData;
    private RailHeatDevice mDevice;
    private String mPushHex;
    private String mPushProgramData;
    /**
     * Layout figures that pushswichstatus sets from the customer type on each push; they start at
     * zero.
     */
    private int templen;
    private int timetotallen;
    private int temptotallen;
    private DataSendDelegate mDelegate;
    private int sectionCount;
    private int countPerSection;

    public SectionedRailAdapter(Context context, ArrayList<Integer> switchlist, ArrayList<String> timesList,
                                String custype, String programdata, String deviceMac, String slaveid, DataSendDelegate delegate) {
        this.switchlist = switchlist;
        this.timesList = timesList;
        this.mCustype = custype;
        this.context = context;
        this.mDelegate = delegate;
        // programdata must hold at least four characters, or substring throws.
        mProgramDatatop = programdata.substring(0, 4);
        mProgramData = programdata.substring(4);
        // The cast needs the device registered under this MAC and slave id to be a RailHeatDevice.
        mDevice = (RailHeatDevice) DeviceManager.getDevice(deviceMac, slaveid);
        for (int i = 0; i < getSectionCount(); i++) {
            hashMap = new HashMap<>();
            ckList.add(hashMap);
        }
    }

    /**
     * Replaces the lists without rebuilding ckList, so the section count must match the one at
     * construction.
     */
    public void setList(ArrayList<Integer> switchlist, ArrayList<String> timesList) {
        this.switchlist = switchlist;
        this.timesList = timesList;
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
        // A section holds 4 entries for "0204" and 6 otherwise, so 12 and 18 entries both give 3
        // sections. Integer division drops any remainder.
        return switchlist.size() / (mCustype.equals("0204") ? 4 : 6);
    }

    @Override
    public int getCountForSection(int section) {
        // Rows per section are a third of all entries: 18 entries give 6 rows and 12 give 4.
        // getItemView steps between section offsets by this same figure.
        return switchlist.size() / 3;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView,
                            ViewGroup parent) {
        Item item = null;
        // index of this item in the flat lists
        int index = position;
        // Sections start at flat offsets 0, 1 and 2 times the rows per section (0, 6 and 12 for 18
        // entries). A value of 0 means off, and any other value counts as on.
        switch (section) {
            case 0:
                time = timesList.get(position);
                if (switchlist.get(position) == 0) {
                    railswitch = false;
                } else
                    railswitch = true;

                break;
            case 1:
                index = position + getCountForSection(section);
                time = timesList.get(index);
                if (switchlist.get(index) == 0) {
                    railswitch = false;
                } else
                    railswitch = true;

                break;
            case 2:
                index = position + getCountForSection(section) * 2;
                time = timesList.get(index);
                if (switchlist.get(index) == 0) {
                    railswitch = false;
                } else
                    railswitch = true;

                break;
        }
        // A row is inflated and given its font once, and its views are kept in an Item tag; reused
        // rows skip the lookups.
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.item_list_item, null);
            FontManager.changeFonts((ViewGroup) convertView, (Activity) context, "fonts/Montserrat-Bold.otf");
            item = new Item();
            item.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            item.tv_temp = (TextView) convertView.findViewById(R.id.tv_temp);
            item.btn_switch = (SwitchButton) convertView
                    .findViewById(R.id.item_switch);
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }
        if (switchlist != null) {

            item.tv_time.setText("" + time);
            // A value of 2 marks the slot as not set, and the label takes the switch's place.
            if (switchlist.get(index) == 2) {
                item.tv_temp.setVisibility(View.VISIBLE);
                item.btn_switch.setVisibility(View.GONE);
                item.tv_temp.setText(context.getString(R.string.un_set));
            } else {
                item.btn_switch.setVisibility(View.VISIBLE);
                item.tv_temp.setVisibility(View.GONE);
                // Detaching the listener first keeps the setChecked calls below from firing a
                // listener left from an earlier bind of this view, which could push a state the
                // user never chose.
                item.btn_switch.setOnCheckedChangeListener(null);
                if (railswitch) {
                    item.btn_switch.setChecked(true);
                    // Records the state just drawn, so the listener below can tell a user toggle
                    // from a redraw. The listener records each toggle too.
                    setckState(section, position, true);
                } else {
                    item.btn_switch.setChecked(false);
                    setckState(section, position, false);
                }
            }

        }
        // A new listener is attached on every bind. It captures this row's section and position,
        // and it is attached even when the switch is hidden.
        item.btn_switch
                .setOnCheckedChangeListener(new com.zalmenia.widget.SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton btnSwitch,
                                                 boolean isChecked) {

                        Log.e("onCheckedChanged", "section" + section + "position" + position + "isChecked" + isChecked + "railswitch" + railswitch + "ckstate" + ckList.get(section).get(position));
                        // Pushes only when the new state differs from the one drawn or last pushed.
                        if (isChecked != ckList.get(section).get(position))
                            pushswichstatus(isChecked, section, position);
                        setckState(section, position, isChecked);
                    }
                });
        return convertView;
    }

    /**
     * section must be below the count from the constructor, or ckList.get throws.
     */
    private void setckState(int section, int position, boolean c) {
        ckList.get(section).put(position, c);
    }

    /**
     * Sets the layout figures by customer type and finds the slot's two-character span in
     * mProgramData. It writes 00 or 01 there and sends the four-character prefix plus the edited
     * data. mProgramData keeps each edit, so later pushes carry earlier ones too.
     */
    public void pushswichstatus(boolean ischecked, int section, int position) {
        int pushtemp;
        if (mCustype.equals("0506") || mCustype.equals("2006")) {
            sectionCount = 3;
            countPerSection = 6;
            templen = 2;
            timetotallen = 72;
            temptotallen = 36;
        }
        else if (mCustype.equals("0204")) {
            sectionCount = 3;
            countPerSection = 4;
            templen = 2;
            timetotallen = 24;
            temptotallen = 24;
        }
        if (ischecked)//1 is on ,0 is off
            pushtemp = 1;
        else pushtemp = 0;
        switch (section) {
            case 0:
                // The start is the time block, plus this section's share of the state block, plus
                // two characters per position; * binds before /. For 0506, section 1 position 2
                // gives 72 + 36*1/3 + 4 = 88, with the end at 90. For 0204, section 2 position 3
                // gives 24 + 48/3 + 6 = 46, with the end at 48.
                mPushstart = timetotallen + temptotallen * section / sectionCount + position * templen;
                mPushend = timetotallen + temptotallen * section / sectionCount + position * templen + templen;
                break;
            case 1:
                mPushstart = timetotallen + temptotallen * section / sectionCount + position * templen;
                mPushend = timetotallen + temptotallen * section / sectionCount + position * templen + templen;
                break;
            case 2:
                mPushstart = timetotallen + temptotallen * section / sectionCount + position * templen;
                mPushend = timetotallen + temptotallen * section / sectionCount + position * templen + templen;
                break;
        }
        Log.e("position:" + position, "pushtemp:" + pushtemp);
        // toHexString gives one digit for 0 or 1, so the leading 0 pads it to the two characters
        // of templen.
        mPushHex = "0" + Integer.toHexString(pushtemp);
        Log.e("mPushHex", ":" + mPushHex);
        // The result is stored back, so the next push starts from it.
        mProgramData = ProgramDataUtil.ChangeProgramData(mProgramData, mPushstart, mPushend, mPushHex);
        mPushProgramData = mProgramDatatop + mProgramData;
        Log.e("onTouch", "mPushProgramData:" + mPushProgramData);
        mDevice.RailProgram(mPushProgramData, mDelegate);

    }

    /**
     * Reuses the header view the way rows are reused. Sections 0 and 1 get their own titles, and
     * every other section shares the third.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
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
     * View holder kept in each row's tag.
     */
    public class Item {
        public TextView tv_time;
        public TextView tv_temp;
        public SwitchButton btn_switch;
    }

    public class Title {
        public TextView tv_title;
    }
}
