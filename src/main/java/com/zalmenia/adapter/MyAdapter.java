/*
 * Backs an expandable device list in which each group row is a device from one list and its
 * children come from a parallel list of lists at the same index, so both lists must stay aligned
 * by group position. Row binding reads per-device records (display name, picture) from the
 * database manager and fills a cached Holder of views. For a group the record is keyed by MAC; for
 * a child it is keyed by MAC plus slave id with dashes removed. Row buttons open confirm or rename
 * dialogs that call the delete, rename and add helpers, which update storage and then invalidate
 * the list or send broadcasts. Tapping a child row goes through StartDeviceActivity, which picks a
 * detail screen by device class and connection status.
 */
package com.zalmenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovel.library.device.AbstractSmartDevice.DeviceStatus;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.HeatDevice;
import com.minovel.library.device.MultiSmartDevice;
import com.minovel.library.device.RailHeatDevice;
import com.minovel.library.device.SmartDevice;
import com.minovel.thermotouch.R;
import com.zalmenia.activity.DeviceDetailActivity;
import com.zalmenia.activity.RailTypeDeviceDetailActivity;
import com.zalmenia.manager.DBDeviceManager;
import com.zalmenia.model.Listinfo;
import com.zalmenia.util.FontManager;
import com.zalmenia.util.ToastUtil;
import com.zalmenia.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseExpandableListAdapter {
    /**
     * Group rows in display order; getGroupCount is its size and getGroupView reads the device at
     * the given position.
     */
    protected List<SmartDevice> mgruopDataList;
    /**
     * Child devices per group, aligned by index with the group list; every child lookup indexes
     * the group first, then the child.
     */
    protected List<ArrayList<SmartDevice>> mchildpDataList;
    protected LayoutInflater mInflater;
    /**
     * Used to inflate rows, send broadcasts, build dialogs and toasts, and load the font asset.
     */
    private Context mContext;

    /**
     * Per-device storage for display names and pictures; deletes and renames are written through
     * it.
     */
    private DBDeviceManager mDevicmanager;

    int[] resIds = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher};
    List<List<Integer>> TestData;
    Handler handler;

    public MyAdapter(Context context, List<SmartDevice> deviceList
            , ArrayList<ArrayList<SmartDevice>> childDataList, DBDeviceManager mDevicmanager) {

        mContext = context;
        mgruopDataList = deviceList;
        mchildpDataList = childDataList;
        this.mDevicmanager = mDevicmanager;
        mInflater = LayoutInflater.from(mContext);
        // Fills TestData with ten lists, each holding the five resIds entries in order.
        TestData = new ArrayList<List<Integer>>();
        for (int i = 0; i < 10; i++) {
            List<Integer> child = new ArrayList<Integer>();
            for (int j = 0; j < resIds.length; j++) {
                child.add(resIds[j]);
            }
            TestData.add(child);
        }
        // Built without a looper argument, so it binds to the looper of the thread that constructs
        // the adapter; any message sent to it refreshes the list on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                MyAdapter.this.notifyDataSetChanged();
                super.handleMessage(msg);
            }

        };

    }

    /**
     * Replaces both lists by reference and redraws nothing; the list only changes on screen after
     * a separate notifyDataSetChanged, for example by a message to handler.
     */
    public void setDeviceDataList(List<SmartDevice> deviceList, ArrayList<ArrayList<SmartDevice>> childDataList) {
        this.mgruopDataList = deviceList;
        this.mchildpDataList = childDataList;

    }

    /**
     * Detaches the slave from its device, deletes its stored record, then drops it from the
     * in-memory child list.
     */
    void deleteChild(int groupPoistion, int childPosition) {
        mchildpDataList.get(groupPoistion).get(childPosition).deleteSlaveSmartDevice();

        // The stored key is MAC plus slave id without dashes, e.g. MAC 001122334455 with slave id
        // 1-2 gives 00112233445512.
        mDevicmanager.deleteDevice(mchildpDataList.get(groupPoistion).get(childPosition).getDeviceEntity().getMac() +
                mchildpDataList.get(groupPoistion).get(childPosition).getDeviceEntity().getSlaveid().replace("-", ""));
        // Removal comes after the key is built; doing it first would make the lookups above hit
        // the next child or go past the end.
        mchildpDataList.get(groupPoistion).remove(childPosition);

        // Invalidation makes the list rebuild its rows, so the removed child's row disappears.
        notifyDataSetInvalidated();

    }

    /**
     * Announces the deletion with a device.delete broadcast, then removes the stored record keyed
     * by MAC alone and the device manager's entry.
     */
    void deleteGroup(int groupPosition) {
        Intent mIntent = new Intent("device.delete");
        mContext.sendBroadcast(mIntent);

        mDevicmanager.deleteDevice(mgruopDataList.get(groupPosition).getDeviceEntity().getMac());
        // The device manager gets the slave id as stored, dashes included, unlike the database
        // keys.
        DeviceManager.deleteDevice(mgruopDataList.get(groupPosition).getDeviceEntity().getMac(), mgruopDataList.get(groupPosition).getDeviceEntity().getSlaveid());
    }

    /**
     * Only broadcasts device.addslave with the group index under GROUPOSITION; whichever receiver
     * handles that action does the adding.
     */
    void addChild(int groupPosition) {
        Intent mIntent = new Intent();
        mIntent.putExtra("GROUPOSITION", groupPosition);
        mIntent.setAction("device.addslave");
        mContext.sendBroadcast(mIntent);
    }

    void reNameGroup(SmartDevice smartdevice, String value) {
        // Group names are keyed by MAC alone, matching the lookup in getGroupView.
        mDevicmanager.updatadvname(smartdevice.getDeviceEntity().getMac(), value);
        notifyDataSetInvalidated();
    }

    void reNameChild(SmartDevice smartdevice, int childPosition, String value) {

        // Child names use the composite MAC plus dashless slave id key, matching the record
        // getChildView creates.
        mDevicmanager.updatadvname(smartdevice.getDeviceEntity().getMac() + smartdevice.getDeviceEntity().getSlaveid().replace("-", ""), value);
        notifyDataSetInvalidated();
    }

    /**
     * Opens the detail screen that matches the device class, or shows a status toast when the
     * device isn't connected.
     */
    void StartDeviceActivity(SmartDevice smartdevice) {
        DeviceStatus device_status = smartdevice.getStatus();
        Intent mIntent = new Intent();
        // Demo devices open their detail screen regardless of connection state
        if (smartdevice.getDeviceEntity().getMac().equals("AAAAAAAAAAAA") ||
                smartdevice.getDeviceEntity().getMac().equals("BBBBBBBBBBBB")) {
            if (smartdevice instanceof HeatDevice) {
                DeviceDetailActivity.startActivity(mContext, smartdevice.getDeviceEntity().getMac(), smartdevice.getDeviceEntity().getSlaveid().replace("-", ""));
            } else if (smartdevice instanceof RailHeatDevice) {
                RailTypeDeviceDetailActivity.startActivity(mContext, smartdevice.getDeviceEntity().getMac(), smartdevice.getDeviceEntity().getSlaveid().replace("-", ""));
            }
        } else {
            // For other devices, START and any unlisted status both show the connecting message;
            // only CONNECTTED opens a screen.
            if (device_status == DeviceStatus.START) {
                ToastUtil.showToast(mContext, R.string.connection);
            } else if (device_status == DeviceStatus.CONNECTTED) {
                // HeatDevice is checked before RailHeatDevice, so the first matching class decides
                // the screen.
                if (smartdevice instanceof HeatDevice) {
                    Log.e("instanceof", "HeatDevice");
                    DeviceDetailActivity.startActivity(mContext, smartdevice.getDeviceEntity().getMac(), smartdevice.getDeviceEntity().getSlaveid().replace("-", ""));

                } else if (smartdevice instanceof RailHeatDevice) {
                    Log.e("instanceof", "RailHeatDevice");
                    RailTypeDeviceDetailActivity.startActivity(mContext, smartdevice.getDeviceEntity().getMac(), smartdevice.getDeviceEntity().getSlaveid().replace("-", ""));
                } else if (smartdevice instanceof MultiSmartDevice) {
                }
            } else if (device_status == DeviceStatus.OFFLINE) {
                // Offline devices get their own message instead of a detail screen.
                ToastUtil.showToast(mContext, R.string.outline);
            } else {
                ToastUtil.showToast(mContext, R.string.connection);
            }
        }

    }

    @Override
    public int getGroupCount() {
        return mgruopDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Logs each call; the list calls this for every visible group during layout.
        Log.e("getChildrenCount", ":" + mchildpDataList.get(groupPosition).size());
        return mchildpDataList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns a label such as "Group 2", not the device; the bind code reads devices from
        // mgruopDataList directly.
        return "Group " + groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mchildpDataList.get(groupPosition).get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Combined ids keep group and child ids from colliding.
        return getCombinedGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, so they are not stable across deletions; returning false
        // tells the list not to rely on them.
        return false;
    }

    /**
     * Caches view lookups in the row's tag; group and child rows share it, but in child rows
     * iv_wifi holds the RF icon view.
     */
    class Holder {
        ImageView iv_rename, iv_delete, iv_icon, iv_warm, iv_wifi;
        TextView nameTv, statusTv;
        View mainView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final SmartDevice item = mgruopDataList.get(groupPosition);
        final Holder holder;
        // Stored name record for the group, keyed by MAC alone; null when none exists, in which
        // case the name text is left as it is.
        Listinfo listinfo = mDevicmanager.getListinfo(item.getDeviceEntity().getMac());

        HeatDevice heatdevice = null;
        RailHeatDevice railheatdevice = null;
        // Both class checks are computed once and reused for the warm icon, status text and
        // dialogs below.
        boolean temp_HeatDevice = item instanceof HeatDevice;
        boolean temp_RailHeatDevice = item instanceof RailHeatDevice;
        if (temp_HeatDevice)
            heatdevice = (HeatDevice) item;
        if (temp_RailHeatDevice)
            railheatdevice = (RailHeatDevice) item;


        // The picture is keyed by MAC plus dashless slave id, unlike the name lookup above.
        Bitmap picBitmap = mDevicmanager.getBitmap(item.getDeviceEntity().getMac() + item.getDeviceEntity().getSlaveid().replace("-", ""));

        boolean temp_IsHeating = false;
        // Views are found only when a row is first inflated; a recycled row reuses its Holder, so
        // every field below must be reset on each bind.
        if (convertView == null) {
            if (temp_HeatDevice) {
                // All three device kinds use the same group layout.
                convertView = mInflater.inflate(R.layout.item_expandablelistview_group, parent, false);
            } else if (temp_RailHeatDevice) {
                convertView = mInflater.inflate(R.layout.item_expandablelistview_group, parent, false);
            } else if (item instanceof MultiSmartDevice) {
                convertView = mInflater.inflate(R.layout.item_expandablelistview_group, parent, false);
            }

            holder = new Holder();
            if (temp_HeatDevice || temp_RailHeatDevice) {
                holder.iv_warm = (ImageView) convertView.findViewById(R.id.iv_warm);
            }
            // 查找控件
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.statusTv = (TextView) convertView.findViewById(R.id.tv_temp);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.iv_warm = (ImageView) convertView.findViewById(R.id.iv_warm);
            holder.iv_wifi = (ImageView) convertView.findViewById(R.id.iv_wifi);
            holder.mainView = convertView.findViewById(R.id.main);
            holder.iv_rename = (ImageView) convertView.findViewById(R.id.rename_group);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.delete_group);
            // 存入Tag
            convertView.setTag(holder);
        } else {
            // 从Tag获取控件
            holder = (Holder) convertView.getTag();
        }
        // The heating icon is only touched for heater types whose layout has a warm view.
        if ((temp_HeatDevice && holder.iv_warm != null) || (temp_RailHeatDevice && holder.iv_warm != null)) {
            if (temp_HeatDevice)
                temp_IsHeating = heatdevice.isIsHeating();
            else if (temp_RailHeatDevice)
                temp_IsHeating = railheatdevice.isIsHeating();
            // Heating shows the warm icon; not heating clears it, so a recycled row doesn't keep
            // the previous device's icon.
            if ((temp_IsHeating && temp_HeatDevice) || (temp_IsHeating && temp_RailHeatDevice)) {
                holder.iv_warm.setImageResource(R.drawable.icon_warm);

            } else if ((!temp_IsHeating && temp_HeatDevice) || (!temp_IsHeating && temp_RailHeatDevice))
                holder.iv_warm.setImageDrawable(null);
        }

        if (listinfo != null) {
            holder.nameTv.setText(listinfo.name);
            Typeface typeface = Typeface.createFromAsset(
            		mContext.getAssets(), "fonts/Montserrat-Regular.otf");
		    holder.nameTv.setTypeface(typeface);
        }
        // Values 0 to 4 pick the matching wifi icon; any other value leaves the image the row
        // already had.
        int temp_SingnalStrenth = item.getSignalStrenth();

        if (temp_SingnalStrenth == 0) {
            holder.iv_wifi.setImageResource(R.drawable.icon_wifi_0);
        } else if (temp_SingnalStrenth == 1) {
            holder.iv_wifi.setImageResource(R.drawable.icon_wifi_1);
        } else if (temp_SingnalStrenth == 2) {
            holder.iv_wifi.setImageResource(R.drawable.icon_wifi_2);
        } else if (temp_SingnalStrenth == 3) {
            holder.iv_wifi.setImageResource(R.drawable.icon_wifi_3);
        } else if (temp_SingnalStrenth == 4) {
            holder.iv_wifi.setImageResource(R.drawable.icon_wifi_4);
        }

        if (picBitmap != null) {
            holder.iv_icon.setImageBitmap(picBitmap);
        } else {
            holder.iv_icon.setImageResource(R.drawable.ic_launcher);
        }

        // When connected, heater types show inner temperature followed by the temp string, e.g. 21
        // becomes "21" plus that unit text; multi devices show a fixed label.
        DeviceStatus device_status = item.getStatus();
        if (device_status == DeviceStatus.START) {
            holder.statusTv.setText(R.string.connection);
        } else if (device_status == DeviceStatus.CONNECTTED) {

            if (temp_HeatDevice)
                holder.statusTv.setText(heatdevice.getInnerTpt() + mContext.getString(R.string.temp));
            else if (item instanceof MultiSmartDevice)
                holder.statusTv.setText(R.string.multismart);
            else if (temp_RailHeatDevice)
                holder.statusTv.setText(railheatdevice.getInnerTpt() + mContext.getString(R.string.temp));


        } else if (device_status == DeviceStatus.OFFLINE) {
            holder.statusTv.setText(R.string.outline);
        } else {
            holder.statusTv.setText(R.string.connection);
        }

        holder.statusTv.setTypeface(FontManager.getTextFontType(mContext));

        // Listeners are set again on every bind so they capture this row's position and device
        // rather than those of a recycled row.
        holder.iv_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The group is deleted only when the user confirms; Cancel does nothing.
                AlertDialog mAlertDialog = new AlertDialog(mContext).builder()
                        .setMsg("Are you sure you want to delete？").setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                deleteGroup(groupPosition);
                            }
                        }).setNegativeButton("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                            }
                        });
                mAlertDialog.show();
            }
        });
        holder.iv_rename.setOnClickListener(new OnClickListener() {
            // Kept in a field so the OK callback can read the edited text from the same dialog.
            private AlertDialog mAlertDialog;

            @Override
            public void onClick(View v) {
                mAlertDialog = new AlertDialog(mContext);
                mAlertDialog.builder().setMsg("Each Thermostat name must be unique");

                // Fetched again at click time so the field is prefilled with the current stored
                // name, or left empty when there is none.
                Listinfo listinfo = mDevicmanager.getListinfo(item.getDeviceEntity().getMac());
                mAlertDialog.setRenameEd(listinfo == null ? null : listinfo.name)
                        .setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Shows the new name as a toast, then stores it under the group
                                // MAC.
                                ToastUtil.showToast(mContext, mAlertDialog.getRenameText());
                                reNameGroup(item, mAlertDialog.getRenameText());
                            }
                        }).setNegativeButton("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                            }
                        });
                mAlertDialog.show();
            }
        });
        // Multi devices reuse the warm icon as an add button and hide the wifi icon. The click
        // sends the add-slave broadcast for this group; a recycled row of another device drops it.
        if (item instanceof MultiSmartDevice) {
            // The view is made visible again because recycling may hand over a row in any state.
            holder.iv_warm.setVisibility(View.VISIBLE);
            holder.iv_warm.setImageResource(R.drawable.img_add);
            holder.iv_wifi.setImageDrawable(null);
            holder.iv_warm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addChild(groupPosition);

                }
            });

        } else {
            holder.iv_warm.setOnClickListener(null);
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // 1、获得当前子视图对象
        Holder holder_2 = null;
        // The child device at this position; every lookup below uses its composite MAC plus
        // dashless slave id key.
        final SmartDevice tempitem = mchildpDataList.get(groupPosition).get(childPosition);
        Listinfo listinfo = mDevicmanager.getListinfo(tempitem.getDeviceEntity().getMac() + tempitem.getDeviceEntity().getSlaveid().replace("-", ""));
        // Creates and stores a record on first display, with the device type as a string, the
        // validate code and the raw slave id, so later rename lookups find one.
        if (null == listinfo) {
            listinfo = new Listinfo(tempitem.getDeviceEntity().getMac() + tempitem.getDeviceEntity().getSlaveid().replace("-", ""), String.valueOf(tempitem.getDeviceType()), tempitem.getDeviceEntity().getValidatecode(), tempitem.getDeviceEntity().getSlaveid());
            mDevicmanager.insert(listinfo);
        }

        Bitmap picBitmap = mDevicmanager.getBitmap(tempitem.getDeviceEntity().getMac() + tempitem.getDeviceEntity().getSlaveid().replace("-", ""));

        HeatDevice heatdevice = null;
        boolean temp_IsHeating = false;
        boolean temp_HeatDevice = tempitem instanceof HeatDevice;

        if (temp_HeatDevice) {
            heatdevice = (HeatDevice) tempitem;
            temp_IsHeating = heatdevice.isIsHeating();

        }

        // Checked after HeatDevice, so for a device matching both classes the rail heating state
        // wins.
        RailHeatDevice railheatdevice = null;
        boolean temp_RailHeatDevice = tempitem instanceof RailHeatDevice;
        if (temp_RailHeatDevice) {
            railheatdevice = (RailHeatDevice) tempitem;
            temp_IsHeating = railheatdevice.isIsHeating();
        }

        if (convertView == null) {
            holder_2 = new Holder();

            // Child rows inflate from the adapter's context rather than the cached inflater; the
            // result is the same layout service.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expandablelistview_child, parent, false);

            // 查找控件
            holder_2.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder_2.statusTv = (TextView) convertView.findViewById(R.id.tv_temp);
            holder_2.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            // The RF icon view is stored in the wifi slot so the shared Holder can serve both row
            // kinds.
            holder_2.iv_wifi = (ImageView) convertView.findViewById(R.id.iv_rf);
            holder_2.mainView = convertView.findViewById(R.id.main);
            holder_2.iv_rename = (ImageView) convertView.findViewById(R.id.rename_child);
            holder_2.iv_delete = (ImageView) convertView.findViewById(R.id.delete_child);
            holder_2.iv_warm = (ImageView) convertView.findViewById(R.id.iv_warm);
            // 存入Tag
            convertView.setTag(holder_2);
        } else {
            // 从Tag获取控件
            holder_2 = (Holder) convertView.getTag();
        }

        // Heater children show or clear the warm icon by heating state; clearing keeps recycled
        // rows from showing a stale icon.
        if ((temp_HeatDevice && holder_2.iv_warm != null) || (temp_RailHeatDevice && holder_2.iv_warm != null)) {
            if (temp_IsHeating) {
                holder_2.iv_warm.setImageResource(R.drawable.icon_warm);

            } else  {
                holder_2.iv_warm.setImageDrawable(null);
            }
        }

        if (listinfo != null) {
            holder_2.nameTv.setText(listinfo.name);
            Typeface typeface = Typeface.createFromAsset(
            		mContext.getAssets(), "fonts/Montserrat-Regular.otf");
		    holder_2.nameTv.setTypeface(typeface);
        }

        // Rail heaters report strength through the general signal getter, other children through
        // the RF getter; 0 to 4 choose an icon, other values leave the old one.
        int temp_RFSignalStrenth = 0;
        if (temp_RailHeatDevice) {
            temp_RFSignalStrenth = tempitem.getSignalStrenth();
        } else {
            temp_RFSignalStrenth = tempitem.getRFSignalStrenth();
        }

        if (temp_RFSignalStrenth == 0) {
            holder_2.iv_wifi.setImageResource(R.drawable.icon_rf_0);
        } else if (temp_RFSignalStrenth == 1) {
            holder_2.iv_wifi.setImageResource(R.drawable.icon_rf_1);
        } else if (temp_RFSignalStrenth == 2) {
            holder_2.iv_wifi.setImageResource(R.drawable.icon_rf_2);
        } else if (temp_RFSignalStrenth == 3) {
            holder_2.iv_wifi.setImageResource(R.drawable.icon_rf_3);
        } else if (temp_RFSignalStrenth == 4) {
            holder_2.iv_wifi.setImageResource(R.drawable.icon_rf_4);
        }


        DeviceStatus device_status = tempitem.getStatus();
        if (device_status == DeviceStatus.START) {

            holder_2.statusTv.setText(R.string.connection);
        } else if (device_status == DeviceStatus.CONNECTTED) {

            // Connected heater children show inner temperature plus the temp string; other
            // connected kinds leave the text unchanged.
            if (temp_HeatDevice)
                holder_2.statusTv.setText(heatdevice.getInnerTpt() + mContext.getString(R.string.temp));
            else if (temp_RailHeatDevice)
                holder_2.statusTv.setText(railheatdevice.getInnerTpt() + mContext.getString(R.string.temp));


        } else if (device_status == DeviceStatus.OFFLINE) {
            holder_2.statusTv.setText(R.string.outline);
        } else {
            holder_2.statusTv.setText(R.string.connection);
        }

        holder_2.statusTv.setTypeface(FontManager.getTextFontType(mContext));

        if (picBitmap != null) {
            holder_2.iv_icon.setImageBitmap(picBitmap);
        } else {
            holder_2.iv_icon.setImageResource(R.drawable.ic_launcher);
        }

        // Confirmed deletion removes this child by its position at bind time.
        holder_2.iv_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog mAlertDialog = new AlertDialog(mContext).builder()
                        .setMsg("Are you sure you want to delete？").setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                deleteChild(groupPosition, childPosition);
                            }
                        }).setNegativeButton("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                            }
                        });
                mAlertDialog.show();
            }
        });
        holder_2.iv_rename.setOnClickListener(new OnClickListener() {
            private AlertDialog mAlertDialog;

            @Override
            public void onClick(View v) {
                mAlertDialog = new AlertDialog(mContext);
                mAlertDialog.builder().setMsg("Each Thermostat name must be unique");

                // Reads the record that getChildView ensured on bind, using the same composite
                // key.
                Listinfo listinfo = mDevicmanager.getListinfo(tempitem.getDeviceEntity().getMac() + tempitem.getDeviceEntity().getSlaveid().replace("-", ""));
                mAlertDialog.setRenameEd(listinfo.name)
                        .setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                ToastUtil.showToast(mContext, mAlertDialog.getRenameText());
                                // Stores the edited name under the child's composite key and
                                // invalidates the list.
                                reNameChild(tempitem, childPosition, mAlertDialog.getRenameText());
                            }
                        }).setNegativeButton("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                            }
                        });
                mAlertDialog.show();
            }
        });
        // isChildSelectable returns false, so child taps are handled here and routed through
        // StartDeviceActivity.
        holder_2.mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartDeviceActivity(tempitem);
            }
        });
        return convertView;
    }
}
