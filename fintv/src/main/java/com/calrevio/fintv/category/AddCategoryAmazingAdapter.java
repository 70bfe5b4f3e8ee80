/*
 * Adapts a list of titled category sections to a sectioned list view with pinned headers by
 * treating all sections as one run of flat positions. getCount, getItem, getSectionForPosition and
 * getPositionForSection each walk the sections in order and add up their sizes to map between flat
 * positions and sections. Each row shows a category name and an icon picked from its selection
 * state, then replaced by an arrow or hidden depending on isMain. Font sizes come from the app
 * setting and resources when the adapter is built.
 */
package com.calrevio.fintv.category;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.calrevio.fintv.R;
import com.calrevio.fintv.model.Category;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.setting.AppSetting;

import java.util.ArrayList;
import java.util.List;

public class AddCategoryAmazingAdapter extends AmazingAdapter {

	/**
	 * Each pair is one section: first is the header title and second holds its categories in
	 * display order.
	 */
	private ArrayList<Pair<String, List<Category>>> categoryList;
	private Context context;
	private AppSetting appSetting;
	private float normalFontSize;
	private float largeFontSize;
	private boolean isMain;

	public AddCategoryAmazingAdapter(Context context) {
		this.context = context;
		this.categoryList = new ArrayList<Pair<String, List<Category>>>();
		this.isMain = true;

		appSetting = AppSetting.getSetting(context);

		Resources r = context.getResources();

		normalFontSize = r
				.getDimension(R.dimen.category_list_textsize_small);
		largeFontSize = r.getDimension(R.dimen.category_list_textsize_large);
	}

	public void setData(ArrayList<Pair<String, List<Category>>> l) {
		// The list is stored by reference and nothing here notifies the list view, so the caller
		// refreshes it.
		categoryList = l;

	}

	public void setIsMain(boolean isMain) {
		this.isMain = isMain;
	}

	@Override
	public int getCount() {
		// Total rows across all sections, for example section sizes 3 and 2 give 5.
		int res = 0;
		for (int i = 0; i < categoryList.size(); i++) {
			res += categoryList.get(i).second.size();
		}
		return res;
	}

	@Override
	public Category getItem(int position) {
		// c is the first flat position of section i; with sizes 3 and 2, position 4 skips section
		// 0 (0 to 2), sets c to 3 and returns item 1 of section 1, while a position past the end
		// returns null.
		int c = 0;
		for (int i = 0; i < categoryList.size(); i++) {
			if (position >= c && position < c + categoryList.get(i).second.size()) {
				return categoryList.get(i).second.get(position - c);
			}
			c += categoryList.get(i).second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the flat position, so it refers to a different category once the sections
		// change.
		return position;
	}

	static class CategoryViewHolder {
		TextView addcategoryHeader;
		TextView addcategoryListitemLabel;
		ImageView addcategoryListitemAddIcon;

	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		// The header view sits inside every row, so it is hidden explicitly when not wanted;
		// otherwise a recycled row would keep a stale title.
		if (displaySectionHeader) {
			view.findViewById(R.id.addcategoryHeader).setVisibility(View.VISIBLE);
			TextView lSectionTitle = (TextView) view
					.findViewById(R.id.addcategoryHeader);
			lSectionTitle.setText((CharSequence) getSections()[getSectionForPosition(position)]);
		} else {
			view.findViewById(R.id.addcategoryHeader).setVisibility(View.GONE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.category_item,
					parent, false);

			viewHolder = initView(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) convertView.getTag();
		}

		Category category = getItem(position);
		viewHolder.addcategoryListitemLabel
				.setText(category.getCategoryName());

		
		// Each check compares the stored state with a Program.TYPE ordinal; a value matching none
		// of them leaves the icon as the recycled view had it.
		if (category.getIsSelected() == Program.TYPE.DEFAULT.ordinal()) {

			viewHolder.addcategoryListitemAddIcon.setVisibility(View.INVISIBLE);
		}

		if (category.getIsSelected() == Program.TYPE.SELECTED.ordinal()) {

			viewHolder.addcategoryListitemAddIcon.setVisibility(View.VISIBLE);
			viewHolder.addcategoryListitemAddIcon
					.setImageResource(R.drawable.topbar_confirm_btn);
		} else {
			if (category.getIsSelected() == Program.TYPE.UNSELECTED.ordinal()) {

				viewHolder.addcategoryListitemAddIcon
						.setVisibility(View.VISIBLE);
				viewHolder.addcategoryListitemAddIcon
						.setImageResource(R.drawable.addcategory_done_btn);
			}
		}

		// Runs after the state checks and overrides them: with isMain set every row shows the
		// arrow, otherwise the icon is hidden whatever the state.
		if (isMain) {
			viewHolder.addcategoryListitemAddIcon.setVisibility(View.VISIBLE);
			viewHolder.addcategoryListitemAddIcon.setImageResource(R.drawable.arrow);
		} else {

			viewHolder.addcategoryListitemAddIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView) header;
		lSectionHeader.setText((CharSequence) getSections()[getSectionForPosition(position)]);
		// The alpha goes into the top byte, so 255 gives an opaque 0xFFDCDCDC background with
		// black text and 0 makes both transparent.
		lSectionHeader.setBackgroundColor(alpha << 24 | (0xdcdcdc));
		lSectionHeader.setTextColor(alpha << 24);
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamps section to between 0 and the last index; with no sections it becomes -1, the loop
		// is skipped and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= categoryList.size())
			section = categoryList.size() - 1;
		int c = 0;
		for (int i = 0; i < categoryList.size(); i++) {
			// Returns the row count of all earlier sections, for example sizes 3 and 2 with
			// section 1 give 3.
			if (section == i) {
				return c;
			}
			c += categoryList.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int c = 0;
		for (int i = 0; i < categoryList.size(); i++) {
			if (position >= c && position < c + categoryList.get(i).second.size()) {
				return i;
			}
			c += categoryList.get(i).second.size();
		}
		return -1;
	}

	@Override
	public Object[] getSections() {

		// Titles are in section order, so the index from getSectionForPosition selects the
		// matching title.
		String res[] = new String[categoryList.size()];
		for (int i = 0; i < categoryList.size(); i++) {
			res[i] = categoryList.get(i).first;
		}
		return res;
	}

	private CategoryViewHolder initView(View view) {
		CategoryViewHolder viewHolder = new CategoryViewHolder();
		viewHolder.addcategoryHeader = (TextView) view
				.findViewById(R.id.addcategoryHeader);
		viewHolder.addcategoryListitemLabel = (TextView) view
				.findViewById(R.id.addcategoryListitemLabel);
		viewHolder.addcategoryListitemAddIcon = (ImageView) view
				.findViewById(R.id.addcategoryListitemAddIcon);

		// Sizes are set only when the holder is created, so recycled rows keep them; a text size
		// other than NORMAL or LARGE leaves the layout's size.
		if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			viewHolder.addcategoryListitemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
			viewHolder.addcategoryHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);
		} else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
			viewHolder.addcategoryListitemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
			viewHolder.addcategoryHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
		}

		return viewHolder;
	}

}
