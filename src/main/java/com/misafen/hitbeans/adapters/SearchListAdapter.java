/*
 * Builds and renders the search page as one flat list of SearchItemInfo rows. The constructor
 * reads a comma-separated section order once from SystemController. generateItems then rebuilds
 * the rows section by section in that order, each section being a title row followed by its
 * content rows. getView inflates one layout per row type and bindData fills it, tagging each
 * clickable view with a SearchItemInfo so the single listener from setOnViewClickListener can tell
 * what was tapped. The live section is drawn by PicsBlockView, which calls back into
 * BindViewHandler once per picture.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.controller.SystemController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.ActivityModel;
import com.misafen.hitbeans.datamodel.ForumModel;
import com.misafen.hitbeans.datamodel.MediaModel;
import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.QuestionModel;
import com.misafen.hitbeans.datamodel.SearchItemInfo;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.view.PicsBlockView;
import com.misafen.hitbeans.view.RoundedImageView;

import java.util.ArrayList;

/**
 * 搜索页listview 适配器
 */
public class SearchListAdapter extends BaseAdapter{

    /**
     * Section keys matched against the entries of layouts; an entry equal to none of them is
     * skipped by generateItems.
     */
    final String LIVE = "LIVE";
    final String TAG = "TAG";
    final String ONLINE = "ONLINE";
    final String OFFLINE = "OFFLINE";
    final String QA = "QA";

    /**
     * Section order for generateItems; a key listed twice would add its section twice.
     */
    String[] layouts; /*布局的序列*/

	/**
	 * Rows in display order; each row's type field is what getItemViewType reports for that
	 * position.
	 */
	ArrayList<SearchItemInfo> datas;
	Context context;
    /*点击事件处理者*/
	View.OnClickListener mClickListener;
	
	public SearchListAdapter(Context context){
		datas = new ArrayList<SearchItemInfo>();
		this.context = context;

        // 获取布局
        SystemController mController = new SystemController(context);
        // Split does not trim, so "LIVE,TAG" gives two keys but "LIVE, TAG" gives " TAG", which
        // matches no section.
        layouts = mController.getLayouts().split(",");

	}
	
	
	/**
	 * The listener is read when rows are bound, so rows bound before this call keep the previous
	 * listener until they are bound again.
	 */
	public void setOnViewClickListener(View.OnClickListener listener){
		 mClickListener = listener;
	}
	
	/**
	 * 填充数据
	 * @param mActivityModels
	 * @param mForumModels
	 */
	public void generateItems(ArrayList<ActivityModel> mActivityModels,ArrayList<ForumModel> mForumModels,ArrayList<PostModel> mPostModels
                ,  ArrayList<TagModel> tags, ArrayList<QuestionModel> mQuestionModels){
		// Clearing first makes each call replace every row rather than append; the passed lists
		// are held by the rows, not copied.
		datas.clear();

        if(layouts != null){
            // A section whose key is absent from layouts adds nothing, even when its data is
            // supplied.
            for(String layout : layouts){

                // 实拍直播
                if(LIVE.equals(layout)){
                    addLiveInfo(datas, mPostModels);
                }
                // 热门话题，关系
                else if(TAG.equals(layout)){
                    addTagsInfo(datas, tags);
                }
                // 问答
                else if(QA.equals(layout)){
                    addQuestions(datas, mQuestionModels);
                }
                // 阳光活动
                else if(OFFLINE.equals(layout)){
                    addActivityInfo(datas,mActivityModels);
                }
                // 热门群讨论
                else if(ONLINE.equals(layout)){
                    addForumItems(datas,mForumModels);
                }
            }
        }

	}

