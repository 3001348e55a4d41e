/*
 * Opens a swipeable full-screen preview of the image paths passed in the intent, starting at the
 * requested index. A tap on an image closes the screen through onBackPressed. Zoom and matrix
 * changes are received but not acted on.
 */
package net.ralrino.selectfile.view.imagepreview;

import android.graphics.RectF;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.ralrino.selectfile.R;
import net.ralrino.selectfile.view.BaseActivity;

public class ImagePreviewActivity extends BaseActivity {

    public static final String KEY_IMAGES = "images";
    public static final String KEY_POSITION = "position";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ArrayList<String> imgList = getIntent().getStringArrayListExtra(KEY_IMAGES);
        // With no position extra, the pager opens on the first image.
        int currentPosition = getIntent().getIntExtra(KEY_POSITION, 0);
        ImgViewPagerAdapter adapter = new ImgViewPagerAdapter(this, imgList, new ImgViewPagerAdapter.Callback() {
            @Override
            public void onMatrixChanged(int position, RectF rect) {
            }

            @Override
            public void onItemClick() {
                onBackPressed();
            }
        });
        ViewPager imageViewPager = findViewById(R.id.vpImage);
        imageViewPager.setAdapter(adapter);
        // This runs after setAdapter, because ViewPager ignores a current-item request while it
        // has no adapter.
        imageViewPager.setCurrentItem(currentPosition);
    }


}
