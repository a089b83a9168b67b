/*
 * Builds the slider's pages from a list of SliderItem. addItem appends an item and notifies the
 * pager, and getCount reports the list size. For each position, instantiateItem inflates
 * item_slider, fills its picture and caption from the item at that position, and adds the page to
 * the parent itself.
 */
package com.example.appcontrole;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each SliderItem as one page of the slider: its picture and its caption.
 */
public class SliderAdapterExample extends SliderViewAdapter {

    private final Context context;
    private final List<SliderItem> mSliderItems = new ArrayList<>();

    public SliderAdapterExample(Context context) {
        this.context = context;
    }


    public void addItem(SliderItem sliderItem) {
        mSliderItems.add(sliderItem);
        // Without this notification the pager would not learn that the count changed, and so would
        // not lay out the new page.
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mSliderItems.size();
    }


    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        // The page is inflated without attaching, because it is added to parent below and returned
        // as its own key, which SliderViewAdapter.isViewFromObject compares by identity.
        View page = LayoutInflater.from(context).inflate(R.layout.item_slider, parent, false);
        SliderItem sliderItem = mSliderItems.get(position);
        ((ImageView) page.findViewById(R.id.iv_slider)).setImageResource(sliderItem.getImageUrl());
        ((TextView) page.findViewById(R.id.tv_slider)).setText(sliderItem.getDescription());
        parent.addView(page);
        return page;
    }
}
