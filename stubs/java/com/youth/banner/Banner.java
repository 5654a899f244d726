// Stand-in for the Banner library (com.youth.banner): a swipeable row of banner-wide pages, each an image over its title.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends HorizontalScrollView {
    private final LinearLayout mRow;
    private List<?> mImages;
    private List<String> mTitles;
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    // The app's one style shows each title under its image, as this banner always does.
    public Banner setBannerStyle(int style) {
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles = new ArrayList<>(titles);
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = new ArrayList<>(images);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Builds one page per image: the loader's ImageView showing it, with its title below. */
    public Banner start() {
        // Pages here only scroll by hand and do not snap, loop or turn by themselves, unlike the
        // Banner library, whose ViewPager pages auto-play by default.
        mRow.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < mImages.size(); i++) {
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            ImageView imageView = mImageLoader.createImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            TextView title = new TextView(context);
            title.setText(mTitles.get(i));
            page.addView(title);
            mImageLoader.displayImage(context, mImages.get(i), imageView);
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with no listener set throws a NullPointerException here, unlike the
                    // Banner library, which sets no click handler when the listener is null.
                    mListener.OnBannerClick(position);
                }
            });
            mRow.addView(page, new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < mRow.getChildCount(); i++) {
            mRow.getChildAt(i).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
