/*
 * Stand-in, written for this project: the photo-tap listener of the zoomable PhotoView in stubs/.
 */
package net.ralrino.selectfile.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * @param x where the tap fell, as a fraction (0 to 1) of the photo's width
     * @param y the same of its height
     */
    void onPhotoTap(ImageView view, float x, float y);
}
