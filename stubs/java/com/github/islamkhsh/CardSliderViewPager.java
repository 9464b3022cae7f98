// Stand-in for the CardSlider library's pager (com.github.IslamKhSh, not served here): a
// ViewPager2 in a frame that can turn its pages by itself.
package com.github.islamkhsh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class CardSliderViewPager extends FrameLayout {

    private final ViewPager2 pager;
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = pager.getAdapter();
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 0) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, slideMillis);
        }
    };
    private long slideMillis;

    public CardSliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CardSliderAdapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    /** Turns to the next page every {@code seconds}, back to the first after the last; 0 stops. */
    public void setAutoSlideTime(int seconds) {
        removeCallbacks(slide);
        slideMillis = seconds * 1000L;
        if (seconds > 0) {
            postDelayed(slide, slideMillis);
        }
    }
}
