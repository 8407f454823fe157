/*
 * Full-screen pager over the static medias list, which the caller fills before starting this
 * screen. Each page asks the shared Volley ImageLoader for its image and shows it in a zoomable
 * view. The page indicator and the left/right arrows follow the selected page. Tapping an image or
 * pressing back closes the screen with a fade. A null or empty list finishes the screen at once,
 * before any layout is set.
 */
package com.misafen.hitbeans;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.view.ImagePageView;
import com.misafen.hitbeans.view.TouchImageView;

import java.util.ArrayList;

/**
 * 此类描述的是：查看图片
 * 
 */
public class GalleryActivity extends BaseActivity {
	final String TAG = "GalleryActivity";
	/**
	 * The caller fills this before starting the activity. onDestroy clears it when the screen
	 * closes (not when it is recreated, e.g. on rotation), so a later launch cannot show stale
	 * images.
	 */
	public static ArrayList<MediaModel> medias;
	ViewPager mViewPager;
	ImagePageView mImagePageView;
	NetworkImageView mImageView;
	View leftArrow, rightArrow;
	GalleryAdapter mGalleryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before setContentView, so every view field stays null. onDestroy still runs and
		// clears medias.
		if (medias == null || medias.size() == 0) {
            finish();
            return;
        }
		setContentView(R.layout.activity_gallery);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mImagePageView = (ImagePageView) findViewById(R.id.pager_number);
		// The indicator gets one mark per image and starts at index 0, matching the pager's first
		// page.
		mImagePageView.addView(medias.size());
		mImagePageView.setCurrent(0);
		mGalleryAdapter = new GalleryAdapter(medias);
		mViewPager.setAdapter(mGalleryAdapter);
		mViewPager.setOnPageChangeListener(mChangeListener);

		leftArrow = findViewById(R.id.left_arrow);
		rightArrow = findViewById(R.id.right_arrow);
		// At page 0 only the right arrow makes sense. With a single image both arrows stay hidden
		// and no arrow listeners are attached.
		if (mGalleryAdapter.getCount() > 1) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			leftArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int currentIndex = mViewPager.getCurrentItem();
					// Bounds check: a tap on the first page does nothing.
					if (currentIndex > 0) {
						mViewPager.setCurrentItem(currentIndex - 1, true);
					}
				}
			});
			rightArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int size = mGalleryAdapter.getCount();
					int currentIndex = mViewPager.getCurrentItem();
					// Bounds check: with 3 images, a tap at index 2 does nothing because 2 is not
					// below 3 - 1.
					if (currentIndex < size - 1) {
						mViewPager.setCurrentItem(currentIndex + 1, true);
					}
				}
			});
		} else {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (isFinishing()) {
	        medias = null;
	    }
	}
	
	/**
	 * The page object is the inflated root view itself. That is why isViewFromObject compares by
	 * identity and destroyItem removes that same view.
	 */
	class GalleryAdapter extends PagerAdapter {
		ArrayList<MediaModel> mPicMediaDatas;

		public GalleryAdapter(ArrayList<MediaModel> mPicMediaDatas) {
			this.mPicMediaDatas = mPicMediaDatas;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return mPicMediaDatas != null ? mPicMediaDatas.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

		public MediaModel getPicMediaData(int position) {
			return mPicMediaDatas == null ? null : mPicMediaDatas.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View rootView = LayoutInflater.from(GalleryActivity.this).inflate(
					R.layout.gallery_item, null);
			final TouchImageView mTouchImageView = (TouchImageView) rootView
					.findViewById(R.id.image);
			MediaModel mPicMediaData = getPicMediaData(position);
			// The maximum width is the pager's current width and the height of 0 means no height
			// limit. If the pager has not been measured yet, its width is 0 and the image is not
			// scaled down.
			VolleyController.getImageLoader().get(
					mPicMediaData.getUrl(),
					new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A tip is shown for each page whose image fails to load, so paging
							// through several failures shows several tips.
							showTip(R.string.error_net);
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							// Volley may call this first with a null bitmap while the image is
							// still loading, which leaves the view empty until a second call
							// arrives with the real image.
							mTouchImageView.setImageBitmap(response.getBitmap());
						}
					}, mViewPager.getWidth(), 0);
			mTouchImageView.setOnClickListener(mClickListener);
			container.addView(rootView);
			return rootView;
		}
		
	}

	
	 View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

	ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			int count = mGalleryAdapter.getCount();
			// Example with 3 pages: position 0 hides left and shows right, position 2 shows left
			// and hides right, and position 1 shows both.
			if (count > 1) {
				mImagePageView.setCurrent(position);
				if (position == 0) {
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				} else if (position == count - 1) {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				} else {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			} else {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	 @Override
	public void onBackPressed() {
	     // Calls finish directly instead of super.onBackPressed, so the fade transition applies to
	     // this close.
	     finish();
	     overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	 }
}