    /**
     * Adds a title row with ACTION_NOTHING, which hides its "more" icon, then one TYPE_LIST_ITEM_2
     * row per forum; a null list leaves only the title.
     */
    public void addForumItems(ArrayList<SearchItemInfo> datas, ArrayList<ForumModel> mForumModels){
        SearchItemInfo mSearchItemInfo;

        {
            mSearchItemInfo = new SearchItemInfo();
            mSearchItemInfo.action = SearchItemInfo.ACTION_NOTHING;
            mSearchItemInfo.type = SearchItemInfo.TYPE_TITLE;
            mSearchItemInfo.title = context.getString(R.string.sunshine_title);
            datas.add(mSearchItemInfo);
        }

        if(mForumModels != null){
            int index = 0;
            for(ForumModel mForumModel : mForumModels){
                mSearchItemInfo = new SearchItemInfo();
                // index counts from 0 within the forum list, not within datas.
                mSearchItemInfo.index = index;
                mSearchItemInfo.mForumModel = mForumModel;
                mSearchItemInfo.action = SearchItemInfo.ACTION_ONLINE_ACTIVITY;
                mSearchItemInfo.type = SearchItemInfo.TYPE_LIST_ITEM_2;
                mSearchItemInfo.title = mForumModel.getName();
                index ++;
                datas.add(mSearchItemInfo);
            }
        }
    }

    protected void addTagsInfo(ArrayList<SearchItemInfo> datas, ArrayList<TagModel> tags){
        // Unlike the other sections, an empty tag list adds nothing, not even the title row.
        if(tags.size() > 0){
            SearchItemInfo mSearchItemInfo;
            {
                mSearchItemInfo = new SearchItemInfo();
                mSearchItemInfo.action = SearchItemInfo.ACTION_NOTHING;
                mSearchItemInfo.type = SearchItemInfo.TYPE_TITLE;
                mSearchItemInfo.title = context.getString(R.string.relation_title);
                datas.add(mSearchItemInfo);
            }
            int size = tags.size();
            // Rounds up to whole rows of three: 7 tags give 7 / 3 = 2 plus 1 for the remainder, so
            // 3 rows holding 3, 3 and 1 tags.
            int count = size / 3 + (size % 3 != 0 ?1:0);
            for(int i = 0 ; i< count ;i++){
                mSearchItemInfo = new SearchItemInfo();
                mSearchItemInfo.action = SearchItemInfo.ACTION_TAG;
                mSearchItemInfo.type = SearchItemInfo.TYPE_GRID_ITEM;
                mSearchItemInfo.tags = new ArrayList<TagModel>();
                // The second and third tags of the row are taken only while they exist.
                int firstIndex =  i *3;
                int secondIndex = firstIndex + 1;
                int thirdIndex = firstIndex + 2;
                TagModel mTagModel = tags.get(firstIndex);
                mSearchItemInfo.tags.add(mTagModel);
                if(secondIndex < size){
                    mTagModel = tags.get(secondIndex);
                    mSearchItemInfo.tags.add(mTagModel);
                }
                if(thirdIndex < size){
                    mTagModel = tags.get(thirdIndex);
                    mSearchItemInfo.tags.add( mTagModel);
                }
                datas.add(mSearchItemInfo);
            }
        }
    }
	
	/**
	 * The title row carries ACTION_OFFLINE_ACTIVITY, so bindData shows its "more" icon; a null
	 * list leaves only the title.
	 */
	protected void addActivityInfo(ArrayList<SearchItemInfo> datas,ArrayList<ActivityModel> activityModels){

		 SearchItemInfo mSearchItemInfo;
			{
				mSearchItemInfo = new SearchItemInfo();
				mSearchItemInfo.action = SearchItemInfo.ACTION_OFFLINE_ACTIVITY;
				mSearchItemInfo.type = SearchItemInfo.TYPE_TITLE;
				mSearchItemInfo.title = context.getString(R.string.sunshine_title2);
				datas.add(mSearchItemInfo);
			}
			
			if(activityModels != null){
				int index = 0;
				for(ActivityModel mActivityModel : activityModels){
					mSearchItemInfo = new SearchItemInfo();
					mSearchItemInfo.index = index;
					mSearchItemInfo.activity = mActivityModel;
					// Type "2" opens the offline detail; any other type, null included, opens the
					// online detail.
					mSearchItemInfo.action = "2".equals(mActivityModel.getType()) ? SearchItemInfo.ACTION_ACTIVITY_OFFLINE_DETAIL:SearchItemInfo.ACTION_ACTIVITY_ONLINE_DETAIL;
					mSearchItemInfo.type = SearchItemInfo.TYPE_LIST_ITEM;
					mSearchItemInfo.title = mActivityModel.getTitle();
					index ++;
					datas.add(mSearchItemInfo);
				}
			}
	}

