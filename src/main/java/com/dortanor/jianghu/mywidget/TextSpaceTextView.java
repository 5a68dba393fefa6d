/*
 * Lays out a label inside an inflated LinearLayout so that it spans roughly the width of textNum
 * characters, by splitting the text into one TextView per character with left padding between
 * them. The constructor reads the attributes once. draw() then computes the spacing from textNum,
 * textSize and the text length, and adds either per-character views or a single TextView. The
 * setters only store values, so the caller must call draw() for a change to show, and draw() needs
 * a non-empty text.
 */
package com.dortanor.jianghu.mywidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortanor.jianghu.R;

import java.util.regex.Pattern;

//按textNum个字的宽度给文字加间距的TextView
public class TextSpaceTextView extends LinearLayout {
    private LinearLayout rootView;
    private String text;
    private int textColor;
    private int textSize = 0;
    private float textSpace = 0;
    private int textNum = 0;
    private Context mContext;


    public TextSpaceTextView(Context context) {
        this(context, null);
    }

    public TextSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // Inflating and reading attributes must come before draw(), which needs rootView and a
        // non-empty text, so without a text attribute nothing is drawn until setText and draw.
        LayoutInflater.from(context).inflate(R.layout.text_space_textview,this);
        getAttrs(context, attrs);

        rootView = findViewById(R.id.root_view);
        if (text != null && text.length() > 0) {
            draw();
        }
    }

    /**
     * Copies each attribute present in the XML into its field, and an absent attribute leaves the
     * field's default. labelSize is read as an integer and later passed to setTextSize. A size or
     * color left at 0 is never applied to the child views.
     */
    private void getAttrs(Context context,AttributeSet attrs){
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.TextSpaceTextView);
        for (int i = 0;i < ta.getIndexCount();i++){
            int attr = ta.getIndex(i);
            switch (attr){
                case R.styleable.TextSpaceTextView_label:
                    text = ta.getString(attr);
                    break;
                case R.styleable.TextSpaceTextView_labelSize:
                    textSize = ta.getInteger(attr,textSize);
                    break;
                case R.styleable.TextSpaceTextView_labelTextColor:
                    textColor = ta.getColor(attr,textColor);
                    break;
                case R.styleable.TextSpaceTextView_spacing:
                    textSpace = ta.getFloat(attr,textSpace);
                    break;
                case R.styleable.TextSpaceTextView_widthInChars:
                    textNum = ta.getInteger(attr,textNum);
                    break;
            }
        }

        ta.recycle();
    }

    public void draw(){
        rootView.removeAllViewsInLayout();//移除所有控件，防止重复加载
        boolean isHasBottom = true;//最后一个字不是冒号
        boolean endsWithColon = false;//最后一个字是冒号
        int lengthWithoutColon = text.length();//去掉冒号后的长度
        if(text.charAt(text.length() - 1) == ':'
                || text.charAt(text.length() - 1) == '：'){
            isHasBottom = false;
            lengthWithoutColon = lengthWithoutColon - 1;
            endsWithColon = true;
        }

        // The length guard keeps the divisor below at least 1: without a colon the text needs 2 or
        // more characters, with a colon 3 or more. Otherwise textSpace keeps its earlier value
        // from the attribute or the setter.
        int minLength = 2;//最小长度
        if(!isHasBottom){
            minLength = 3;
        }

        if(text.length() > minLength -1){
            if(textNum > text.length()){//计算间距
                // Integer arithmetic spreads the missing character widths over the gaps, leaving
                // out the gap before a colon. "姓名" with textNum 4 and textSize 16 gives (4-2)*16/1
                // = 32, and "张三丰" with textNum 4 and textSize 15 gives 15/2 = 7, truncated.
                textSpace = (textNum - text.length()) * textSize / (text.length() -1 - (endsWithColon ? 1:0));
            }else {
                textSpace = 0;
            }
        }
        Log.i("测试页面",text+"-------textNum:"+textNum + "textLength:" + text.length() + "textSpace" + textSpace);

        // The per-character layout needs the text without its colon to pass isChinese, more than
        // one character and a positive spacing. For example ":" alone yields an empty substring,
        // which fails the match and falls back to a single TextView.
        if(isChinese(text.substring(0, lengthWithoutColon)) && text.length() > 1 && textSpace > 0){
            addViewByText(text.length(), isHasBottom);
            Log.i("测试页面",text+"addViewByText");
        }else {
            addView();
            Log.i("测试页面",text+"addView");
        }
    }

    private void addViewByText(int end,boolean isHasBottom){
        for(int i = 1; i <= end; i ++) {
            TextView textView = new TextView(mContext);
            textView.setText(String.valueOf(text.charAt(i - 1)));
            Log.i("测试页面",text+"text.charAt(count - 1)="+text.charAt(i - 1));

            if(textColor != 0) {
                textView.setTextColor(textColor);
            }
            if(textSize != 0){
                textView.setTextSize(textSize);
            }

            // Padding goes on the left of every character but the first, and a trailing colon gets
            // none so it stays next to the previous character. textSpace is scaled by
            // scaledDensity, so it is treated like sp, as setTextSize(int) is.
            if(i !=1 && textSpace != 0
                    && (isHasBottom // 正常的文字底部，除第一个字外每个字前都加间距
                    || !isHasBottom && i != end)){//最后一个字是冒号时，冒号前不加间距
                textView.setPadding(Math.round(textSpace*mContext.getResources().getDisplayMetrics().scaledDensity), 0, 0, 0);
            }

            rootView.addView(textView);
        }
    }

    private void addView(){
        TextView textView = new TextView(mContext);
        textView.setText(text);

        if(textColor != 0) {
            textView.setTextColor(textColor);
        }
        if(textSize != 0){
            textView.setTextSize(textSize);
        }

        rootView.addView(textView);
    }

    /**
     * 判断字符串是否全是汉字
     */
    private boolean isChinese(String str){
        // matches() requires the whole string to fall in the character range, and the + makes an
        // empty string return false.
        Pattern pattern = Pattern.compile("[Α-￥]+$");
        return pattern.matcher(str).matches();
    }

    public String getText() {
        return text;
    }

    /**
     * Only stores the value; draw() must be called afterwards to rebuild the child views.
     */
    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public float getTextSpace() {
        return textSpace;
    }

    /**
     * draw() overwrites this whenever the text passes its length guard, so a value set here only
     * survives for texts that are too short.
     */
    public void setTextSpace(float textSpace) {
        this.textSpace = textSpace;
    }

    public int getTextNum() {
        return textNum;
    }

    public void setTextNum(int textNum) {
        this.textNum = textNum;
    }
}
