/*
 * Inflates a "more" menu panel into this RelativeLayout and uses this view as both click and touch
 * listener for its four text items. onTouch only recolors the touched item and returns false so
 * the click still follows. onClick maps the clicked item to a MoreButtonType and forwards it to
 * the registered listener. A click on the panel itself, outside the items, hides the panel and
 * reports MORE_CANCEL.
 */
package com.peldatia.android.dodolpop.topmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;

/**
 * 메인 탭메뉴 더보기 화면
 * 
 * 
 */
public class MoreMenuView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

	private TextView myBoxButton;
	private TextView alarmButton;
	private TextView guideButton;
	private TextView helpButton;

	/**
	 * 더보기 메뉴 버튼 이벤트 타입
	 * 
	 * 
	 */
	public enum MoreButtonType {
		/**
		 * MORE_CANCEL is what onClick reports for any view other than the four items.
		 */
		MORE_CANCEL, MORE_MYBOX, MORE_ALARAM, MORE_GUIDE, MORE_HELP,
	}

	public interface OnMoreButtonEventListener {
		public void onMoreButtonEvent(MoreButtonType btnTy);
	}

	/**
	 * May stay null; onClick then changes visibility where needed but notifies no one.
	 */
	private OnMoreButtonEventListener moreEventListener;

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param attrs
	 */
	public MoreMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with a null parent means the layout's root layout attributes are not applied;
		// addView then gives the root default layout params.
		View baseView = inflater.inflate(R.layout.view_maintab_more_menu, null);
		addView(baseView);

		// None of the four lookups are null-checked, so the layout must contain all four ids or
		// the constructor throws a NullPointerException.
		myBoxButton = (TextView) baseView.findViewById(R.id.more_my_box);
		myBoxButton.setTextColor(getContext().getResources().getColor(R.color.more_text_normal));
		myBoxButton.setSelected(true);
		alarmButton = (TextView) baseView.findViewById(R.id.more_alarm);
		alarmButton.setTextColor(getContext().getResources().getColor(R.color.more_text_normal));
		alarmButton.setSelected(true);
		guideButton = (TextView) baseView.findViewById(R.id.more_guide);
		guideButton.setTextColor(getContext().getResources().getColor(R.color.more_text_normal));
		guideButton.setSelected(true);
		helpButton = (TextView) baseView.findViewById(R.id.more_help);
		helpButton.setTextColor(getContext().getResources().getColor(R.color.more_text_normal));
		helpButton.setSelected(true);

		myBoxButton.setOnClickListener(this);
		myBoxButton.setOnTouchListener(this);
		alarmButton.setOnClickListener(this);
		alarmButton.setOnTouchListener(this);
		guideButton.setOnClickListener(this);
		guideButton.setOnTouchListener(this);
		helpButton.setOnClickListener(this);
		helpButton.setOnTouchListener(this);

		// Clicks on the panel area outside the items reach onClick too, which treats them as a
		// cancel.
		setOnClickListener(this);

	} // MoreMenuView(Context, AttributeSet)

	@Override
	public void onClick(View v) {

		// Starts as cancel and is replaced only when v is one of the four item views.
		MoreButtonType btnTy = MoreButtonType.MORE_CANCEL;

		if (v.equals(myBoxButton)) {
			btnTy = MoreButtonType.MORE_MYBOX;
		} else if (v.equals(helpButton)) {
			btnTy = MoreButtonType.MORE_HELP;
		} else if (v.equals(alarmButton)) {
			btnTy = MoreButtonType.MORE_ALARAM;
		} else if (v.equals(guideButton)) {
			btnTy = MoreButtonType.MORE_GUIDE;
		} else
			setVisibility(View.INVISIBLE);

		// The listener is told about cancels as well; for the four items the panel is not hidden
		// here, so hiding it is left to the listener.
		if (getMoreEventListener() != null)
			getMoreEventListener().onMoreButtonEvent(btnTy);

	} // onClick(View)

	public OnMoreButtonEventListener getMoreEventListener() {
		return moreEventListener;
	}

	public void setMoreEventListener(OnMoreButtonEventListener moreEventListener) {
		this.moreEventListener = moreEventListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing shows the selected color, and both release and cancel restore the normal one,
		// so a drag off the item does not leave it highlighted.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((TextView)v).setTextColor(getContext().getResources().getColor(R.color.more_text_selected));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			((TextView)v).setTextColor(getContext().getResources().getColor(R.color.more_text_normal));
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			((TextView)v).setTextColor(getContext().getResources().getColor(R.color.more_text_normal));
		}
		// Returning false lets the TextView's own touch handling continue, which is what still
		// delivers onClick after ACTION_UP.
		return false;
	}

} // MoreMenuView
