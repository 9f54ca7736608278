/*
 * Pages a list of tool lists through a ViewPager: each inner list becomes one grid page with cell
 * columns, and every page shares the same item-click listener. Grids are built lazily in
 * instantiateItem and kept in mViews, so destroyItem only detaches a page and a later visit
 * reattaches the same grid with its adapter.
 */
package com.zenvatro.kschat.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvatro.kschat.entity.ChatToolDto;
import com.zenvatro.kschat.ui.custom.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ChatMoreAdapter extends PagerAdapter {

	// 上下文，rawdata，cell 列数
	Context ctx;
	List<List<ChatToolDto>> data;
	int cell;
	/**
	 * Maps a page position to its grid; entries are never removed, so every page built stays in
	 * memory.
	 */
	SparseArray<GridView> mViews;
	AdapterView.OnItemClickListener cliclListener;
	public ChatMoreAdapter(Context ctx, List<List<ChatToolDto>> data, int cell,
			AdapterView.OnItemClickListener l) {
		this.ctx = ctx;
		this.data = data;
		this.cell = cell;
		this.mViews = new SparseArray<GridView>();
		this.cliclListener = l;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the grid itself as the page key, so an identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView view = mViews.get(position);
		if (view == null) {
			view = new NoScrollGridView(ctx);
			view.setNumColumns(cell);
			view.setOverScrollMode(View.OVER_SCROLL_NEVER);
			ChatGridAdapter adapter = new ChatGridAdapter(data.get(position));
			view.setOnItemClickListener(cliclListener);
			view.setAdapter(adapter);
			mViews.put(position, view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	/**
	 * Flattens the pages in page order, e.g. pages of 3 and 2 items give one list of 5.
	 */
	public List<ChatToolDto> getAllData(){
		List<ChatToolDto> all = new ArrayList<>();
		for (List<ChatToolDto> chatToolDtos : data) {
			all.addAll(chatToolDtos);
		}
		return all;
	}
}
