package com.ixvilin.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvilin.utils.AnimActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Month date picker. Opens on the "date" extra (yyyyMMdd); a tap on a day returns RESULT_OK with
 * "date" set to that day and every other extra given (such as "tag") handed back unchanged.
 */
public class CalendarView extends AnimActivity {
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	private final Calendar month = Calendar.getInstance();
	private String selected = "";
	private TextView title;
	private final DayAdapter adapter = new DayAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		String date = getIntent().getStringExtra("date");
		try {
			month.setTime(dayFormat.parse(date));
			selected = dayFormat.format(month.getTime());
		} catch (Exception e) {
			// no or unreadable date: open on the current month
		}
		month.set(Calendar.DAY_OF_MONTH, 1);

		title = (TextView) findViewById(R.id.title);
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String day = adapter.getItem(position);
				if (day.length() > 0) {
					Intent data = new Intent().putExtras(getIntent()).putExtra("date", day);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				refresh();
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				refresh();
			}
		});
		refresh();
	}

	private void refresh() {
		title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Blank cells up to the weekday of the 1st (weeks start on Sunday), then the days of the
	 * month, each as its yyyyMMdd text.
	 */
	private class DayAdapter extends BaseAdapter {
		private int offset() {
			return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		@Override
		public int getCount() {
			return offset() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public String getItem(int position) {
			int day = position - offset() + 1;
			if (day < 1)
				return "";
			Calendar c = (Calendar) month.clone();
			c.set(Calendar.DAY_OF_MONTH, day);
			return dayFormat.format(c.getTime());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(CalendarView.this).inflate(R.layout.calendar_item, null);
			String day = getItem(position);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			date.setText(day.length() > 0 ? String.valueOf(Integer.parseInt(day.substring(6))) : "");
			convertView.setBackgroundResource(day.equals(selected) ? R.color.itemselected : R.color.clear);
			return convertView;
		}
	}
}
