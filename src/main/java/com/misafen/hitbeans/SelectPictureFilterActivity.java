/*
 * Shows the image from the KEY_PATH extra in a GPUImageView, lets the user pick a filter from a
 * horizontal list, and saves the filtered picture at the source's own pixel size. After the save,
 * the KEY_TYPE mode decides what happens next. Either the watermark screen opens and this screen
 * closes, or the watermark screen opens for a result that onActivityResult relays to this
 * activity's caller. An empty path cancels at once.
 */
package com.misafen.hitbeans;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misafen.hitbeans.datamodel.ImageFilter;
import com.misafen.hitbeans.utils.ForwardUtil;
import com.misafen.hitbeans.utils.GPUImageFilterTools;
import com.misafen.hitbeans.view.RoundedLocalImageView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class SelectPictureFilterActivity extends BaseActivity {
	public static final String KEY_PATH = "KEY_PATH";
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ADD_PIC = 1;
	public static final int TYPE_JOIN_ACTIVITY = 2;
	
	int type = TYPE_NORMAL;
	String originPath;
	
	/**
	 * Source dimensions, read from the file header in onCreate and passed as the save size.
	 */
	int picWidth;
	int picHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// System.gc() only asks for a collection before the bitmap-heavy work; the VM may ignore
		// it.
		System.gc();
		type = getIntent().getIntExtra(KEY_TYPE, TYPE_NORMAL);
		originPath = getIntent().getStringExtra(KEY_PATH);
		// A missing or empty path cancels and leaves before any layout is set.
		if(TextUtils.isEmpty(originPath)){
			setResult(RESULT_CANCELED);
			onBackPressed();
		}else{
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			// A bounds-only decode reads width and height without loading pixels.
			mOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(originPath, mOptions);
			picWidth = mOptions.outWidth;
			picHeight = mOptions.outHeight;
			
			setContentView(R.layout.activity_select_pic_filter);

			findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                setResult(RESULT_CANCELED);
	                onBackPressed();
	            }
	        });
			
			final GPUImageView mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
			// CENTER_INSIDE fits the whole picture in the view without cropping.
			mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
			mGPUImageView.setImage(new File(originPath));
			
			findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					File saveDir = new File("/Hitbeans/sendPic");
					if(!saveDir.exists()){
						saveDir.mkdirs();
					}
					System.gc();
					// Each save gets a millisecond timestamp name in the same directory, so
					// repeated taps write separate files.
					mGPUImageView.saveToPictures(saveDir.getAbsolutePath(), System.currentTimeMillis()+".jpg", picWidth, picHeight, new GPUImageView.OnPictureSavedListener() {
						
						@Override
						public void onPictureSaved(Uri uri,String path) {
							// NORMAL and JOIN_ACTIVITY hand off to the watermark screen and close.
							// ADD_PIC and any other mode open it for a result and stay open to
							// relay that result.
							if(type == TYPE_NORMAL){
								ForwardUtil.toPicWatermark(SelectPictureFilterActivity.this, path,AddWatermarkActivity.TYPE_NORMAL);
								finish();
							}else if(type == TYPE_JOIN_ACTIVITY){
								ForwardUtil.toPicWatermark(SelectPictureFilterActivity.this, path,AddWatermarkActivity.TYPE_JOIN_ACTIVITY);
								finish();
							}else {
								ForwardUtil.toPicWatermarkWithResult(SelectPictureFilterActivity.this, path,AddWatermarkActivity.TYPE_ADD_PIC);
							}
							
						}
					});
				}
			});

		
            final ImageFilterAdapter mImageFilterAdapter = new ImageFilterAdapter(getLayoutInflater());
            
            HListView mHListView = (HListView) findViewById(R.id.fliter_list);
            mHListView.setAdapter(mImageFilterAdapter);
            mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    System.gc();
                    GPUImageFilterTools.FilterType mFilterType = mImageFilterAdapter.getFilter(position);
                    // EMPTY resets the view to a base GPUImageFilter, which draws the image
                    // unchanged, instead of asking GPUImageFilterTools for a filter.
                    if(mFilterType != GPUImageFilterTools.FilterType.EMPTY){
                        GPUImageFilter mGpuImageFilter = GPUImageFilterTools.createFilterForType(SelectPictureFilterActivity.this, mFilterType);
                        mGPUImageView.setFilter(mGpuImageFilter);
                    }else{
                        mGPUImageView.setFilter(new GPUImageFilter());
                    }
                    
                }
            });
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 10013 result, OK or not, is passed to the caller and closes the screen; other request
		// codes are ignored.
		if (resultCode == RESULT_OK) {
			if(requestCode == 10013){
				setResult(RESULT_OK, data);
				onBackPressed();
			}
		}else{
			if(requestCode == 10013){
				setResult(RESULT_CANCELED);
				onBackPressed();
			}
		}
	}
	
	/**
	 * Reads ImageFilter's parallel arrays resIds, strResIds and filterTypes by the same position.
	 * The count comes from resIds, so the other two must be at least as long.
	 */
	class ImageFilterAdapter extends BaseAdapter {
        
        LayoutInflater mInflater;
        ImageFilter mImageFilter;
        
        
        ImageFilterAdapter(LayoutInflater inflater){
            mInflater = inflater;
            mImageFilter = new ImageFilter();
           
        }
        @Override
        public int getCount() {
            // The constructor always sets mImageFilter, so this yields resIds.length.
            return mImageFilter != null ? mImageFilter.resIds.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; the click handler uses getFilter(position) instead.
            return null;
        }

        public GPUImageFilterTools.FilterType getFilter(int position) {
            // The position indexes filterTypes directly, so a position past its end throws.
            return mImageFilter != null ? mImageFilter.filterTypes[position] : GPUImageFilterTools.FilterType.EMPTY;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. Every row field is set below on each call, so
            // a reused view keeps none of its old values.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.list_item_filter, parent, false);
            }

            TextView mTextName = (TextView)convertView.findViewById(R.id.text_name);
            mTextName.setText(mImageFilter.strResIds[position]);
            RoundedLocalImageView image = (RoundedLocalImageView) convertView.findViewById(R.id.image);
            
            image.setOval(false);
            // A corner radius of 5 with setOval(false) gives rounded-rectangle thumbnails.
            image.setCornerRadius(5);
            image.setImageResource(mImageFilter.resIds[position]);
            
            return convertView;
        }
        
    }
	
}
