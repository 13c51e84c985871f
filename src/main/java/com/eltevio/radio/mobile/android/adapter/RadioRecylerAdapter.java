/*
 * Backs a RecyclerView of radios with drag-to-reorder, name filtering and a single selected row.
 * mRadios is the list on screen and mOriginalValues is the snapshot the filter searches. Results
 * from RadioFilter replace mRadios, while onMoveItem, add and clear change whichever list is
 * current. selectedPosition is kept in step with moves and drives each row's selected state. Row
 * taps go to the listener, and favorite taps toggle the radio through RadioHelper.
 */
package com.eltevio.radio.mobile.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.helper.RadioHelper;
import com.eltevio.radio.mobile.android.model.Radio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RadioRecylerAdapter extends
		RecyclerView.Adapter<RadioRecylerAdapter.RadioViewHolder> implements
		DraggableItemAdapter<RadioRecylerAdapter.RadioViewHolder>,
		Filterable {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final DisplayImageOptions mDisplayImageOptions;
	/**
	 * At first this is the caller's own list, not a copy, so moves, add and clear change the
	 * caller's list until a filter publishes a new one.
	 */
	private List<Radio> mRadios;
	/**
	 * clear() drops it, so the next filter takes the list as it was reloaded.
	 */
	private List<Radio> mOriginalValues;
	private RadioArrayAdapterListener mRadioArrayAdapterListener;
	private final RadioFilter mFilter;
	/**
	 * -1 means no selection. indexOf also returns -1 for a radio that is not in the list, so
	 * setSelection with such a radio clears the selection.
	 */
	private int selectedPosition = -1;


	public RadioRecylerAdapter(Context context, List<Radio> radios,
			RadioArrayAdapterListener radioArrayAdapterListener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mRadios = radios;
		mOriginalValues = new ArrayList<Radio>(mRadios);
		mRadioArrayAdapterListener = radioArrayAdapterListener;
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_headphone_w)
				.showImageForEmptyUri(R.drawable.img_headphone_w)
				.showImageOnFail(R.drawable.img_headphone_w)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mFilter = new RadioFilter();
		// Ids come from each radio's number in getItemId, so numbers must be distinct within the
		// shown list to keep the stable-id contract.
		setHasStableIds(true);
	}

	@Override
	public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView;
		// INFLATING
		itemView = mInflater.inflate(R.layout.a_radio_list_item, parent, false);
		RadioViewHolder radioViewHolder = new RadioViewHolder(itemView);
		return radioViewHolder;
	}

	@Override
	public void onBindViewHolder(final RadioViewHolder radioViewHolder,
			int position) {
		// All listeners are bound again here because each one captures this position's radio.
		final Radio radio = mRadios.get(position);
		String radioName = radio.getName();
		radioViewHolder.name.setText(radioName);
		// State 2 marks an unavailable radio
		if (2 == radio.getState()) {
			radioViewHolder.errorButton.setVisibility(View.VISIBLE);
		} else {
			radioViewHolder.errorButton.setVisibility(View.GONE);
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(radio.getLogo(), radioViewHolder.logo,
				mDisplayImageOptions);

		radioViewHolder.errorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext,
						mContext.getString(R.string.app_radio_unavailable),
						Toast.LENGTH_LONG).show();
			}
		});
		radioViewHolder.favoriteButton
				.setImageResource(radio.isFavorite() ? R.drawable.img_btn_favorite_on
						: R.drawable.img_btn_favorite_w);
		radioViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radio.isFavorite()) {
					RadioHelper.instance.removeFromFavorite(mContext, radio);
				} else {
					RadioHelper.instance.addToFavorite(mContext, radio);
				}
				((ImageView) v)
						.setImageResource(radio.isFavorite() ? R.drawable.img_btn_favorite_on
								: R.drawable.img_btn_favorite_w);
			}
		});

		radioViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				mRadioArrayAdapterListener.onRadioClick(radio);
			}
		});
		radioViewHolder.rootView.setSelected(selectedPosition == position);
	}

	@Override
	public long getItemId(int position) {
		// A radio numbered 42 gets id 42 wherever it sits in the list, so ids stay the same across
		// drags.
		return mRadios.get(position).getNumber();
	}

	@Override
	public int getItemCount() {
		return mRadios.size();
	}

	/**
	 * The selected item is found by identity before the move and looked up again after it. For
	 * example, with [A,B,C,D] and C selected at 2, moving 0 to 3 gives [B,C,D,A]. Rows 2 and 1 are
	 * then refreshed, and selectedPosition becomes 1.
	 */
	@Override
	public void onMoveItem(int fromPosition, int toPosition) {
		Radio selectedItem = null;
		if (selectedPosition != -1) {
			selectedItem = mRadios.get(selectedPosition);
		}
		Radio movedItem = mRadios.remove(fromPosition);
		mRadios.add(toPosition, movedItem);

		notifyItemMoved(fromPosition, toPosition);
		if (selectedItem != null) {
			int newSelectedItemPosition = mRadios.indexOf(selectedItem);
			notifyItemChanged(selectedPosition);
			selectedPosition = newSelectedItemPosition;
			notifyItemChanged(selectedPosition);
		}
	}

	@Override
	public boolean onCheckCanStartDrag(RadioViewHolder holder, int position,
			int x, int y) {
		// Any row can start a drag from any touch point, and onCheckCanDrop accepts every target.
		return true;
	}

	@Override
	public ItemDraggableRange onGetItemDraggableRange(RadioViewHolder holder,
			int position) {
		return null;
	}

	@Override
	public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
		return true;
	}

	public static class RadioViewHolder extends
			AbstractDraggableItemViewHolder {
		protected ImageButton errorButton;
		protected ImageButton favoriteButton;
		protected TextView name;
		protected ImageView logo;
		protected View rootView;

		public RadioViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			name = (TextView) itemView.findViewById(R.id.name);
			logo = (ImageView) itemView.findViewById(R.id.logo);
			errorButton = (ImageButton) itemView.findViewById(R.id.error);
			favoriteButton = (ImageButton) itemView.findViewById(R.id.favorite);
		}
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	public interface RadioArrayAdapterListener {
		void onRadioClick(Radio radio);
	}

	class RadioFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on Filter's worker thread. It always searches the snapshot, never the current
			// filtered list, so narrowing the text again does not lose matches.
			FilterResults results = new FilterResults();
			List<Radio> filteredRadios = new ArrayList<Radio>();
			// The snapshot is null after clear(), so it is rebuilt from the radios added since
			// then.
			if (mOriginalValues == null) {
				mOriginalValues = new ArrayList<Radio>(mRadios);
			}
			if (constraint == null || constraint.length() == 0) {
				results.count = mOriginalValues.size();
				// An empty query hands back the snapshot itself, so mRadios and mOriginalValues
				// then share one list.
				results.values = mOriginalValues;
			} else {
				Locale locale = Locale.getDefault();
				constraint = constraint.toString().toLowerCase(locale);
				for (int i = 0; i < mOriginalValues.size(); i++) {
					Radio model = mOriginalValues.get(i);
					String data = model.getName();
					// Matches any part of the name, ignoring case in the default locale. For
					// example, "Jazz" becomes "jazz" and matches "Smooth Jazz FM".
					if (data.toLowerCase(locale).contains(
							constraint.toString())) {
						filteredRadios.add(model);
					}
				}
				results.count = filteredRadios.size();
				results.values = filteredRadios;
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The cast holds because both result paths produce an ArrayList. selectedPosition is
			// not remapped here, so it keeps its old index into the new list.
			mRadios = (ArrayList<Radio>) results.values;
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live list, so changes the caller makes appear in the adapter.
	 */
	public List<Radio> getData() {
		return mRadios;
	}

	/**
	 * Neither clear nor add notifies observers, so callers must notify after a batch of changes.
	 */
	public void clear() {
		mRadios.clear();
		mOriginalValues = null;
	}

	public void add(Radio radio) {
		mRadios.add(radio);
	}

	/**
	 * Refreshes the row that was selected and the row now selected, so both redraw their selected
	 * state.
	 */
	public void setSelection(Radio radio) {
		int newPosition = mRadios.indexOf(radio);
		notifyItemChanged(selectedPosition);
		selectedPosition = newPosition;
		notifyItemChanged(selectedPosition);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
