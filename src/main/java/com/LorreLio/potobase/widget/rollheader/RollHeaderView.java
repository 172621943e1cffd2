/*
 * ViewPager whose pages are ImageViews created and filled by a RollHeaderAdapter subclass. setData
 * keeps the adapter so onMeasure can read its first item. When that item implements
 * HeaderSizeProvider, the height spec becomes an exact height scaled from the available width;
 * otherwise ViewPager measures as usual. Subclasses decide per item whether a page is clickable
 * and how its image is bound.
 */
package com.LorreLio.potobase.widget.rollheader;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * A banner of images that the user pages through. Its height keeps the size ratio of the first
 * item when the item tells its size.
 */
public class RollHeaderView extends ViewPager {
    public interface HeaderSizeProvider {
        float getHeaderWidth();

        float getHeaderHeight();
    }

    public abstract static class RollHeaderAdapter<T> extends PagerAdapter {
        /**
         * Held as given, not copied, and read directly by RollHeaderView.onMeasure.
         */
        private final List<T> items;

        public RollHeaderAdapter(List<T> items) {
            this.items = items;
        }

        public abstract boolean isSelectable(T item);

        public abstract void bindImage(ImageView view, T item);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so instantiateItem returns the view and
            // destroyItem removes that same view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only the clickable flag is set here; no click listener is attached in this class.
            view.setClickable(isSelectable(items.get(position)));
            bindImage(view, items.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private RollHeaderAdapter<?> data;

    public RollHeaderView(Context context) {
        super(context);
    }

    public RollHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(RollHeaderAdapter<?> adapter) {
        data = adapter;
        setAdapter(adapter);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The count check keeps items.get(0) from running on an empty list. Only the first item's
        // size is used, and it applies to every page.
        if (data != null && data.getCount() > 0 && data.items.get(0) instanceof HeaderSizeProvider) {
            HeaderSizeProvider size = (HeaderSizeProvider) data.items.get(0);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A width of 1080 with a header of 750 by 300 gives 1080 × 300 / 750 = 432 px,
            // measured EXACTLY.
            int height = (int) (width * size.getHeaderHeight() / size.getHeaderWidth());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
