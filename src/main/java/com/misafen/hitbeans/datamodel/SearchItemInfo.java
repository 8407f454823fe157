/*
 * One entry in search results, with all fields public: type holds one of the TYPE constants and
 * action one of the ACTION constants. Action values do not follow declaration order
 * (ACTION_ONLINE_ACTIVITY is 6 while ACTION_OFFLINE_ACTIVITY is 1, and ACTION_NOTHING is -1), so
 * compare against the constants rather than relying on order. The other fields carry whatever
 * title, tags, question, activity, forum, post or posts an entry needs.
 */
package com.misafen.hitbeans.datamodel;

import java.util.ArrayList;

public class SearchItemInfo {
   public final static int TYPE_TITLE = 0;
   public final static int TYPE_PIC_BLOCKS = 1;
   public final static int TYPE_LIST_ITEM = 2;  
   public final static int TYPE_GRID_ITEM = 3;  
   public final static int TYPE_LIST_ITEM_2 = 4;  
   public final static int TYPE_LIST_QUESTION = 5;  
   
   public final static int ACTION_LIVE = 0;
   public final static int ACTION_ONLINE_ACTIVITY = 6;
   public final static int ACTION_OFFLINE_ACTIVITY = 1;
   public final static int ACTION_ACTIVITY_ONLINE_DETAIL = 2;
   public final static int ACTION_ACTIVITY_OFFLINE_DETAIL = 3;
   public final static int ACTION_TAG = 4;
   public final static int ACTION_LIVE_SINGE = 5;
   public final static int ACTION_QUESTION_DETAIL = 7;
   public final static int ACTION_QUESTION_MORE = 8;
   public final static int ACTION_NOTHING = -1;  
   
   public int action;
   public int type;
   public int index;
   public String title;
   public ArrayList<TagModel> tags;
   public QuestionModel questionModel;
   
   public ActivityModel activity;
   public ForumModel mForumModel;
   public PostModel post;
   public ArrayList<PostModel> posts;
   
  /**
   * Shallow copy of the fields assigned below; lists and models are shared with the original, not
   * cloned.
   */
  public SearchItemInfo copy(){
	  SearchItemInfo mSearchItemInfo = new SearchItemInfo();
	  mSearchItemInfo.action = action;
	  mSearchItemInfo.activity = activity;
	  mSearchItemInfo.post = post;
	  mSearchItemInfo.index = index;
	  mSearchItemInfo.title = title;
	  mSearchItemInfo.tags = tags;
	  mSearchItemInfo.posts = posts;
	  mSearchItemInfo.type = type;
	  mSearchItemInfo.questionModel = questionModel;
	  return mSearchItemInfo;
  }
}
