/*
 * Finds the mode radio group and its four buttons, the device switch, and the rail mode group and
 * switch in one inflated view, and sends four text actions to the caller's click listener. Every
 * lookup happens in the constructor, so sView must already contain all of these ids. Callers then
 * attach check listeners, set switch states and hide mode buttons to suit the device kind.
 */
package com.zalmenia.holder;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minovel.thermotouch.R;
import com.zalmenia.widget.SwitchButton;

public class DetaioSetHolder extends BaseHolder {

	public RadioGroup device_mode_group;
	public RadioButton outBtn, comBtn, ptBtn, greBtn;
	public SwitchButton tg_isOpen;
	public RadioGroup rial_mode_group;// 导轨模式切换
	public SwitchButton railmodeswich;// 导轨开关

	public DetaioSetHolder(Context context, View sView, OnClickListener listener) {
		super(context);
		// 配置
		device_mode_group = (RadioGroup) sView.findViewById(R.id.rg_set);
		ptBtn = (RadioButton) sView.findViewById(R.id.rb_manual);
		outBtn = (RadioButton) sView.findViewById(R.id.rb_out);
		comBtn = (RadioButton) sView.findViewById(R.id.rb_comfirt);
		greBtn = (RadioButton) sView.findViewById(R.id.rb_green);

		tg_isOpen = (SwitchButton) sView.findViewById(R.id.tb_device);

		rial_mode_group = (RadioGroup) sView.findViewById(R.id.rail_rg_set);// 导轨模式切换
		railmodeswich = (SwitchButton) sView
				.findViewById(R.id.rail_mode_switch);// 导轨开关

		// All four ids share one listener, which has to tell them apart by view id.
		setOnClick(sView, listener, R.id.tv_custom, R.id.tv_fast,
				R.id.tv_modify, R.id.tv_del);
	}

	/**
	 * 添加模式区域点击事件
	 * 
	 * @param listener
	 */
	public void setDeviceModeRgListener(RadioGroup.OnCheckedChangeListener listener) {
		device_mode_group.setOnCheckedChangeListener(listener);
	}

	/**
	 * 设置心跳设备的模式按钮可见性
	 */
	public void setHeartDeviceModeBtnVisibility() {
		// This leaves only the manual button showing. No method in this holder makes a hidden
		// button visible again.
		outBtn.setVisibility(View.GONE);
		comBtn.setVisibility(View.GONE);
		greBtn.setVisibility(View.GONE);
	}

	/**
	 * 设置导轨模式点击事件
	 * 
	 * @param listener
	 */
	public void setRailModeRgListener(RadioGroup.OnCheckedChangeListener listener) {
		rial_mode_group.setOnCheckedChangeListener(listener);
	}

	/**
	 * 根据导轨类型隐藏不同的模式按钮
	 * 
	 * @param modeCheack
	 */
	public void setHideRb(int modeCheack) {
		// With 2, ptBtn and outBtn are hidden and comBtn and greBtn remain. With 3, only ptBtn is
		// hidden. Any other value changes nothing.
		switch (modeCheack) {
		case 2:
			ptBtn.setVisibility(View.GONE);
			outBtn.setVisibility(View.GONE);
			break;
		case 3:
			ptBtn.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 设置开关是否打开
	 * 
	 * @param isOpen
	 */
	public void setOpen(boolean isOpen) {
		tg_isOpen.setChecked(isOpen);
	}

	public void setRailModeSwitchOpen(boolean checked) {
		railmodeswich.setChecked(checked);
	}

	/**
	 * 设置开关点击事件
	 * 
	 * @param listener
	 */
	public void setToggleListner(SwitchButton.OnCheckedChangeListener listener) {
		tg_isOpen.setOnCheckedChangeListener(listener);
	}

	public void setRailModeSwitchListner(SwitchButton.OnCheckedChangeListener listener) {
		railmodeswich.setOnCheckedChangeListener(listener);
	}

}
