/*
 * A ViewPager that accepts only a BitmapCarouselAdapter, creates one when it is constructed and
 * registers it as its own page change listener, so scroll events reach the adapter that rescales
 * pages. Its public methods pass images, listeners, scales and change notices on to that adapter.
 */
package com.branotor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

public class BitmapCarousel extends ViewPager {
	
	private BitmapCarouselAdapter adapter;
	
	public BitmapCarousel(Context context) {
		super(context);
		init();
	}

	public BitmapCarousel(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	/**
	 * The adapter must be set before the listener is registered, because setAdapter is what fills
	 * the adapter field.
	 */
	private void init() {
		setAdapter(new BitmapCarouselAdapter(getContext()));
		setOnPageChangeListener(adapter);
	}
	
	/**
	 * Adapters of any other class, subclasses included, are ignored and the current one stays.
	 */
	public void setAdapter (PagerAdapter adap) {
		if (adap.getClass()==BitmapCarouselAdapter.class) {
			super.setAdapter(adap);
			adapter = (BitmapCarouselAdapter)adap;
		}
	}
	
	public void setImages(List<Bitmap> images) {
		adapter.setImages(images);
	}
	
	public List<Bitmap> getImages() {
		return adapter.getImages();
	}
	
	public void setItemOnClickListener(BitmapCarouselAdapter.CarouselClickListener listener) {
		adapter.setOnClickListener(listener);
	}
	
	public void setFocusListener(BitmapCarouselAdapter.CarouselFocusListener listener) {
		adapter.setFocusListener(listener);
	}
	
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void setScales(float BIG_SCALE, float SMALL_SCALE) {
		adapter.setScales(BIG_SCALE, SMALL_SCALE);
	}

}
