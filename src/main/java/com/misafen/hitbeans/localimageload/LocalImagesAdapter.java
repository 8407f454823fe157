/*
 * Lays out a flat list of local image beans as rows of three thumbnails for a list view. getCount
 * turns the image count into a row count, and getView inflates a row or reuses one, keeping its
 * child views in a ViewHolder tag. bindImages maps a row to up to three list indices, loads each
 * thumbnail through the shared image loader, and shows each image's selection number. Each
 * clickable area is tagged with its Integer list index, so one shared click listener can tell
 * which image was tapped.
 */
package com.misafen.hitbeans.localimageload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.misafen.hitbeans.R;

import java.util.ArrayList;

public class LocalImagesAdapter extends BaseAdapter{
	
	ArrayList<ImageBean> datas = null;
	Context context;
	LayoutInflater mLayoutInflater;
	public LocalImagesAdapter(Context context,ArrayList<ImageBean> datas){
		this.context = context;
		this.datas = datas;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	View.OnClickListener mItemClick;
	/**
	 * The listener gets the tapped area view, whose tag is the Integer index into datas. Rows pick
	 * up the listener when they bind, so rows bound before this call keep the old one.
	 */
	public void setOnItemClick(View.OnClickListener mItemClick){
		this.mItemClick = mItemClick;
	}
	
	// Each row shows up to three images
	@Override
	public int getCount() {
		int count = 0;
		if(datas!=null){
			// Rounds up so a partial last row still counts, e.g. 7 images give 7/3 = 2 plus 1 = 3
			// rows, and 6 images give exactly 2.
			count = datas.size()/3 + (datas.size()%3==0?0:1);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder{
		LocalSelectPicImageView image1,image2,image3;
		View areaImage1,areaImage2,areaImage3;
		LocalImageSelectView select1,select2,select3;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder ;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.item_local_image_choose, null);
			mViewHolder = new ViewHolder();
			mViewHolder.image1 = (LocalSelectPicImageView) convertView.findViewById(R.id.image1);
			mViewHolder.image2 = (LocalSelectPicImageView) convertView.findViewById(R.id.image2);
			mViewHolder.image3 = (LocalSelectPicImageView) convertView.findViewById(R.id.image3);
			
			mViewHolder.areaImage1 = convertView.findViewById(R.id.relative_image1);
			mViewHolder.areaImage2 = convertView.findViewById(R.id.relative_image2);
			mViewHolder.areaImage3 = convertView.findViewById(R.id.relative_image3);
			
			mViewHolder.select1 = (LocalImageSelectView) convertView.findViewById(R.id.select_image1);
			mViewHolder.select2 = (LocalImageSelectView) convertView.findViewById(R.id.select_image2);
			mViewHolder.select3 = (LocalImageSelectView) convertView.findViewById(R.id.select_image3);
			
			// Storing the holder on the row lets recycled rows skip the findViewById lookups.
			convertView.setTag(mViewHolder);
			
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		bindImages(mViewHolder,position);
		
		return convertView;
	}
	
	protected void bindImages(ViewHolder mViewHolder,int position){
		
		int imageCount = datas.size();
		int pos1,pos2,pos3;
		
		// Works out which of the row's three slots hold real images. With 7 images, row 2 gives
		// 2*3+1 = 7 > 6, so only pos1 = 6 is used. Row 1 gives pos2 = 4, and pos3 = 5 because 5 <
		// 7.
		if(position*3+1>imageCount-1){
			pos1 = position*3;
			pos2 = -1;
			pos3 = -1;
		}else{
			pos1 = position*3;
			pos2 = position*3 + 1;
			if(pos2+1<imageCount){
				pos3 = pos2 + 1;
			}else{
				pos3 = -1;
			}
		}
		
		// The first slot always has an image, because getCount only counts rows that hold at least
		// one.
		ImageBean imageBean = datas.get(pos1);
		bindSelectState(mViewHolder.select1, imageBean);
		String path = imageBean.getThumbnailPath();
		
		mViewHolder.areaImage1.setTag(pos1);
		mViewHolder.areaImage1.setOnClickListener(mItemClick);
		mViewHolder.image1.setImageUrl(BitmapUtil.getUrlByPath(path), LocalImageController.getImageLoader());
		
		if(pos2!=-1){
			// Visibility is set each time because a recycled row may have hidden this slot.
			// INVISIBLE keeps its space, so a short last row stays aligned.
			mViewHolder.areaImage2.setVisibility(View.VISIBLE);
			mViewHolder.areaImage2.setTag(pos2);
			mViewHolder.areaImage2.setOnClickListener(mItemClick);
			imageBean = datas.get(pos2);
			bindSelectState(mViewHolder.select2, imageBean);
			path = imageBean.getThumbnailPath();
			mViewHolder.image2.setImageUrl(BitmapUtil.getUrlByPath(path), LocalImageController.getImageLoader());
			
		}else{
			mViewHolder.areaImage2.setVisibility(View.INVISIBLE);
		}
		
		if(pos3!=-1){
			
			mViewHolder.areaImage3.setVisibility(View.VISIBLE);
			mViewHolder.areaImage3.setOnClickListener(mItemClick);
			mViewHolder.areaImage3.setTag(pos3);
			imageBean = datas.get(pos3);
			bindSelectState(mViewHolder.select3, imageBean);
			path = imageBean.getThumbnailPath();
			mViewHolder.image3.setImageUrl(BitmapUtil.getUrlByPath(path), LocalImageController.getImageLoader());
		}else{
			mViewHolder.areaImage3.setVisibility(View.INVISIBLE);
		}
		
		
	}

	protected void bindSelectState(LocalImageSelectView mImageSelectView, ImageBean imageBean) {
		if(imageBean.isSelect()){
			// The selection index is zero-based and is shown one-based.
			int index  = LocalImageTempDataController.getSelectImageIndex(imageBean);
			mImageSelectView.setNumber(index+1);
		}else{
			mImageSelectView.unSelect();
		}
	}
	
}
