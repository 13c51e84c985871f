/*
 * Turns a list of Radio items into reusable row views for a list widget. A holder kept in each
 * row's tag caches the child views so recycled rows skip the lookups. Each row shows the radio
 * name and logo. An error button appears only for radios in state 2 and shows a toast when tapped.
 * A favorite button toggles the radio's favorite status through RadioHelper, unless the adapter
 * was built to hide it.
 */
package com.eltevio.radio.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.helper.RadioHelper;
import com.eltevio.radio.mobile.android.model.Radio;
import com.eltevio.radio.mobile.android.utils.BitmapsCache;

import java.util.List;

public class RadioArrayAdapter extends ArrayAdapter<Radio> {

	/**
	 * Passed to super, but getView also inflates it as the whole row layout, so that layout must
	 * contain the name, logo, error and favorite views.
	 */
	private int textViewResourceId;
	private boolean hideFavoriteButton;

	/**
	 * Leaves hideFavoriteButton false, so every row shows and wires its favorite button.
	 */
	public RadioArrayAdapter(Context context, int resource,
			int textViewResourceId, List<Radio> objects) {
		super(context, resource, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
	}

	public RadioArrayAdapter(Context context, int resource,
			int textViewResourceId, List<Radio> objects,
			boolean hideFavoriteButton) {
		super(context, resource, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		this.hideFavoriteButton = hideFavoriteButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		final Radio radio = getItem(position);
		if (convertView == null) {
			// INFLATING
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(textViewResourceId, null);
			// CELL VIEW HOLDER
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.logo = (ImageView) view.findViewById(R.id.logo);
			viewHolder.errorButton = (ImageButton) view
					.findViewById(R.id.error);
			// Wired once when the row is created, since the toast does not depend on which radio
			// the row later shows.
			viewHolder.errorButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getContext(),
							getContext()
									.getString(R.string.app_radio_unavailable),
							Toast.LENGTH_LONG).show();
				}
			});
			viewHolder.favoriteButton = (ImageButton) view
					.findViewById(R.id.favorite);
			// The tag carries the holder, so the reuse branch below can skip the findViewById
			// calls.
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		String radioName = radio.getName();
		viewHolder.name.setText(radioName);
		// State 2 marks an unavailable radio
		if (2 == radio.getState()) {
			viewHolder.errorButton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.errorButton.setVisibility(View.GONE);
		}
		BitmapsCache.displayImageInView(radio.getLogo(), viewHolder.logo);
		// The flag belongs to the whole adapter, so a button set to GONE here is never made
		// visible again on a recycled row.
		if (hideFavoriteButton) {
			viewHolder.favoriteButton.setVisibility(View.GONE);
		} else {
			// The pressed state shows favorite status, and the listener is set again on every call
			// because it captures this position's radio.
			viewHolder.favoriteButton.setPressed(radio.isFavorite());
			viewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (radio.isFavorite()) {
						RadioHelper.instance
								.removeFromFavorite(getContext(), radio);
					} else {
						RadioHelper.instance.addToFavorite(getContext(), radio);
					}
					// Reads the flag again after the toggle, so the button shows whatever state
					// RadioHelper left on the radio.
					v.setPressed(radio.isFavorite());
				}
			});
		}
		return view;
	}

	private class ViewHolder {
		public TextView name;
		public ImageView logo;
		public ImageButton errorButton;
		public ImageButton favoriteButton;
	}
}
