/*
 * Builds one list row in code: a star checkbox on the left and a vertical pair of text views that
 * show an entry's word and translation. Tapping the star first writes the new checked state into
 * the entry, then adds the entry to the static Favorites map or removes it. This keeps a row's
 * star and the favorites in step. setCheckBoxState changes the checkbox and the entry but not
 * Favorites. setText and setText2 change only what is shown, not the entry.
 */
package com.mitaria.words;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitaria.dict.enjp.free.R;

/**
 * The lint warning is suppressed because the only constructor needs a WordEntry, so the view
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class WordItemView extends LinearLayout
{
	private CheckBox checkBox;
	
	private TextView topText;
	private TextView middleText;
	
	protected LinearLayout textContainer;
	
	private WordEntry entry;
	
	public WordItemView(Context context, WordEntry entry)
	{
		super(context);

		this.setOrientation(HORIZONTAL);
		
		this.entry = entry;
		
		// Add toggle icon (star)
		this.checkBox = new CheckBox(context);
		this.checkBox.setButtonDrawable(R.drawable.checkbox_star);
		this.checkBox.setPadding(0, 0, 20, 0);
		// The star starts from the entry's own flag, so a row rebuilt by the adapter shows the
		// current favorite state.
		this.checkBox.setChecked(entry.isFavorite());
		this.checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The flag is set first so that the branch below reads the state the user just
				// chose.
				WordItemView.this.entry.setFavorite(WordItemView.this.getCheckBoxState());
				
				// Notify the singleton about favorite changes.
				if (WordItemView.this.entry.isFavorite())
					Favorites.add(WordItemView.this.entry);
				else
					Favorites.remove(WordItemView.this.entry);
			}
		});
		this.addView(this.checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		// The checkbox and both text views are kept unfocusable so the list row itself still
		// receives item clicks; a focusable child would take them.
		this.checkBox.setFocusable(false);
		this.checkBox.setFocusableInTouchMode(false);
		
		// Add text box
		this.textContainer = new LinearLayout(context);
		this.textContainer.setOrientation(VERTICAL);
		// FILL_PARENT lets the text column take all the width left after the star.
		this.addView(this.textContainer, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			
		this.topText = new TextView(context);
		this.topText.setText(entry.getWord());
		this.textContainer.addView(topText, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		this.topText.setClickable(false);
		this.topText.setFocusable(false);
		this.topText.setFocusableInTouchMode(false);
		this.topText.setTextAppearance(context, R.style.text_top);
		this.topText.setPadding(6, 6, 6, 2);
		
		this.middleText = new TextView(context);
		this.middleText.setText(entry.getTranslation());
		this.textContainer.addView(this.middleText, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		this.middleText.setClickable(false);
		this.middleText.setFocusable(false);
		this.middleText.setFocusableInTouchMode(false);
		this.middleText.setTextAppearance(context, R.style.text_middle);
		this.middleText.setPadding(6, 6, 6, 2);
	}
	
	public boolean getCheckBoxState()
	{
		return this.checkBox.isChecked();
	}

	public String getText()
	{
		return this.topText.getText().toString();
	}

	public String getText2()
	{
		return this.middleText.getText().toString();
	}

	/**
	 * setChecked does not fire the click listener, so Favorites is not updated by this call.
	 */
	public void setCheckBoxState(boolean state)
	{
		this.checkBox.setChecked(state);
		this.entry.setFavorite(state);
	}

	public void setText(String text)
	{
		this.topText.setText(text);
	}

	public void setText2(String text)
	{
		this.middleText.setText(text);
	}
}
