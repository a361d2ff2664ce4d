/*
 * A TextView that turns emoji in its text into emojicon spans through EmojiconHandler every time
 * text is set through the two-argument setText. The emoji size comes from the Emojicon attributes,
 * or from the text size when none are given. When biggerIfOnlyEmojis is on and the text is a
 * single short emoji, both the emoji and the text size use the emoji_xl dimension. setEmojiconSize
 * and initAttributes re-apply the current text so that new sizes take effect.
 */
package com.velrevio.velrevio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.ui.StringUtils;
import com.rockerhieu.emojicon.EmojiconHandler;

public class CustomEmojiconTextView extends TextView {

    private int emojiconSize;
    private int emojiconAlignment;
    private int emojiconScaleMode = 0;
    private int emojiconMaxCount = -1;
    private boolean useSystemDefault = false;
    private int defaultTextSize;
    private boolean biggerIfOnlyEmojis;

    public CustomEmojiconTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public CustomEmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CustomEmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Captured before any text is processed; it is the text size used for text that is not a
        // single emoji.
        defaultTextSize = (int) getTextSize();

        if (attrs == null) {
            // Without attributes, emoji are drawn at the same size as the text.
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, com.rockerhieu.emojicon.R.styleable.Emojicon);
            emojiconSize = (int) a.getDimension(0, getTextSize());
            emojiconAlignment = a.getInt(1, 1);
            emojiconScaleMode = a.getInteger(2, 0);
            emojiconMaxCount = a.getInteger(3, -1);
            useSystemDefault = a.getBoolean(3, false);
            a.recycle();
        }
        // Re-applies the current text so it is processed with the sizes just read.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (StringUtils.containsEmoji(text)) {
            int newEmojiSize, newTextSize;
            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            // Example: with the flag on, a lone "😀" is enlarged, while "hi 😀" keeps emojiconSize
            // and the default text size.
            if (biggerIfOnlyEmojis && isSingleEmoji(text) && getResources() != null) {
                newEmojiSize = (int) getResources().getDimension(R.dimen.emoji_xl);
                newTextSize = newEmojiSize;
            } else {
                newEmojiSize = emojiconSize;
                newTextSize = defaultTextSize;
            }
            EmojiconHandler.addEmojis(getContext(), builder, newEmojiSize, newTextSize, 0, -1, useSystemDefault);
            text = builder;
        }
        super.setText(text, type);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // TextView's one-argument setText delegates to the overridden two-argument version, so the
        // spans are rebuilt at the new size.
        super.setText(getText());
    }

    public void setBiggerIfOnlyEmojis(boolean biggerIfOnlyEmojis) {
        this.biggerIfOnlyEmojis = biggerIfOnlyEmojis;
    }

    private boolean isSingleEmoji(CharSequence text) {
        boolean ret = false;
        if (!TextUtils.isEmpty(text)) {
            // The length limit of 2 counts UTF-16 chars: one emoji stored as a surrogate pair has
            // length 2 and passes, while two such emoji have length 4 and fail.
            int len = text.length();
            // Check if the message contains an emoji, only one word and at most two characters.
            ret = StringUtils.containsEmoji(text) && StringUtils.countWords(text) == 1 && (len <= 2);
        }
        return ret;
    }
}
