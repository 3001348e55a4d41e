/*
 * Supplies ViewPager pages, each a new PhotoView that loads one image path through Glide. The page
 * object returned to the pager is the view itself, which is why isViewFromObject compares by
 * identity. Matrix changes are forwarded to the callback together with the page position. Taps on
 * any page go through one shared listener to callback.onItemClick.
 */
package net.ralrino.selectfile.view.imagepreview;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import net.ralrino.selectfile.photoview.OnPhotoTapListener;
import net.ralrino.selectfile.photoview.PhotoView;

public class ImgViewPagerAdapter extends PagerAdapter {

    private Callback callback;
    private final List<String> imgList;
    private final Context context;
    private final RequestManager requestManager;

    /**
     * A single instance is shared by every page, because a tap only needs to reach the adapter's
     * callback and not identify the page.
     */
    private final OnItemClickListener onItemClickListener = new OnItemClickListener();

    public ImgViewPagerAdapter(Context context, List<String> imgList, Callback callback) {
        this.context = context;
        this.imgList = imgList;
        this.callback = callback;
        // Glide.with ties image requests to the lifecycle of the given context.
        requestManager = Glide.with(context);
    }

    @Override
    public int getCount() {
        return imgList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        requestManager.load(imgList.get(position))
                .into(photoView);
        photoView.setScaleLevels(1, 2, 4);

        // The lambda captures this page's position, so the callback can tell which image was
        // zoomed or panned.
        photoView.setOnMatrixChangeListener(rect -> callback.onMatrixChanged(position, rect));
        photoView.setOnPhotoTapListener(onItemClickListener);

        // The pager expects the page to be added to the container here, before it is returned.
        container.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same PhotoView that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    private void onClickItem() {
        // setCallback can replace the callback, including with null, so taps check it first.
        if (callback != null) {
            callback.onItemClick();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, not reuse
        // them.
        return POSITION_NONE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Discards the tap coordinates and just forwards the tap to the outer adapter's callback.
     */
    private class OnItemClickListener implements OnPhotoTapListener {
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
            onClickItem();
        }
    }

    public interface Callback {
        void onMatrixChanged(int position, RectF rect);

        void onItemClick();
    }
}
