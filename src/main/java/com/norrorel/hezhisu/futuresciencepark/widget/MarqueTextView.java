/*
 * Makes a TextView always report itself as focused, so a marquee ellipsize set on it keeps
 * scrolling without the view holding real input focus.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义滚动TextView
 *
 */

public class MarqueTextView extends TextView {

    public MarqueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueTextView(Context context) {
        super(context);
    }
    //这个TextView是有焦点的，所以可以有滚动操作
    //书面解释：让它能够永远得到焦点而逃过必须的重新聚焦
    @Override
    public boolean isFocused() {
        return true;
    }

}