    /**
     * The title row carries ACTION_QUESTION_MORE, so it shows "more"; each question becomes one
     * TYPE_LIST_QUESTION row.
     */
    protected void addQuestions(ArrayList<SearchItemInfo> datas,ArrayList<QuestionModel> questionModels){
        SearchItemInfo mSearchItemInfo;
        {
            mSearchItemInfo = new SearchItemInfo();

            mSearchItemInfo.action = SearchItemInfo.ACTION_QUESTION_MORE;
            mSearchItemInfo.type = SearchItemInfo.TYPE_TITLE;
            mSearchItemInfo.title = context.getString(R.string.question_block_title);
            datas.add(mSearchItemInfo);
        }
        if(questionModels != null){
            int index = 0;
            for(QuestionModel mQuestionModel : questionModels){
                mSearchItemInfo = new SearchItemInfo();
                mSearchItemInfo.index = index;
                mSearchItemInfo.questionModel = mQuestionModel;
                mSearchItemInfo.type = SearchItemInfo.TYPE_LIST_QUESTION;
                mSearchItemInfo.action = SearchItemInfo.ACTION_QUESTION_DETAIL;
                mSearchItemInfo.title = mQuestionModel.getTitle();
                index ++;
                datas.add(mSearchItemInfo);
            }
        }
    } 

   protected void addLiveInfo(ArrayList<SearchItemInfo> datas,ArrayList<PostModel> postModels){
       SearchItemInfo mSearchItemInfo;

       {
           mSearchItemInfo = new SearchItemInfo();
           mSearchItemInfo.action = SearchItemInfo.ACTION_LIVE;
           mSearchItemInfo.type = SearchItemInfo.TYPE_TITLE;
           mSearchItemInfo.title = context.getString(R.string.live_search_title);
           datas.add(mSearchItemInfo);
       }

       // All posts go into a single TYPE_PIC_BLOCKS row that holds the whole list; a null or empty
       // list leaves only the title.
       if(postModels != null && postModels.size() > 0){
           mSearchItemInfo = new SearchItemInfo();
           mSearchItemInfo.action = SearchItemInfo.ACTION_LIVE;
           mSearchItemInfo.type = SearchItemInfo.TYPE_PIC_BLOCKS;
           mSearchItemInfo.posts = postModels;
           datas.add(mSearchItemInfo);
       }
   }
	
