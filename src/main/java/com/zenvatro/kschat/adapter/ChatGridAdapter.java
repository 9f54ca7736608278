/*
 * Shows a list of ChatToolDto items as grid cells, each cell drawing only the item's icon
 * resource; ChatMoreAdapter builds one of these per pager page.
 */
package com.zenvatro.kschat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvatro.kschat.R;
import com.zenvatro.kschat.entity.ChatToolDto;

import java.util.List;

/**
 * 聊天界面的GridView的适配器
 */
public class ChatGridAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so addMenu also grows the list the caller passed in, and the
	 * grid redraws through notifyDataSetChanged.
	 */
	List<ChatToolDto> dataSource;

	public void addMenu(ChatToolDto dto) {
		dataSource.add(dto);
		notifyDataSetChanged();
	}

	public ChatGridAdapter(List<ChatToolDto> list) {
		dataSource = list;
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatGridHolder holder;
		// Inflates the cell once and caches its ImageView in a tag holder, so recycled views skip
		// the findViewById lookup; only the image is rebound per position.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.chat_tools_item, null);
			holder = new ChatGridHolder();
			holder.menuImg = (ImageView) convertView.findViewById(R.id.cti_menuImg);
			convertView.setTag(holder);
		} else {
			holder = (ChatGridHolder) convertView.getTag();
		}
		holder.menuImg.setImageResource(dataSource.get(position).getDrawableId());
		return convertView;
	}

	class ChatGridHolder {
		ImageView menuImg;
	}

}
