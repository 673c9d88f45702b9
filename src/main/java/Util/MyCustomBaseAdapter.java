/*
 * Shows the SearchResults list passed in, used as given and not copied; the row id is just the
 * position. Each row, recycled or inflated from custom_row_view, gets its name and phone again.
 */
package Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodex.takebacklite.R;

import java.util.ArrayList;

/**
 * Rows of the contacts list: name, phone and a tick for contacts who use the app
 */
public class MyCustomBaseAdapter extends BaseAdapter {
	private ArrayList<SearchResults> searchArrayList;
	private LayoutInflater mInflater;

	public MyCustomBaseAdapter(Context context, ArrayList<SearchResults> results) {
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return searchArrayList.size();
	}

	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_row_view, parent, false);
		}
		SearchResults result = searchArrayList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(result.getName());
		((TextView) convertView.findViewById(R.id.phone)).setText(result.getPhone());
		// INVISIBLE rather than GONE keeps the tick's space, so rows line up either way. A null or
		// any value other than "1" hides the tick.
		convertView.findViewById(R.id.tick).setVisibility(
				"1".equals(result.getIsAppUser()) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
