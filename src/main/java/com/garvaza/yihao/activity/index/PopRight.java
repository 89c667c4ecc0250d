/*
 * Full-screen popup for picking a region from the application's shared sort list, ordered by
 * pinyin. The constructor inflates the layout, shows the window at once and wires seven quick-pick
 * labels and a back button; initViews then attaches the letter side bar, the list and the search
 * box. Typing re-filters the list through filterData. Choosing an entry, from the list or a
 * quick-pick label, reports its index and name to OnPopCityListener and dismisses the popup.
 */
package com.garvaza.yihao.activity.index;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.adapter.SortAdapter;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.SortModel;
import com.garvaza.yihao.tool.CharacterParser;
import com.garvaza.yihao.tool.PinyinComparator;
import com.garvaza.yihao.widget.ClearEditText;
import com.garvaza.yihao.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopRight extends PopupWindow {
	private TextView[] mTextView;
	private Context mContext;
	private ListView sortListView;
	private TextView dialog;
	private SideBar sideBar;
	private SortAdapter sortAdapter;
	private ClearEditText mClearEditText;
	private List<SortModel> SourceDateList;
	/** 汉字转换成拼音的类 */
	public CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private OnPopCityListener onPopCityListener;
	private LinearLayout lvRight;
	private BaseApplication app;
	
	/**
	 * Receives the chosen entry's index as key and its name as text.
	 */
	public interface OnPopCityListener {
		public void OnPopCityClickListener(String key,String text);
	}
	
	/**
	 * Exposes the content panel that the constructor starts the slide-in animation on.
	 */
	public LinearLayout getLinearLayout(){
		return lvRight;
	}

	@SuppressWarnings("deprecation")
	public PopRight(Context context, View parent, OnPopCityListener listener, BaseApplication mApp) {
		super(context);
		mContext = context;
		app = mApp;
		onPopCityListener = listener;
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
		View view = View.inflate(context, R.layout.pop_province, null);
		mTextView = new TextView[] {
				(TextView) view.findViewById(R.id.tvCity1),
				(TextView) view.findViewById(R.id.tvCity2),
				(TextView) view.findViewById(R.id.tvCity3),
				(TextView) view.findViewById(R.id.tvCity4),
				(TextView) view.findViewById(R.id.tvCity5),
				(TextView) view.findViewById(R.id.tvCity6),
				(TextView) view.findViewById(R.id.tvCity7)};
		
		for (int i = 0; i < mTextView.length; i++) {
			mTextView[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// setText fires the search box's TextWatcher, which runs filterData and
					// refreshes the adapter, so item 0 is the first match for the label's text
					// after pinyin sorting. Nothing is reported if the adapter returns null.
					mClearEditText.setText(((TextView) v).getText());
					SortModel sortModel = (SortModel) sortAdapter.getItem(0);
					if(sortModel != null){
						mClearEditText.clearFocus();
						onPopCityListener.OnPopCityClickListener(sortModel.getIndex(), sortModel.getName());
						dismiss();
					}		
				}
			});
		}

		lvRight = (LinearLayout) view.findViewById(R.id.lvRight);
		lvRight.startAnimation(AnimationUtils.loadAnimation(context,R.anim.chat_slide_in_from_left));
		
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// PopupWindow needs a background for touches outside it to dismiss it; together with
		// setFocusable, the back key also closes it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// The window is already shown here, before the remaining views are looked up and initViews
		// runs.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
		ImageButton btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dismiss();
			}
		});
		initViews();
	}
	
	private void initViews() {
		pinyinComparator = new PinyinComparator();
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// The side bar passes a letter string, and only its first character is looked up.
				// A position of -1 means no entry falls under that letter, so the list stays where
				// it is.
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				SortModel sortModel = (SortModel) sortAdapter.getItem(position);
				mClearEditText.clearFocus();
				onPopCityListener.OnPopCityClickListener(sortModel.getIndex(), sortModel.getName());
				dismiss();
			}
		});

		// Sorts BaseApplication.mSortList in place, so the shared list itself ends up in pinyin
		// order and the adapter shows that same list.
		SourceDateList = BaseApplication.mSortList;
		Collections.sort(SourceDateList, pinyinComparator);
		sortAdapter = new SortAdapter(mContext, SourceDateList);
		sortListView.setAdapter(sortAdapter);

		mClearEditText.setHint("地区名，拼音首字母");
		mClearEditText.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,int before, int count) {
						// Filtering runs on every text change, so each keystroke rebuilds and
						// re-sorts the matching list.
						filterData(s.toString());
					}
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}
					public void afterTextChanged(Editable s) {
					}
				});

	}

	/**
	 * An empty filter restores the full source list. Otherwise an entry matches if its trimmed
	 * name contains the typed text as written, or if either pinyin form from getSpellingFilter
	 * starts with the trimmed, lowercased text. Only the pinyin comparison ignores case.
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// With empty input, the source list itself is handed back to the adapter instead of a
			// copy.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName().trim();
				String filter_str = filterStr.toLowerCase().trim();
				// For example, typing "BJ" gives filter_str "bj", which matches any name whose
				// lowercased getRet or getRet2 string starts with "bj". The name check still
				// searches for "BJ" unchanged.
				CommonModel filter = characterParser.getSpellingFilter(name);
				if (name.indexOf(filterStr) != -1 || 
						filter.getRet().toLowerCase().startsWith(filter_str) || 
						filter.getRet2().toLowerCase().startsWith(filter_str)) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		sortAdapter.updateListView(filterDateList);
	}

}
