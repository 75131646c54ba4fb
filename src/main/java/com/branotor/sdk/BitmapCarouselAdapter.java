/*
 * Builds one page per bitmap for a ViewPager and, as that pager's page change listener, scales the
 * current and next pages between BIG_SCALE and SMALL_SCALE as the user drags. Built pages are kept
 * in a SparseArray keyed by pager position. instantiateItem fills it and destroyItem clears it, so
 * onPageScrolled can find both pages of a drag. Each page's outer layout holds its image index in
 * its tag, which click callbacks report; focus callbacks report the selected index.
 */
package com.branotor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BitmapCarouselAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	/**
	 * Multiplier on the image count in getCount; positions are reduced modulo the image count, so
	 * with 1 each position is its image index.
	 */
	public static final int LOOPS = 1;
	
	public static final int ROOT = 0x9000;
	public static final int CONTENT = 0x9001;
	
	private Context context;
	private CarouselClickListener listener;
	private CarouselFocusListener focusListener;
	private List<Bitmap> images = new ArrayList<Bitmap>();
	private SparseArray<View> views = new SparseArray<View>();
	public float BIG_SCALE = 1.0f;
	public float SMALL_SCALE = 0.5f;
	public float DIFF_SCALE() { return (BIG_SCALE-SMALL_SCALE); }
	/**
	 * Set by notifyDataSetChanged so that only the first page built afterwards starts at
	 * BIG_SCALE; newLayout clears it again.
	 */
	public boolean initializeScale = true;
	
	public BitmapCarouselAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void notifyDataSetChanged() {
		initializeScale = true;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Builds an outer vertical layout holding a ScalableLinearLayout with id ROOT, which wraps an
	 * ImageView with id CONTENT; newLayout and onPageScrolled find these parts later by those ids.
	 */
	private View createCarouselItem() {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
			ScalableLinearLayout root = new ScalableLinearLayout(context);
			root.setId(ROOT);
			root.setGravity(Gravity.CENTER);
			root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			root.setBackgroundColor(Color.TRANSPARENT);
			
				ImageView content = new ImageView(context);
				content.setId(CONTENT);
				content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				content.setScaleType(ScaleType.FIT_XY);
				content.setAdjustViewBounds(true);
			
			root.addView(content);
			
		layout.addView(root);
		
		return layout;
	}
	
	private View newLayout(ViewGroup container, int position) {
		final View view = createCarouselItem();
		view.setTag(position);
		ScalableLinearLayout root = view.findViewById(ROOT);
		if (initializeScale) {
			initializeScale = false;
			root.setScale(BIG_SCALE);
		} else {
			root.setScale(SMALL_SCALE);
		}
		ImageView content = root.findViewById(CONTENT);
		
		content.setImageBitmap(images.get(position));
		
		// The item position is kept in the tag of the outer layout
		content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = (Integer)view.getTag();
				if (listener!=null) listener.onClick(position);
			}
		});
		
		return view;
	}
	
	public void setImages(List<Bitmap> images) {
		this.images = images;
		notifyDataSetChanged();
	}
	
	public List<Bitmap> getImages() {
		return images;
	}
	
	abstract public static class CarouselClickListener {
		abstract public void onClick(int position);
	}
	
	abstract public static class CarouselFocusListener {
		abstract public void onFocus(int position);
	}
	
	public int getCount() {
		return LOOPS*images.size();
	}
	
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// Pages are handled in pairs, position and position+1, so the last page has no partner;
		// offsets outside 0..1 are ignored.
		if (position<0 || position>=this.getCount()-1 || offset<0.0f || offset>1.0f) return;
		
		// Either page may not be built yet or may already be destroyed; in that case nothing is
		// scaled.
		if (views.get(position)==null || views.get(position+1)==null) return;
		ScalableLinearLayout cur = views.get(position).findViewById(ROOT);
		ScalableLinearLayout next = views.get(position+1).findViewById(ROOT);
		if (cur==null || next==null) return;
		// Linear blend: with the default scales 1.0 and 0.5 and offset 0.25, the current page gets
		// 0.875 and the next 0.625; they meet at 0.75 when offset is 0.5.
		float sc1 = BIG_SCALE-(DIFF_SCALE()*offset);
		float sc2 = SMALL_SCALE+(DIFF_SCALE()*offset);
		cur.setScale(sc1);
		next.setScale(sc2);
		// The page with the larger scale has its outer layout moved to the front of the pager, so
		// it draws over its neighbour.
		if (sc1>sc2) ((ViewGroup)(cur.getParent().getParent())).bringChildToFront((View)cur.getParent());
		else ((ViewGroup)(next.getParent().getParent())).bringChildToFront((View)next.getParent());
	}
	
	@Override
	public void onPageSelected(int position) {
		// The pager position is reduced to an image index, matching what instantiateItem shows.
		if (focusListener!=null) focusListener.onFocus(position%images.size());
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
		views.remove(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Every built page is rebuilt on notifyDataSetChanged, so new images and counts show.
		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int truePosition = position % images.size();
		View view = newLayout(container, truePosition);
		container.addView(view);
		// Keyed by pager position, not image index, so onPageScrolled can look up neighbours by
		// position.
		views.put(position,view);
		return view;
	}
	
	public void setOnClickListener(CarouselClickListener listener) {
		this.listener = listener;
	}
	
	public void setFocusListener(CarouselFocusListener focusListener) {
		this.focusListener = focusListener;
	}
	
	/**
	 * New scales take effect on the next drag and on pages built afterwards; pages already built
	 * keep their scale until then.
	 */
	public void setScales(float BIG_SCALE, float SMALL_SCALE) {
		this.BIG_SCALE = BIG_SCALE;
		this.SMALL_SCALE = SMALL_SCALE;
	}
	
}
