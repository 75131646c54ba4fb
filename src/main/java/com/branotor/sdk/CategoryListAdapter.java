/*
 * Flattens an ordered list of categories into the rows of one ListView. Each category adds an
 * optional header row, an optional placeholder row and one row per data element. getPositionInfo
 * maps a list position back to its category, row type and offset, and getCount, isEnabled, getItem
 * and getView all go through it. Each row type of each category inflates its own layout and is
 * filled by an optional PopulateListener; a convertView is reused only when its tag shows the same
 * category and row type.
 */
package com.branotor.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
	
	private Activity activity;
	public Activity getActivity() { return activity; }
	/**
	 * The inflater is taken from the activity here, so replacing the activity also replaces the
	 * inflater used by getView.
	 */
	public void setActivity(Activity activity) { this.activity = activity; inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }
	
	private LayoutInflater inflater;
	public LayoutInflater getInflater() { return inflater; }
	
	private ArrayList<Category> categories;
	public CategoryListAdapter(Activity act) {
		setActivity(act);
		categories = new ArrayList<Category>();
	}
	
	/**
	 * Duplicate tags are allowed; the list is refreshed at once.
	 */
	public void addCategory(Category category) {
		categories.add(category);
		notifyDataSetChanged();
	}
	
	public Category getCategory(int index) {
		if (index>=0 && index<categories.size()) return categories.get(index);
		else return null;
	}
	
	/**
	 * Returns the first category with an equal tag; categories with a null tag never match, so a
	 * null argument returns null.
	 */
	public Category getCategory(String tag) {
		for (Category c : categories) {
			if (c.getTag()!=null && c.getTag().equals(tag)) return c;
		}
		return null;
	}
	
	public List<String> getCategoryTags() {
		ArrayList<String> tags = new ArrayList<String>();
		for (Category cat : categories) {
			tags.add(cat.tag);
		}
		return tags;
	}
	
	public void removeCategory(String tag) {
		// Walking backwards lets every category with a matching tag be removed without skipping
		// the element that shifts into a removed slot; unlike addCategory, this signals no change
		// to the list.
		for (int i=categories.size()-1; i>=0; i--) {
			if (categories.get(i).tag!=null && categories.get(i).tag.equals(tag)) categories.remove(i);
		}
	}
	
	/**
	 * Like removeCategory, this signals no change; an index out of range throws from the
	 * ArrayList.
	 */
	public void setData(int category, List<?> data, boolean enabled) {
		categories.get(category).setData(data);
		categories.get(category).enabled = enabled;
	}
	
	public List<?> getData(int category) {
		if (category<categories.size()) return categories.get(category).getData();
		return null;
	}
	
	public static enum RowType {
		HEADER,
		PLACEHOLDER,
		ITEM
	};
	
	public class PositionInfo {
		public RowType type;
		public int categoryNumber;
		public int offset;
		public PositionInfo(RowType type, int categoryNumber, int offset) {
			this.type = type;
			this.categoryNumber = categoryNumber;
			this.offset = offset;
		}
		/**
		 * Three tags per category, one per row type: category 2 gives 6 for its header, 7 for its
		 * placeholder and 8 for its items, so item rows share one tag and reuse each other's
		 * views.
		 */
		public Integer getTag() {
			switch (type) {
				case HEADER:
					return 3*categoryNumber;
				case PLACEHOLDER:
					return 3*categoryNumber+1;
				case ITEM:
					return 3*categoryNumber+2;
			}
			return null;
		}
		public Category getCategory() {
			return categories.get(categoryNumber);
		}
		public Object getItem() {
			if (type==RowType.ITEM) return categories.get(categoryNumber).data.get(offset);
			else return null;
		}
	}
	
	/**
	 * Subtracts each whole category's row count until the position falls inside one, then steps
	 * past its header and placeholder if they are shown. Example: category 0 shows a header and 3
	 * items (4 rows), and category 1 shows a header and, with empty data, a placeholder (2 rows).
	 * Position 5 leaves 1 in category 1, the header takes it down to 0, and that 0 is the
	 * placeholder. Returns null when the position is past the last row.
	 */
	public PositionInfo getPositionInfo(int position) {
		int i = 0;
		while (i<categories.size()) {
			Category cat = categories.get(i);
			int rows = cat.countRows();
			if (position>=rows) {
				position -= rows;
				i++;
			} else {
				if (cat.headerShown()) {
					if (position<1) return new PositionInfo(RowType.HEADER,i,position);
					position--;
				}			
				if (cat.placeHolderShown()) {
					if (position<1) return new PositionInfo(RowType.PLACEHOLDER,i,position);
					position--;
				}
				return new PositionInfo(RowType.ITEM,i,position);
			}
		}
		return null;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row; every flag defaults to
		// false, so no row is clickable until a category enables it.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		PositionInfo info = getPositionInfo(position);
		switch (info.type) {
			case HEADER:
				enabled = categories.get(info.categoryNumber).isHeaderEnabled();
				break;
			case PLACEHOLDER:
				enabled = categories.get(info.categoryNumber).isPlaceHolderEnabled();
				break;
			case ITEM:
				enabled = categories.get(info.categoryNumber).isEnabled();
				break;
		}
		return enabled;
	}

	@Override
	public int getCount() {
		int rows = 0;
		for (Category cat : categories) {
			rows += cat.countRows();
		}
		return rows;
	}

	@Override
	public Object getItem(int position) {
		return getPositionInfo(position).getItem();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PositionInfo info = getPositionInfo(position);
		Category cat = categories.get(info.categoryNumber);
		
		switch (info.type) {
			case HEADER:
				// A fresh view is inflated when the recycled one was built for another category or
				// row type, and it is tagged with the value from getTag.
				if (convertView==null || (Integer)convertView.getTag()!=info.getTag()) {
					convertView = inflater.inflate(cat.headerId,parent,false);
					convertView.setTag(info.getTag());
				}
				if (cat.headerPopulate!=null) cat.headerPopulate.setFields(convertView, null, this);
				break;
			case PLACEHOLDER:
				if (convertView==null || (Integer)convertView.getTag()!=info.getTag()) {
					convertView = inflater.inflate(cat.placeHolderId,parent,false);
					convertView.setTag(info.getTag());
				}
				if (cat.placeHolderPopulate!=null) cat.placeHolderPopulate.setFields(convertView, null, this);
				break;
			case ITEM:
				if (convertView==null || (Integer)convertView.getTag()!=info.getTag()) {
					convertView = inflater.inflate(cat.itemId,parent,false);
					convertView.setTag(info.getTag());
				}
				// Only item rows pass a data element; header and placeholder listeners receive
				// null.
				if (cat.populate!=null) cat.populate.setFields(convertView, cat.data.get(info.offset), this);
				break;
		}
			
		return convertView;

	}
	
	abstract public static class PopulateListener {
		abstract public void setFields(View view, Object data, CategoryListAdapter adapter);
	}
	
	static public class Category {
		private String tag;
		private Integer headerId;
		private Integer placeHolderId;
		private Integer itemId;
		private PopulateListener headerPopulate;
		private PopulateListener placeHolderPopulate;
		private PopulateListener populate;
		private boolean headerEnabled = false;
		private boolean placeHolderEnabled = false;
		private boolean enabled = false;
		/**
		 * The header override starts true, so a header shows whenever a header layout is set, even
		 * with no data; the placeholder override starts null, so the placeholder follows the data.
		 */
		private Boolean headerOverride = true;
		private Boolean placeHolderOverride = null;
		private List<?> data = Collections.emptyList();
		
		public Category() {}
		public Category(String tag) {
			setTag(tag);
		}
		
		public void setTag(String tag) { this.tag = tag; }
		public String getTag() { return tag; }

		public void setHeaderLayout(Integer headerId) {
			this.headerId = headerId;
		}
		
		public void setPlaceHolderLayout(Integer placeHolderId) {
			this.placeHolderId = placeHolderId;
		}
		
		public void setItemLayout(Integer itemId) {
			this.itemId = itemId;
		}
		
		public List<?> getData() {
			return data;
		}
		
		@SuppressWarnings("unchecked")
		public void setData(List<?> data) {
			if (data==null) this.data = Collections.emptyList();
			else this.data = data;
		}
		
		public void setHeaderPopulate(PopulateListener listener) {
			this.headerPopulate = listener;
		}
		
		public void setPlaceHolderPopulate(PopulateListener listener) {
			this.placeHolderPopulate = listener;
		}
		
		public void setPopulate(PopulateListener listener) {
			this.populate = listener;
		}
		
		public boolean isHeaderEnabled() { 
			return headerEnabled; 
		}
		
		public void setHeaderEnabled(boolean headerEnabled) {
			this.headerEnabled = headerEnabled;
		}
		
		public boolean isPlaceHolderEnabled() {
			return placeHolderEnabled;
		}

		public void setPlaceHolderEnabled(boolean placeHolderEnabled) {
			this.placeHolderEnabled = placeHolderEnabled;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int countRows() {
			int rows = 0;
			if (headerShown()) rows++;
			if (placeHolderShown()) rows++;
			// Items add rows only when an item layout is set.
			if (itemId!=null) rows += data.size();
			return rows;
		}
		
		public void showPlaceHolder(boolean visible) {
			placeHolderOverride = visible;
		}
		
		public void autoHidePlaceHolder() {
			placeHolderOverride = null;
		}
		
		private boolean placeHolderShown() {
			boolean placeHolderShown = false;
			if (placeHolderId!=null) {
				// With no override the placeholder shows only for empty data, the opposite of the
				// header's automatic rule.
				if (placeHolderOverride==null) {
					if (data.size()==0) placeHolderShown = true;
				} else placeHolderShown = placeHolderOverride;
			}
			return placeHolderShown;
		}
		
		public void showHeader(boolean visible) {
			headerOverride = visible;
		}
		
		public void autoHideHeader() {
			headerOverride = null;
		}
		
		private boolean headerShown() {
			boolean headerShown = false;
			if (headerId!=null) {
				if (headerOverride==null) {
					if (data.size()>0) headerShown = true;
				} else headerShown = headerOverride;
			}
			return headerShown;
		}
		
	}
	
}
