/*
 * Stand-in, written for this project: the matrix listener of the zoomable PhotoView in stubs/.
 */
package net.ralrino.selectfile.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    /**
     * @param rect the rect that the photo now covers on screen
     */
    void onMatrixChanged(RectF rect);
}
