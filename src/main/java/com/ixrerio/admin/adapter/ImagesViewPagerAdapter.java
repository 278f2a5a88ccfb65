/*
 * Supplies ViewPager pages from a list of image URLs. instantiateItem builds and adds one
 * ImageView per position and returns it as the page key, and destroyItem removes that same view.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Pages through image URLs, one full-page ImageView each, loaded with Glide.
 */
public class ImagesViewPagerAdapter extends PagerAdapter {

    /**
     * The list is held by reference, so any change to it needs notifyDataSetChanged before it
     * shows.
     */
    ArrayList<String> images;
    Context context;

    public ImagesViewPagerAdapter(ArrayList<String> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own ImageView.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page gets a fresh view, because pages are not recycled.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(context).load(images.get(position)).fitCenter().into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