	@Override
	public int getCount() {
		return datas != null ? datas.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed here; click handling identifies them through the view tags set in
		// bindData.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The type is read before inflating so a recycled view is only reused for the same type,
		// as ListView matches convertView by getItemViewType.
		int type = getItemViewType(position);

		if(convertView == null){
			switch (type) {
			case SearchItemInfo.TYPE_TITLE:{
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search_title, parent,false);
			}
				break;
			case SearchItemInfo.TYPE_LIST_ITEM:
            case SearchItemInfo.TYPE_LIST_ITEM_2:{
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search_list, parent, false);
			}
				break;
			case SearchItemInfo.TYPE_PIC_BLOCKS:{
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search_block_pic, parent,false);
			}
				break;
			case SearchItemInfo.TYPE_GRID_ITEM:{
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search_3_pic, parent,false);
			}
				break;
            case SearchItemInfo.TYPE_LIST_QUESTION:{
                convertView = LayoutInflater.from(context).inflate(R.layout.item_question_list, parent, false);
            }
                break;
			default:
				break;
			}
		}
		// Drops the listener left from an earlier binding; row types that set none, like the
		// picture block, stay unclickable at row level.
		convertView.setOnClickListener(null);
		SearchItemInfo mSearchItemInfo = datas.get(position);
		bindData( type,position,  mSearchItemInfo,  convertView);
		return convertView;
	}
	
	 /**
	  * Fills an inflated row by type, reading only the fields its add method set on info, and sets
	  * tag and listener per clickable view.
	  */
	 protected void bindData(int type,int position, SearchItemInfo info, View convertView){
		 switch (type) {
         case SearchItemInfo.TYPE_LIST_ITEM_2:{
             ForumModel mForumModel = info.mForumModel;
             // A forum with an activity shows the activity's title, join count and first media
             // picture, falling back to the forum icon; without one it shows the row title and
             // forum icon with no join text.
             ActivityModel mActivityModel = mForumModel.getActivity();
             String joinNum = null;
             String title = null;
             String iconUrl = null;
             if(mActivityModel != null){
                 joinNum = mActivityModel.getJoins();
                 title =  mActivityModel.getTitle();
                 ArrayList<MediaModel> mediaModels = mActivityModel.getMedia();
                 if(mediaModels != null && mediaModels.size() > 0){
                     iconUrl = mediaModels.get(0).getUrl();
                 }
                 else iconUrl = mForumModel.getIcon();
             }
             else{
                 title = info.title;
                 iconUrl = mForumModel.getIcon();
             }
			 TextView mTextJoinNumer = (TextView) convertView.findViewById(R.id.people_number);
			 // An empty count clears the text so a recycled row does not keep the previous count.
			 if(!TextUtils.isEmpty(joinNum)){
                 mTextJoinNumer.setText(  context.getString(R.string.sunshine_join_numbers,  joinNum) );
             }
             else mTextJoinNumer.setText("");

             // INVISIBLE keeps the icon's space so the layout does not shift between hot and
             // normal rows.
             if(mActivityModel != null && mActivityModel.isHot()){
                 convertView.findViewById(R.id.hot_icon).setVisibility(View.VISIBLE);
             }
             else convertView.findViewById(R.id.hot_icon).setVisibility(View.INVISIBLE);

             TextView mTextViewForum = (TextView)convertView.findViewById(R.id.forum_titile);
             mTextViewForum.setText(mForumModel.getName());

			 RoundedImageView image = (RoundedImageView) convertView.findViewById(R.id.image_icon);
             image.setVisibility(View.VISIBLE);

             // An empty address clears the picture a recycled row may still show.
             image.setImageUrl(iconUrl, VolleyController.getImageLoader());

			 TextView textTitle = (TextView)convertView.findViewById(R.id.title);
			 textTitle.setText(title);
			 convertView.setTag(info);
			 convertView.setOnClickListener(mClickListener);
         }
            break;
		 case SearchItemInfo.TYPE_LIST_ITEM:{
			 ActivityModel mActivityModel = info.activity;
             // Activity rows always have info.activity set by addActivityInfo, so it is read
             // without a null check.
             String joinNum = mActivityModel.getJoins();
			 TextView mTextJoinNumer = (TextView) convertView.findViewById(R.id.people_number);
             mTextJoinNumer.setText(  context.getString(R.string.sunshine_join_numbers,  joinNum) );

			 RoundedImageView image = (RoundedImageView) convertView.findViewById(R.id.image_icon);
			 ArrayList<MediaModel> mediaModels = mActivityModel.getMedia();
             image.setVisibility(View.VISIBLE);
			 if(mediaModels != null && mediaModels.size() > 0){
				 image.setImageUrl(mediaModels.get(0).getUrl(), VolleyController.getImageLoader());
			 } else {
				 // A null address clears the picture a recycled row may still show.
				 image.setImageUrl(null, VolleyController.getImageLoader());
			 }

             if(mActivityModel.isHot()){
                 convertView.findViewById(R.id.hot_icon).setVisibility(View.VISIBLE);
             }
             else convertView.findViewById(R.id.hot_icon).setVisibility(View.INVISIBLE);

			 TextView textTitle = (TextView)convertView.findViewById(R.id.title);
			 textTitle.setText(info.title);
			 convertView.setTag(info);
			 convertView.setOnClickListener(mClickListener);
			 
		 }
			break;
        case SearchItemInfo.TYPE_LIST_QUESTION:{
            QuestionModel mQuestionModel = info.questionModel;
            TextView mTextTitle = (TextView)convertView.findViewById(R.id.title);
            TextView mTextNumber = (TextView)convertView.findViewById(R.id.people_number);
            mTextTitle.setText(mQuestionModel.getTitle() );
            mTextNumber.setText(  context.getString(R.string.question_join_numbers,  mQuestionModel.getJoins()) );
            convertView.setTag(info);
            convertView.setOnClickListener(mClickListener);

            // The divider hides only on the last row of the whole list: with 5 rows, position 4; a
            // question followed by another section keeps it.
            convertView.findViewById(R.id.line).setVisibility( position == getCount()-1 ? View.INVISIBLE:View.VISIBLE);

        }
            break;
		case SearchItemInfo.TYPE_GRID_ITEM:{
			
			 View area1 = convertView.findViewById(R.id.tag1_area);
			 View area2 = convertView.findViewById(R.id.tag2_area);
			 View area3 = convertView.findViewById(R.id.tag3_area);
			 
			 RoundedImageView image1 = (RoundedImageView) convertView.findViewById(R.id.image);
			 RoundedImageView image2 = (RoundedImageView) convertView.findViewById(R.id.image2);
			 RoundedImageView image3 = (RoundedImageView) convertView.findViewById(R.id.image3);
			 
			 TextView title1  = (TextView) convertView.findViewById(R.id.title1);
			 TextView title2  = (TextView) convertView.findViewById(R.id.title2);
			 TextView title3  = (TextView) convertView.findViewById(R.id.title3);
			 
			// addTagsInfo puts 1 to 3 tags in each row, so these cases cover every row it builds;
			// any other count binds nothing.
			final   int count = info.tags.size();
			 SearchItemInfo mCopy ;
			 switch (count) {
			case 3:{
				area1.setVisibility(View.VISIBLE);
		    	area2.setVisibility(View.VISIBLE);
		    	area3.setVisibility(View.VISIBLE);
		    	
		    	// These tag values are replaced by the copies set just below, so the listener
		    	// receives a SearchItemInfo.
		    	area1.setTag(info.tags.get(0));
		    	area2.setTag(info.tags.get(1));
		    	area3.setTag(info.tags.get(2));

                 // Each cell gets its own object from info.copy() whose index is the cell's slot
                 // in tags, so the listener can read tags.get(index).
                 mCopy = info.copy();
                 mCopy.index = 0;
                 area1.setTag(mCopy);

                 mCopy = info.copy();
                 mCopy.index = 1;
                 area2.setTag(mCopy);

                 mCopy = info.copy();
                 mCopy.index = 2;
                 area3.setTag(mCopy);

		    	
		    	area1.setOnClickListener(mClickListener);
		    	area2.setOnClickListener(mClickListener);
		    	area3.setOnClickListener(mClickListener);
		    	
		    	bindTag(info.tags.get(0),  title1,  image1);
		    	bindTag(info.tags.get(1),  title2,  image2);
		    	bindTag(info.tags.get(2),  title3,  image3);
			}
				break;
			case 2:{
		    	area1.setVisibility(View.VISIBLE);
		    	area2.setVisibility(View.VISIBLE);
		    	// INVISIBLE rather than GONE keeps each cell's width, so the shown cells stay in
		    	// their columns.
		    	area3.setVisibility(View.INVISIBLE);

                 mCopy = info.copy();
                 mCopy.index = 0;
                 area1.setTag(mCopy);

                 mCopy = info.copy();
                 mCopy.index = 1;
                 area2.setTag(mCopy);
		    	
		    	area1.setOnClickListener(mClickListener);
		    	area2.setOnClickListener(mClickListener);
		    	
		    	bindTag(info.tags.get(0),  title1,  image1);
		    	bindTag(info.tags.get(1),  title2,  image2);
			}
				break;
			case 1:{
		    	area1.setVisibility(View.VISIBLE);
		    	area2.setVisibility(View.INVISIBLE);
		    	area3.setVisibility(View.INVISIBLE);

                mCopy = info.copy();
                mCopy.index = 0;
                area1.setTag(mCopy);
		    	area1.setOnClickListener(mClickListener);
		    	bindTag(info.tags.get(0),  title1,  image1);
			}
				break;
			default:
				break;
			}
		}
			break;
		case SearchItemInfo.TYPE_PIC_BLOCKS:{
			PicsBlockView mPicsBlockView = (PicsBlockView) convertView.findViewById(R.id.pic_block);
			// A new handler per bind hands this row's posts to the block, and refresh redraws its
			// pictures through it.
			mPicsBlockView.setOnBindViewListener(new BindViewHandler(info.posts));
			mPicsBlockView.refresh();
			convertView.setTag(info);
		}
			break;
		case SearchItemInfo.TYPE_TITLE:{
			 // Only titles whose action is ACTION_NOTHING hide the "more" indicator; the others
			 // show it and still get the listener.
			 if(info.action == SearchItemInfo.ACTION_NOTHING){
				 convertView.findViewById(R.id.more).setVisibility(View.INVISIBLE);
			 }
			 else convertView.findViewById(R.id.more).setVisibility(View.VISIBLE);
			TextView textTitle = (TextView) convertView.findViewById(R.id.title); 
			textTitle.setText(info.title);
			convertView.setTag(info);
			convertView.setOnClickListener(mClickListener);
		}
			break;
		default:
			break;
		}
	 }


    /**
     * 绑定数据
     * @param tagModel
     * @param textView
     * @param imageView
     */
    protected void bindTag(TagModel tagModel,TextView textView,RoundedImageView imageView){
        // Sets one grid cell's name and icon; a null icon address clears the picture.
        textView.setText(tagModel.getTagName());
        imageView.setImageUrl(tagModel.getTagIcon(), VolleyController.getImageLoader());
    }
	
	@Override
	public int getItemViewType(int position) {
		return datas != null ? datas.get(position).type:0;
	}

    @Override
    public int getViewTypeCount() {
        // Six layouts are inflated in getView; ListView expects every type value to be below this
        // count.
        return 6;
    }

    /**
     * Supplies PicsBlockView with the picture for each slot from the posts of one row.
     */
    class BindViewHandler implements PicsBlockView.OnBindViewListener{
		
		ArrayList<PostModel> mPostModels;
		
		BindViewHandler(ArrayList<PostModel> list){
			mPostModels = list;
		}
		
		@Override
		public void bindView(int index,RoundedImageView mImageView,View playBtn) {
			// An index past the list, or a post without media, leaves that slot untouched.
			if(mPostModels != null && index < mPostModels.size()){
				PostModel mPostModel = mPostModels.get(index);
				ArrayList<MediaModel> mediaList = mPostModel.getMedia();
				if(mediaList != null && mediaList.size() > 0){
					MediaModel mMediaModel = mediaList.get(0);
					String url = null;
					// Prefers getmUrl and falls back to getUrl when it is empty; slot 0 always
					// uses getUrl, so index 0 loads getUrl while index 1 with a non-empty getmUrl
					// loads that.
					if(TextUtils.isEmpty( mMediaModel.getmUrl())){
						url = mMediaModel.getUrl();
					}
					else url = mMediaModel.getmUrl();
                    if(index  == 0){
                        url = mMediaModel.getUrl();
                    }
                    // Each picture gets its own tag with ACTION_LIVE_SINGE and its single post, so
                    // a tap opens that post.
                    SearchItemInfo info = new SearchItemInfo();
                    info.action = SearchItemInfo.ACTION_LIVE_SINGE;
                    info.post = mPostModel;
                    mImageView.setTag(info);
                    mImageView.setOnClickListener(mClickListener);

                    mImageView.setImageUrl(url,  VolleyController.getImageLoader());
					
					// The play button is shown only over video posts.
					if(mPostModel.isVideo()){
						playBtn.setVisibility(View.VISIBLE);
					}
					else playBtn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
}
