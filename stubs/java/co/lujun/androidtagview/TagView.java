// Stand-in for the AndroidTagView library (co.lujun.androidtagview): holds the tag click listener type.
package co.lujun.androidtagview;

public class TagView {
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);
    }
}
