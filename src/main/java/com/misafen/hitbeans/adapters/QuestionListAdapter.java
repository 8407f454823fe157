/*
 * Shows a question list made of header rows and question rows, each entry tagged with a type
 * number. The adapter reports two view types, so the list only hands back a recycled row of the
 * same type; the header's fixed title and hidden "more" link are therefore set once, when it is
 * inflated. bindData then fills question rows with title and join count, and clicks go to one
 * shared listener that reads the QuestionItem stored as the row's tag.
 */
package com.misafen.hitbeans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misafen.hitbeans.R;
import com.misafen.hitbeans.datamodel.QuestionModel;

import java.util.ArrayList;

public class QuestionListAdapter extends BaseAdapter {

	/**
	 * One list entry; type 0 marks a header with no question needed, type 1 a question row whose
	 * questionModel must be set.
	 */
	public static class QuestionItem {
		int type; // 0 header, 1 question item
		public QuestionModel questionModel;

		public QuestionItem(int type,QuestionModel questionModel) {
			this.type = type;
			this.questionModel = questionModel;
		}
	}
	ArrayList<QuestionItem> datas = new ArrayList<QuestionItem>();

	Context context;

	public QuestionListAdapter(Context context, ArrayList<QuestionItem> datas) {
		this.context = context;
		this.datas = datas;
	}
	
	OnClickListener itemClickListener;
	
	public void setItemClickListener(OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// The type picks the layout; headers get their static text here and are never touched
			// by bindData.
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_search_title, parent, false);

				((TextView) convertView.findViewById(R.id.title))
						.setText(R.string.question_title);
				convertView.findViewById(R.id.more).setVisibility(View.INVISIBLE);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_question_list, parent, false);
			}
		}

		bindData(position, convertView);
		return convertView;
	}

	protected void bindData(int position, View convertView) {
		QuestionItem questionItem = datas.get(position);

		// Only question rows need data; header rows pass through unchanged.
		switch (questionItem.type) {
		case 1:
			QuestionModel questionModel = questionItem.questionModel;
			TextView textTitle = (TextView) convertView
					.findViewById(R.id.title);
			TextView textNumber = (TextView) convertView
					.findViewById(R.id.people_number);
			textTitle.setText(questionModel.getTitle());
			textNumber.setText(context.getString(R.string.question_join_numbers, questionModel.getJoins()));
			// The tag is the whole QuestionItem rather than the position, so the click listener
			// gets the question directly.
			convertView.setTag(questionItem);
			convertView.setOnClickListener(itemClickListener);
			// The divider is hidden on the last row only; in a list of 5 entries, position 4 has
			// no line below it.
			convertView.findViewById(R.id.line).setVisibility(position == getCount() - 1 ? View.INVISIBLE :View.VISIBLE);
			break;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types, so every value returned by getItemViewType must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return datas.get(position).type;
	}
}
