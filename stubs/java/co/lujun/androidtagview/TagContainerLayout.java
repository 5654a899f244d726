// Stand-in for the AndroidTagView library (co.lujun.androidtagview): tags as TextViews in rows that wrap.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TagContainerLayout extends ViewGroup {
    private int mTagBackgroundColor = Color.TRANSPARENT;
    private int mTagBorderColor = Color.GRAY;
    private int mTagTextColor = Color.DKGRAY;
    private float mTagTextSize;
    private TagView.OnTagClickListener mListener;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTagTextSize = new TextView(context).getTextSize();
    }

    // The app passes -1 (no preset theme, its own colours), which is what this layout always uses.
    public void setTheme(int theme) {
    }

    public void setTagBackgroundColor(int color) {
        mTagBackgroundColor = color;
    }

    public void setBorderColor(int color) {
        GradientDrawable border = new GradientDrawable();
        border.setStroke(dp(1), color);
        setBackground(border);
    }

    public void setTagBorderColor(int color) {
        mTagBorderColor = color;
    }

    public void setTagTextColor(int color) {
        mTagTextColor = color;
    }

    // In pixels.
    public void setTagTextSize(float size) {
        mTagTextSize = size;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        mListener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllTags();
        for (String tag : tags) {
            addTag(tag);
        }
    }

    public void addTag(String text) {
        // Each tag is a plain TextView with a rounded GradientDrawable, not the library's own
        // TagView, so its drawing and spacing differ.
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setTextColor(mTagTextColor);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTagTextSize);
        tag.setPadding(dp(10), dp(4), dp(10), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(mTagBackgroundColor);
        background.setStroke(dp(1), mTagBorderColor);
        background.setCornerRadius(dp(12));
        tag.setBackground(background);
        // Only plain clicks are wired; onTagLongClick is never called here, whereas the library
        // reports long presses through it.
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTagClick(indexOfChild(v), ((TextView) v).getText().toString());
            }
        });
        addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeAllTags() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int gap = dp(8);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() + getPaddingRight() > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            usedWidth = Math.max(usedWidth, x - gap + getPaddingRight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gap = dp(8);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() + getPaddingRight() > r - l) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
