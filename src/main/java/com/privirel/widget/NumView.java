/*
 * Shows an integer's magnitude as a horizontal row of digit images. setValue stores the value and
 * splits its absolute value into digits, lowest first. It then clears the children and adds one
 * ImageView per digit from the highest down, with digitMargin before every digit but the first.
 */
package com.privirel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privirel.lucky.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用图片显示数字
 */
public class NumView extends LinearLayout {

    private int digitMargin = 8;
    private int value = 0;
    private List<Integer> digits;
    /**
     * Indexed by digit; each entry of digits is a remainder mod 10, so it is always 0–9.
     */
    private static int[] digitDrawables = {R.drawable.num_0, R.drawable.num_1,
            R.drawable.num_2, R.drawable.num_3, R.drawable.num_4,
            R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
            R.drawable.num_8, R.drawable.num_9,};

    /**
     * 在java代码中new一个的时候使用的构造函数
     */
    public NumView(Context context) {
        super(context);
        init();
    }

    /**
     * 在xml中定义的时候使用的构造函数
     * @param attributeSet 其中包括在xml中定义的属性，我们可以从中取出我们定义的属性用来初始化我们的变量
     */
    public NumView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.numView);
        // Read as an int from the styleable's first attribute, default 8, and used as a left
        // margin in pixels.
        digitMargin = typedArray.getInt(0, 8);
        typedArray.recycle();
        init();
    }

    /**
     * 初始化变量
     */
    private void init() {
        digits = new ArrayList<Integer>(); //用来保存个位，十位，百位……
        setOrientation(LinearLayout.HORIZONTAL); //设置显示的方向是水平方向
    }

    /**
     * 添加数字的图片
     * @param digit 数字
     * @param isLeftMargin 是否需要有离左一个数字的间距
     */
    private void addDigitView(int digit, boolean isLeftMargin) {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (isLeftMargin) {
            lp.leftMargin = digitMargin;
        }
        imageView.setLayoutParams(lp);
        imageView.setImageResource(digitDrawables[digit]);
        addView(imageView);
    }

    /**
     * 刷新显示
     */
    private void updateDisplay() {
        splitDigits();
        if (digits != null) {
            int index = 0, digit;
            // Walks the list from its end since digits are stored lowest first: for 123 the list
            // is {3,2,1}, so 1 is added first with no margin, then 2 and 3 with it.
            for (index = digits.size() - 1; index >= 0; index--) {
                digit = digits.get(index);
                // 最高位是第一个显示的数字，左边不需要间距
                if (index == digits.size() - 1) {
                    addDigitView(digit, false);
                } else {
                    addDigitView(digit, true);
                }
            }
        }
    }

    /**
     * 数字分解,将123拆分为{3，2，1}，0拆分为{0}
     */
    private void splitDigits() {
        digits.clear();
        // Old child views are removed here, so each setValue replaces the row rather than
        // appending to it.
        removeAllViews();
        // The sign is dropped, so -45 shows as 45.
        int tmp = Math.abs(value);
        if (tmp > 0) {
            while (tmp > 0) {
                digits.add( tmp % 10);
                tmp /= 10;
            }
        } else {
            digits.add( 0);
        }
    }

    /**
     * 设置数字
     */
    public void setValue(int value) {

        this.value = value;
        updateDisplay();


    }
}
