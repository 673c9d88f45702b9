/*
 * Binds each OneComment of the adapter's own list to a chat row. A row handed back for reuse is
 * kept; otherwise listitem_chat is inflated without attaching it to the parent. Text, bubble, time
 * and wrapper gravity are then all set again.
 */
package Util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodex.takebacklite.R;

/**
 * Rows of a conversation: incoming messages (left) on the left in yellow, outgoing ones on the
 * right in green, each with its time
 */
public class ChatArrayAdapter extends ArrayAdapter<OneComment> {

	public ChatArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_chat, parent, false);
		}
		OneComment comment = getItem(position);
		TextView text = (TextView) convertView.findViewById(R.id.comment);
		text.setText(comment.comment);
		// The one left flag sets both the bubble here and the gravity two lines down, so the two
		// always agree. Setting both on every call also clears whatever a recycled row showed for
		// an earlier item.
		text.setBackgroundResource(comment.left ? R.drawable.bubble_yellow : R.drawable.bubble_green);
		((TextView) convertView.findViewById(R.id.time)).setText(comment.time);
		((LinearLayout) convertView.findViewById(R.id.wrapper)).setGravity(comment.left ? Gravity.LEFT : Gravity.RIGHT);
		return convertView;
	}
}
