/*
 * Keeps one shared instance holding a Context; it opens the emoji keyboard popup for an EditText
 * and turns emoji codes inside text into image spans sized to a given text size.
 */
package com.dalvonix.lib.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import java.util.regex.Matcher;

public class Emoji {
	private static Emoji instance = null;
	private Context mContext;

	/**
	 * The Context from the first call is kept for every later call; contexts passed afterwards are
	 * ignored.
	 */
	public static synchronized Emoji getInstance(Context context) {
	    if (instance == null) {
	        instance = new Emoji(context);
	    }
	    return instance;
	}
	
    private Emoji(Context context) {
       mContext = context;
    }

	public void showKeyBoard(EditText anchor){
		EmojiKeyBoardWindow keyBoardWin = new EmojiKeyBoardWindow(anchor);
		EmojiKeyBoard keyBoard = new EmojiKeyBoard(anchor,Emoji.this);
		keyBoard.show();
	}
	
	
    /**
     * Copies text and, for every EmojiData.pattern match, looks up its drawable id in code_value
     * and spans the matched range with an EmojiSpan. Every match must be a key of code_value,
     * because the lookup is unboxed to int. Null text gives null.
     */
    public CharSequence addSmileySpans(CharSequence text, float size) {
         SpannableStringBuilder builder = null;
         if(text!=null){
        	 builder = new SpannableStringBuilder(text);
             Matcher matcher = EmojiData.pattern.matcher(text);
             while (matcher.find()) {
              int resId = EmojiData.code_value.get(matcher.group());
              // 33 equals Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
              builder.setSpan(new EmojiSpan(mContext, resId, 0, (int)size), matcher.start(),
                matcher.end(), 33);
             }
         }
         return builder;
    }
}
