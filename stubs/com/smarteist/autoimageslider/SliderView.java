/*
 * Stand-in for the image slider library, which the registry does not serve: androidx's ViewPager
 * shows the adapter's pages one at a time and swipes between them.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SliderView extends ViewPager {

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setSliderAdapter(SliderViewAdapter adapter) {
        setAdapter(adapter);
    }


    public int getCurrentPagePosition() {
        return getCurrentItem();
    }
}
