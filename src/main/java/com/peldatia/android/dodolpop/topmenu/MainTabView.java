/*
 * Builds a five-tab top bar by inflating a layout into this LinearLayout, and keeps exactly one
 * tab shown as highlighted. setHighlightTabButton first resets every tab to its normal image and
 * text color, then marks the requested tab and shifts the current index into the previous one,
 * which rollbackButtonSelection uses to go back one step. getMenuTag maps a clicked view id (a
 * tab's layout, button or label) back to a tab index. setButtonActions puts one click listener on
 * those same views, so that listener can call getMenuTag to learn which tab was hit.
 */
package com.peldatia.android.dodolpop.topmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;

/**
 * MainTabView의 사용자 인터페이스
 * 메뉴 탭바를 구성한다.
 * 
 */
public class MainTabView extends LinearLayout{

	/**
	 * Because inflate is given this view as root with attach set to true, it returns this layout
	 * itself, so lookups through baseView and through findViewById reach the same children.
	 */
	private View baseView;
	
	/**
	 * Tab codes 0 to 4 shared by getMenuTag, setHighlightTabButton and setButtonActions; any other
	 * value matches no case in those switches.
	 */
	public static final int TAB_RINGTONE_INDEX = 0;
	public static final int TAB_NOTIFICATION_INDEX = 1;
	public static final int TAB_PACKAGE_INDEX = 2;
	public static final int TAB_MAKING_INDEX = 3;
	public static final int TAB_MORE_INDEX = 4;
	
	/**
	 * -1 means no tab; after the constructor highlights the ringtone tab this is 0 and the
	 * previous index is still -1.
	 */
	private int currentButtonIndex = -1;				// 현재 활성화된 버튼 Index
	/**
	 * Holds only one step of history, written on every setHighlightTabButton call.
	 */
	private int prevButtonIndex = -1;				// 이전 하이라이트 버튼 index
	
	public MainTabView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView = inflater.inflate(R.layout.view_main_tab, this, true);
		
