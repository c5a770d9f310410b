/*
 * Shows one row per MediaRecorder in the given list, inflating the voice_recorditem layout for
 * each row. getCount and getItem treat a null list as empty, and getItem returns null for a
 * position at or past the list size. getView reuses a recycled row when one is passed in, reaches
 * the play, delete, id, time and length views through a holder, and blanks them all before
 * returning the row.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.dddh.R;

import java.util.ArrayList;

public class MediaRecorderAdapter extends BaseAdapter {
	private ArrayList<MediaRecorder> arrayList;
	private LayoutInflater inflater;
	private Context context;

	public MediaRecorderAdapter(ArrayList<MediaRecorder> arrayList,
			Context context) {
		super();
		this.arrayList = arrayList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList != null && position < arrayList.size() ? arrayList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.voice_recorditem, null);
		}
		// The holder is read from the row's tag, and when none is attached a new one looks up the
		// five child views by id.
		Viewhodler viewhodler = (Viewhodler) convertView.getTag();
		if (viewhodler == null) {
			viewhodler = new Viewhodler();
			viewhodler.recode_play = (ImageView) convertView
					.findViewById(R.id.voice_play);
			viewhodler.recode_delete = (ImageView) convertView
					.findViewById(R.id.voice_delete);
			viewhodler.recode_id = (TextView) convertView
					.findViewById(R.id.voice_id);
			viewhodler.recode_time = (TextView) convertView
					.findViewById(R.id.voice_time);
			viewhodler.recode_timelength = (TextView) convertView
					.findViewById(R.id.voice_timelength);
		}
		// Clearing sets both icons' background to resource 0 and all three texts to "", so nothing
		// from an earlier row stays visible.
		viewhodler.clear();
		return convertView;
	}

	/**
	 * Holds the five child views of one voice row so clear() can reset them without further id
	 * lookups.
	 */
	class Viewhodler {
		private ImageView recode_play;
		private TextView recode_time;
		private TextView recode_id;
		private TextView recode_timelength;
		private ImageView recode_delete;

		void clear() {
			recode_play.setBackgroundResource(0);
			recode_delete.setBackgroundResource(0);
			recode_id.setText("");
			recode_time.setText("");
			recode_timelength.setText("");
		}
	}

}
