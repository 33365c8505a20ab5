/*
 * Builds the popup emoji keyboard: a row of category buttons above a ViewPager whose pages each
 * show up to 21 emoji images, with a page indicator. The constructor inflates the layout, routes
 * every category button to onClick, loads category 0 data and then clicks the second button to
 * select it. toggleCategory replaces the values/codes arrays that the adapter reads and calls
 * notifyDataSetChanged, so every page is rebuilt. Tapping an emoji inserts its code as a span into
 * the anchor EditText and records it as recently used. The delete button removes one code point
 * near the cursor.
 */
package com.dalvonix.lib.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jakewharton.android.viewpagerindicator.ImagePageIndicator;

 public class EmojiKeyBoard extends EmojiKeyBoardWindow   implements ViewPager.OnPageChangeListener, View.OnClickListener  {
		private final LayoutInflater inflater;
		private final View root;
		private final Context context;
		/**
		 * Starting at 1 means the constructor's toggleCategory(0) call passes the same-index
		 * check, so the button backgrounds get painted.
		 */
		private int currCategoryIndex = 1;
		private int screenWidth;
		private int screenHeight;
		private Emoji emoji;

		private ViewPager viewPager;
		
		/**
		 * normals and foused line up with the ids array in toggleCategory: entry i is category i's
		 * plain or highlighted drawable. Only the first five entries are read there.
		 */
		private int[] normals = new int[]{R.drawable.smile,R.drawable.flower,R.drawable.ringer,R.drawable.car,R.drawable.symbol,R.drawable.btn_back};
		private int[] foused = new int[]{R.drawable.smile_click,R.drawable.flower_click,R.drawable.ringer_click,R.drawable.car_click,R.drawable.symbol_click,R.drawable.btn_back};
		
		/**
		 * values[page][slot] holds drawable ids and codes[page][slot] holds code strings for the
		 * current category, one row per pager page.
		 */
		private int[][] values;
		private String[][] codes;
		
		ImagePageIndicator cpi;
		
		public EmojiKeyBoard(View anchor,Emoji emoji) {
			super(anchor);
			this.emoji = emoji;
			this.context = anchor.getContext();
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The anchor's context is cast to Activity, so the anchor must sit inside an Activity.
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); 
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

			root = inflater.inflate(R.layout.emojikeyboard, null);
			setContentView(root);

			int[] categoryIds = new int[]{R.id.emoji_category_0, R.id.emoji_category_1, R.id.emoji_category_2,
											R.id.emoji_category_3, R.id.emoji_category_4, R.id.emoji_category_5,R.id.emoji_category_6};
			
			for(int id : categoryIds){
				ImageView imageView = (ImageView)root.findViewById(id);
				imageView.setOnClickListener(this);
			}
			
			viewPager = (ViewPager) root.findViewById(R.id.viewPager);
			
			values = EmojiData.getEmojiValue(0);
			codes = EmojiData.getEmojiCode(0);
			
			
			viewPager.setAdapter(new EmojiAdapter());
			
			cpi = (ImagePageIndicator)root.findViewById(R.id.indicator);
			cpi.setViewPager(viewPager);
			cpi.setOnPageChangeListener(this);
			
			// Maps to toggleCategory(0), which highlights the first regular category.
			onClick(root.findViewById(R.id.emoji_category_1));
		}

		

		public void show() {
			// The height divides before it multiplies. For screenHeight 1920: 1920/5 = 384, times
			// 1.8 = 691.2, which becomes 691 px.
			preShow(ViewGroup.LayoutParams.FILL_PARENT,(int)((1.8)*(screenHeight / 5)));
			
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			root.setLayoutParams(new ViewGroup.LayoutParams(anchor.getWidth(),anchor.getHeight()));
			root.measure(anchor.getWidth(), anchor.getHeight());
			int rootWidth = root.getMeasuredWidth();
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();
			// Centers the popup horizontally. For a 1080 px screen and rootWidth 1000:
			// (1080-1000)/2 = 40. The y position is 200 px above the bottom of the screen.
			int xPos = (screenWidth - rootWidth) / 2;
			window.setAnimationStyle(R.style.Animations_PopDownMenu_Down);
			window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, screenHeight-200);
		}

		public class EmojiAdapter extends PagerAdapter  implements View.OnClickListener {
			/**
			 * The 21 image slots of one page, filled in order from a page's values and codes.
			 */
			int[]	ids = new int[] { R.id.emoji_0, R.id.emoji_1, R.id.emoji_2, R.id.emoji_3, R.id.emoji_4, R.id.emoji_5,
											R.id.emoji_6, R.id.emoji_7, R.id.emoji_8, R.id.emoji_9, R.id.emoji_10,
											R.id.emoji_11, R.id.emoji_12, R.id.emoji_13, R.id.emoji_14, R.id.emoji_15,
											R.id.emoji_16, R.id.emoji_17, R.id.emoji_18, R.id.emoji_19, R.id.emoji_20 };
			
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				System.out.println("notifyDataSetChanged");
			}
			
			@Override
			public void destroyItem(View collection, int position, Object view) {
				System.out.println("postion:"+position);
				((ViewPager) collection).removeView((LinearLayout) view);
			}

			@Override
			public void finishUpdate(View view) {
				System.out.println("finishUpdate:");
			}
			
			
			@Override
			public int getCount() {
				return values.length;
			}

			/**
			 * Fills each slot i below value.length with drawable value[i] and tags it with its
			 * code. Slots past the end lose their image and click listener, so short last pages
			 * show blanks.
			 */
			@Override
			public Object instantiateItem(View collection, int position) {
				ViewPager viewPager = (ViewPager) collection;
				int[] value = values[position];
				String[] code = codes[position];
				View view = View.inflate(context, R.layout.layout_emoji_leyboard_3_7, null);
				for (int i = 0; i < ids.length; i++) {
					int id = ids[i];
					ImageView imageView = (ImageView) view.findViewById(id);
					if(i<value.length){
						// For a code "a,b" the tag becomes "b". A code without a comma is used as
						// it stands.
						String c;
						//较长的数字
						if(code[i].split(",").length>1){
							c = code[i].split(",")[1];
						}else{
							c = code[i].split(",")[0];
						}
						
						imageView.setImageResource(value[i]);
						imageView.setOnClickListener(this);
						imageView.setTag(c);
					}else{
						imageView.setOnClickListener(null);
						imageView.setImageDrawable(null);
					}
				}
				System.out.println(String.format("vp position:%d>>count:%d", position,viewPager.getChildCount()));
				viewPager.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {

			}

			/**
			 * POSITION_NONE makes the pager destroy and recreate every page on
			 * notifyDataSetChanged, which is how a category switch shows new images.
			 */
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
			
			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View view) {
				System.out.println("startUpdate:");
			}

			/**
			 * Inserts at the cursor when it lies inside the text. A cursor at the end, or none
			 * (-1), appends instead. For example, length 5 with the cursor at 5 appends.
			 */
			@Override
			public void onClick(View v) {
				String text = (String) v.getTag();
				EditText et = (EditText) anchor;
				int index = et.getSelectionStart();
				if (index >= 0 && index < et.length()) {
					et.getText().insert(index, emoji.addSmileySpans(text, et.getTextSize()));
				} else {
					et.append(emoji.addSmileySpans(text, et.getTextSize()));
				}
				
				//save recent emojis
				EmojiData.saveRecentUse(text);

			}

			
		}

		@Override
		public void onPageScrollStateChanged(int arg) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg) {

		}

		/**
		 * Index 6 is the recent list and 0 to 4 are the regular categories. Repeating the current
		 * index does nothing.
		 */
		void toggleCategory(int index) {
			if (index == currCategoryIndex) {
				return;
			}
			root.findViewById(R.id.emoji_category_6).setBackgroundResource(R.drawable.btn_back);
			currCategoryIndex = index;
			values = EmojiData.getEmojiValue(index);
			codes = EmojiData.getEmojiCode(index);
			
			viewPager.getAdapter().notifyDataSetChanged();
			// Each category switch returns to its first page.
			cpi.setCurrentItem(0);
			int[] ids = new int[]{R.id.emoji_category_1, R.id.emoji_category_2,
					R.id.emoji_category_3, R.id.emoji_category_4, R.id.emoji_category_5};
			
            // The recent list lights the recent button and resets all five category buttons, then
            // returns before the highlight loop.
            if(currCategoryIndex==6){
            	root.findViewById(R.id.emoji_category_0).setBackgroundResource(R.drawable.recent_click);
            	for(int i = 0 ; i < ids.length ; i++){
            		root.findViewById(ids[i]).setBackgroundResource(normals[i]);
            	}
            	return;
            }else{
            	root.findViewById(R.id.emoji_category_0).setBackgroundResource(R.drawable.recent);
            }
            for(int i = 0 ; i < ids.length ; i++){
            	if(i ==currCategoryIndex){
            		root.findViewById(ids[i]).setBackgroundResource(foused[i]);
            	}else{
            		root.findViewById(ids[i]).setBackgroundResource(normals[i]);
            	}
            }
		}

		/**
		 * emoji_category_0 opens the recent list, emoji_category_1 to _5 select categories 0 to 4,
		 * and emoji_category_6 deletes.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.emoji_category_0) {
				toggleCategory(6);
			} else if (v.getId() == R.id.emoji_category_1) {
				toggleCategory(0);
			} else if (v.getId() == R.id.emoji_category_2) {
				toggleCategory(1);
			} else if (v.getId() == R.id.emoji_category_3) {
				toggleCategory(2);
			} else if (v.getId() == R.id.emoji_category_4) {
				toggleCategory(3);
			} else if (v.getId() == R.id.emoji_category_5) {
				toggleCategory(4);
			}else if (v.getId() == R.id.emoji_category_6) {
				EditText et = (EditText) anchor;
				int index = et.getSelectionStart();
				// offsetByCodePoints steps back one whole code point, so a surrogate-pair
				// character is removed entirely. With the cursor at 0, at the end or absent, the
				// last code point of the text is removed.
				if (et.length() > 0){// 计算光标的位置
					if(index>0 && index<et.length()){
						et.getText().delete(Character.offsetByCodePoints(et.getText(), index, -1), index);
					}else{
						et.getText().delete(Character.offsetByCodePoints(et.getText(), et.length(), -1), et.length());
					}
				}

			}
			
		}

	}
