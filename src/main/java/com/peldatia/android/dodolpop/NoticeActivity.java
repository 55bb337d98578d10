/*
 * Shows the list of service notices. The list comes from NoticeHelper on first creation, is saved
 * in onSaveInstanceState and is restored from that bundle after recreation. The inner adapter
 * binds each notice to a row showing its date, title and a "new" marker decided by
 * NoticeHelper.isActiveNotice. It tags the row with the notice so a tap can open
 * NoticeDetailActivity with that notice's title and URI. The previous button records the current
 * time as the last read time before closing.
 */
package com.peldatia.android.dodolpop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.control.NoticeHelper;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.NoticeModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity to show service notices
 *
 */
public class NoticeActivity extends Activity implements View.OnClickListener {

	/**
	 * Backing list for the adapter; onCreate replaces a null list from the helper with an empty
	 * one.
	 */
	private ArrayList<NoticeModel> mNoticeList;
	private Context mContext;
	private ListView mNoticeListView;
	private NoticeListAdapter mNoticeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notice);
		mContext = this;

		if (savedInstanceState == null) {
			mNoticeList = NoticeHelper.getInstance(mContext).getNoticeList();

			if (mNoticeList == null) {
				mNoticeList = new ArrayList<NoticeModel>();
			}
		} else {
			Log.d("dodolpop", "restore instnace");
			// Restores the list stored by onSaveInstanceState under the same "noticeList" key,
			// instead of asking the helper again.
			mNoticeList = savedInstanceState.getParcelableArrayList("noticeList");
		}

		mNoticeAdapter = new NoticeListAdapter();

		mNoticeListView = (ListView)findViewById(R.id.notice_list);
		mNoticeListView.setAdapter(mNoticeAdapter);

		View prevButton = findViewById(R.id.btn_previous);
		prevButton.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList("noticeList", mNoticeList);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryLogger.startSession(this);
		FlurryLogger.sendLog("OnStart" + getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryLogger.endSession(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_previous :
			// save last read time
			NoticeHelper.getInstance(this).setLastReadTime(new Date());	
			finish();
			break;
		}
	}

	private class NoticeListAdapter extends BaseAdapter implements View.OnClickListener {

		private LayoutInflater mLayoutInflater;

		@Override
		public int getCount() {
			return mNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Created lazily on the first row request and reused for later rows.
			if (mLayoutInflater == null) {
				mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			NoticeModel noticeModel = (NoticeModel) getItem(position);

			// create view 
			if (convertView == null) {
				// The click listener is attached only when a row is inflated; recycled rows keep
				// it, and the tag set below tells onClick which notice the row shows now.
				convertView = mLayoutInflater.inflate(R.layout.li_notice, null);
				convertView.setOnClickListener(this);
			} 

			// Formats month and day with two digits each, so March 5 shows as "03.05".
			SimpleDateFormat sdFormat = new SimpleDateFormat("MM.dd");
			TextView date = (TextView)convertView.findViewById(R.id.li_notice_update);
			date.setText(sdFormat.format(noticeModel.mNoticeUpDate));

			TextView title = (TextView)convertView.findViewById(R.id.li_notice_title);
			title.setText(noticeModel.mNoticeTitle);

			TextView icNew = (TextView)convertView.findViewById(R.id.li_notice_icon_new);

			// The "new" marker stays in the layout as INVISIBLE rather than GONE, so row layout
			// does not shift between notices.
			if (NoticeHelper.getInstance(mContext).isActiveNotice(noticeModel)) {
				icNew.setVisibility(View.VISIBLE);
			} else {
				icNew.setVisibility(View.INVISIBLE);
			}

			// Read back by onClick to find the notice for a tapped row.
			convertView.setTag(noticeModel);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			NoticeModel notice = (NoticeModel)v.getTag();

			if (notice != null) {
				Intent intent = new Intent(mContext, NoticeDetailActivity.class);
				intent.putExtra(NoticeDetailActivity.KEY_NOTICE_TITLE, notice.mNoticeTitle);
				intent.putExtra(NoticeDetailActivity.KEY_NOTICE_URI, notice.mNoticeUri);
				
				startActivity(intent);
			}
		}

	}
}
