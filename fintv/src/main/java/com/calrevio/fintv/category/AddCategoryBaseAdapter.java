/*
 * Adapts one flat list of categories to a list view, one row per category showing its name and an
 * icon that reflects its selection state. Rows reuse recycled views through a holder stored as the
 * view tag, and label size follows the app text-size setting read when the adapter is built.
 */
package com.calrevio.fintv.category;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevio.fintv.R;
import com.calrevio.fintv.model.Category;
import com.calrevio.fintv.model.Program;
import com.calrevio.fintv.setting.AppSetting;

import java.util.ArrayList;

public class AddCategoryBaseAdapter extends BaseAdapter {

	/**
	 * Rows appear in list order, so a position indexes this list directly.
	 */
	private ArrayList<Category> categoryList;
	private Context context;
	private boolean isMain;
	private AppSetting appSetting;
	private float normalFontSize;
	private float largeFontSize;

	public AddCategoryBaseAdapter(Context context) {
		this.context = context;
		categoryList = new ArrayList<Category>();
		isMain = true;

		appSetting = AppSetting.getSetting(context);

		Resources r = context.getResources();

		normalFontSize = r.getDimension(R.dimen.category_list_textsize_small);
		largeFontSize = r.getDimension(R.dimen.category_list_textsize_large);
	}

	public void setData(ArrayList<Category> l) {
		// Stored by reference without a copy, so later changes to the caller's list show after the
		// view refreshes.
		this.categoryList = l;
	}

	public void setIsMain(boolean isMain) {
		this.isMain = isMain;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Category getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the category's own id rather than the position, so an id stays with its category
		// when the list is reordered.
		return categoryList.get(position).getCategoryID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder viewHolder;
		if (convertView == null) {
			// inflate the item layout

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated only when no recycled view is supplied; the holder set as the tag saves
			// repeated view lookups on recycled rows.
			convertView = inflater.inflate(R.layout.category_subitem,
					parent, false);

			// initialize the view holder
			viewHolder = initView(convertView);
			convertView.setTag(viewHolder);
		} else {

			// recycle the already inflated view

			viewHolder = (CategoryViewHolder) convertView.getTag();
		}

		Category category = getItem(position);

		viewHolder.addcategoryListitemLabel
				.setText(category.getCategoryName());
		
		// DEFAULT hides the icon, SELECTED shows the done icon and UNSELECTED the add icon; any
		// other value leaves the icon as the recycled view had it.
		if (category.getIsSelected() == Program.TYPE.DEFAULT.ordinal()) {

			viewHolder.addcategoryListitemAddIcon.setVisibility(View.INVISIBLE);
		}

		if (category.getIsSelected() == Program.TYPE.SELECTED.ordinal()) {

			viewHolder.addcategoryListitemAddIcon.setVisibility(View.VISIBLE);
			viewHolder.addcategoryListitemAddIcon
					.setImageResource(R.drawable.addcategory_done_btn);
		} else {
			if (category.getIsSelected() == Program.TYPE.UNSELECTED.ordinal()) {

				viewHolder.addcategoryListitemAddIcon
						.setVisibility(View.VISIBLE);
				viewHolder.addcategoryListitemAddIcon
						.setImageResource(R.drawable.category_add);
			} 
		}		
		return convertView;
	}

	static class CategoryViewHolder {
		TextView addcategoryListitemLabel;
		ImageView addcategoryListitemAddIcon;
	}

	private CategoryViewHolder initView(View view) {
		CategoryViewHolder viewHolder = new CategoryViewHolder();
		viewHolder.addcategoryListitemLabel = (TextView) view
				.findViewById(R.id.addcategoryListitemLabel);
		viewHolder.addcategoryListitemAddIcon = (ImageView) view
				.findViewById(R.id.addcategoryListitemAddIcon);

		// Set once per holder; a text size other than NORMAL or LARGE leaves the layout's size.
		if (appSetting.textSize == AppSetting.TEXTSIZE.NORMAL.ordinal()) {
			viewHolder.addcategoryListitemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalFontSize);

		} else if (appSetting.textSize == AppSetting.TEXTSIZE.LARGE.ordinal()) {
			viewHolder.addcategoryListitemLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);

		}

		return viewHolder;
	}

}