		// tab label 설정 (ScrollText)
		TextView ringtone = (TextView)baseView.findViewById(R.id.main_ringtone_label);
		// Each lookup returns null if the layout has no view with that id, so every setSelected
		// call is guarded.
		TextView notification = (TextView)baseView.findViewById(R.id.main_notification_label);
		TextView pack = (TextView)baseView.findViewById(R.id.main_package_label);
		TextView edit = (TextView)baseView.findViewById(R.id.main_edit_label);
		if(ringtone != null)
			ringtone.setSelected(true);
		if(notification != null)
			notification.setSelected(true);
		if(pack != null)
			pack.setSelected(true);
		if(edit != null)
			edit.setSelected(true);
		// 첫버튼 하이라이트 설정
		setHighlightTabButton(TAB_RINGTONE_INDEX);
		
	} //MainTabView(Context, AttributeSet)
	
	/**
	 * Returns -1 for a null view or an unlisted id; for example a click on main_package_label
	 * gives 2, and the more tab is matched only by its button id.
	 */
	public int getMenuTag(View currentView) {
		
		int buttonCode = -1;
		if(currentView == null)
			return buttonCode;		
		
		switch(currentView.getId()) {
		// ringtone button
		case R.id.main_ringtone_layout:
		case R.id.main_RingtoneButton:
		case R.id.main_ringtone_label:
			buttonCode = TAB_RINGTONE_INDEX;
			break;
		// notification button
		case R.id.main_notification_layout:
		case R.id.main_NotificationButton:
		case R.id.main_notification_label:
			buttonCode = TAB_NOTIFICATION_INDEX;
			break;
		// package button
		case R.id.main_package_layout:
		case R.id.main_PackageButton:
		case R.id.main_package_label:
			buttonCode = TAB_PACKAGE_INDEX;
			break;
		// making button
		case R.id.main_edit_layout:
		case R.id.main_MakingButton:
		case R.id.main_edit_label:
			buttonCode = TAB_MAKING_INDEX;
			break;
		// more button
		case R.id.main_MoreButton:
			buttonCode = TAB_MORE_INDEX;
			break;
		}
		
		return buttonCode;
		
	} // getMenuTag()
	
	/**
	 * 기본값으로 하이라이트를 초기화한다.
	 */
	private void initHighlistTabButton() {
		
		// Puts every tab back to its unhighlighted look so setHighlightTabButton can then mark a
		// single one.
		ImageButton btn = null;
		
		btn = (ImageButton)findViewById(R.id.main_RingtoneButton);
		if(btn != null)
			btn.setImageResource(R.drawable.btn_top_ringtone_normal);
		
		btn = (ImageButton)findViewById(R.id.main_NotificationButton);
		if(btn != null)
			btn.setImageResource(R.drawable.btn_top_notification_normal);
		
		btn = (ImageButton)findViewById(R.id.main_PackageButton);
		if(btn != null)
			btn.setImageResource(R.drawable.btn_top_pack_normal);
		
		btn = (ImageButton)findViewById(R.id.main_MakingButton);
		if(btn != null)
			btn.setImageResource(R.drawable.btn_top_edit_normal);
		
		// The more button is reset by clearing its selected state rather than by swapping its
		// image, and it has no label to recolor.
		btn = (ImageButton)findViewById(R.id.main_MoreButton);
		if(btn != null)
			btn.setSelected(false);
		
		// The normal label color is read once and applied to the four labels; views that are
		// missing are skipped.
		int normalTextColor = this.getResources().getColor(R.color.menu_btn_list_top_normal_text_color);
		TextView txt = null;
		
		// tab label 설정
		txt = (TextView)findViewById(R.id.main_ringtone_label);
		if(txt != null)
			txt.setTextColor(normalTextColor);
		txt = (TextView)findViewById(R.id.main_notification_label);
		if(txt != null)
			txt.setTextColor(normalTextColor);
		txt = (TextView)findViewById(R.id.main_package_label);
		if(txt != null)
			txt.setTextColor(normalTextColor);
		txt = (TextView)findViewById(R.id.main_edit_label);
		if(txt != null)
			txt.setTextColor(normalTextColor);
		
	} //initHighlightTabButton()
	
	/**
	 * 전달된 버튼 인덱스로 하이라이트 적용
	 * 
	 * @param btnIndex
	 */
	public void setHighlightTabButton(int btnIndex) {
		
		ImageButton btn = null;
		
		// 기본 이미지로 전체 초기화 후 전달된 index에 대한 이미지로 표시
		initHighlistTabButton();
		// The reset above must run first, or the previously highlighted tab would keep its
		// selected image and color next to the new one.
		int labelPressColor = this.getResources().getColor(R.color.menu_btn_list_top_pressed_text_color);
		TextView label = null;
		
		// An index outside 0 to 4, such as -1 from a rollback right after construction, matches no
		// case, so every tab stays normal.
		switch(btnIndex) {
		case TAB_RINGTONE_INDEX:
			btn = (ImageButton)findViewById(R.id.main_RingtoneButton);
			if(btn != null)
				btn.setImageResource(R.drawable.btn_top_ringtone_select);
			label = (TextView)findViewById(R.id.main_ringtone_label);
			if(label != null)
				label.setTextColor(labelPressColor);
			break;
		case TAB_NOTIFICATION_INDEX:
			btn = (ImageButton)findViewById(R.id.main_NotificationButton);
			if(btn != null)
				btn.setImageResource(R.drawable.btn_top_notification_select);
			label = (TextView)findViewById(R.id.main_notification_label);
			if(label != null)
				label.setTextColor(labelPressColor);
			break;
		case TAB_PACKAGE_INDEX:
			btn = (ImageButton)findViewById(R.id.main_PackageButton);
			if(btn != null)
				btn.setImageResource(R.drawable.btn_top_pack_select);
			label = (TextView)findViewById(R.id.main_package_label);
			if(label != null)
				label.setTextColor(labelPressColor);
			break;
		case TAB_MAKING_INDEX:
			btn = (ImageButton)findViewById(R.id.main_MakingButton);
			if(btn != null)
				btn.setImageResource(R.drawable.btn_top_edit_select);
			label = (TextView)findViewById(R.id.main_edit_label);
			if(label != null)
				label.setTextColor(labelPressColor);
			break;
		// The more tab is highlighted through its selected state only; it has no label color to
		// change.
		case TAB_MORE_INDEX:
			btn = (ImageButton)findViewById(R.id.main_MoreButton);
			if(btn != null)
				btn.setSelected(true);
			break;
		}
		
		// rollback 위한 backup
		prevButtonIndex = currentButtonIndex;
		// Both indices are written for any value, including -1 and repeats: highlighting tab 2
		// twice leaves previous and current both at 2, so a later rollback stays on tab 2.
		currentButtonIndex = btnIndex;
		
	} //setHighlightTabButton(btnIndex)
	
	/**
	 * 이전 버튼 선택을 되돌린다.
	 */
	public void rollbackButtonSelection() {
		// This call itself moves the current index into the previous one, so repeated rollbacks
		// toggle. Example: highlight 0, then 3, then roll back to 0, and rolling back again
		// returns to 3.
		setHighlightTabButton(prevButtonIndex);
	}
	
	/**
	 * 각 이벤트에 대한 핸들러를 설정한다.
	 * 
	 * @param menuIndex
	 * @param newListener
	 */
	public void setButtonActions(int menuIndex, OnClickListener newListener) {
		
		// Collects up to three views for the tab so that a click on the icon, the surrounding
		// layout or the label reaches the same listener.
		ImageButton btn = null;
		View layout = null;
		View label = null;
		
		switch(menuIndex) {
		case TAB_RINGTONE_INDEX:
			btn = (ImageButton)findViewById(R.id.main_RingtoneButton);
			layout = findViewById(R.id.main_ringtone_layout);
			label = findViewById(R.id.main_ringtone_label);
			break;
		case TAB_NOTIFICATION_INDEX:
			btn = (ImageButton)findViewById(R.id.main_NotificationButton);
			layout = findViewById(R.id.main_notification_layout);
			label = findViewById(R.id.main_notification_label);
			break;
		case TAB_PACKAGE_INDEX:
			btn = (ImageButton)findViewById(R.id.main_PackageButton);
			layout = findViewById(R.id.main_package_layout);
			label = findViewById(R.id.main_package_label);
			break;
		case TAB_MAKING_INDEX:
			btn = (ImageButton)findViewById(R.id.main_MakingButton);
			layout = findViewById(R.id.main_edit_layout);
			label = findViewById(R.id.main_edit_label);
			break;
		// The more tab has only a button, so its layout and label stay null and are skipped below.
		case TAB_MORE_INDEX:
			btn = (ImageButton)findViewById(R.id.main_MoreButton);
			break;
		}
		
		// An index outside 0 to 4 leaves all three views null, so no listener is set.
		if(btn != null)
			btn.setOnClickListener(newListener);
		if(layout != null)
			layout.setOnClickListener(newListener);
		if(label != null)
			label.setOnClickListener(newListener);
		
	} // setButtonActions(int, OnClickListener)
	
} //MainTabView
