package com.mitaria.words;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are only appended; nothing is removed or sorted here.
 */
public class WordAdapter extends BaseAdapter
{
	protected List<WordEntry> items = new ArrayList<WordEntry>();
	
	protected Context context;
	
	public WordAdapter(Context context)
	{
		super();
		
		this.context = context;
	}
	
	/**
	 * Add new entry for the list
	 * 
	 * @param entry
	 */
	public void addItem(WordEntry entry)
	{
		items.add(entry);
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	/**
	 * The position is used as the item ID.
	 */
	@Override
	public long getItemId(int position)
	{
		// IDs are positions, so they change if items are ever reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Include the star shape + the text box
		WordItemView iv = new WordItemView(this.context, items.get(position));
		return iv;
	}
}
