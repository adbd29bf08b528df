/*
 * A download button that lays a text label over an image whose width shows progress. setStatus
 * picks the label text, colour and image for codes 0 to 7. For codes 3 to 6 it also calls
 * setProgress(100) so the image fills the button. setProgress sets the image width to the given
 * percentage of the measured width. initViews sets progress 100 and then status 0, so a new view
 * shows the download label with the image hidden.
 */
package com.privirel.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirel.lucky.R;

//用来显示现在的进度条，就是那个橙色的进度条
public class ProgressView extends FrameLayout {

    private Context context;
    private Resources resources;
    private TextView textView;
    private ImageView imageView;
    /**
     * Only while this is 1, 2 or 7 does setProgress store a value other than 100 for getProgress.
     */
    private int status = 0;
    private int progress = 100;

    public ProgressView(Context context) {
        super(context);
        this.context = context;
        this.resources = context.getResources();
        initViews();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();
        initViews();
    }

    private void initViews() {
        textView = new TextView(context);
        imageView = new ImageView(context);
        FrameLayout.LayoutParams fullLp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The image fills the frame, and the label is centred over it.
        LayoutParams wrapLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // 让文字居中显示
        wrapLp.gravity = Gravity.CENTER;

        // 文字大小
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.h_44px));
        textView.setLayoutParams(wrapLp);

        imageView.setLayoutParams(fullLp);

        // 把控件加入view
        addView(imageView);
        addView(textView);

        // Background behind the image, visible where the image is hidden or narrower than the
        // view.
        setBackgroundResource(R.drawable.down_radius_12);

        // 默认当前进度值为100
        setProgress(100);

        // 默认按钮状态为未下载
        setStatus(0);
    }

    /**
     * 获取展示的进度
     */
    public int getProgress() {
        return this.progress;
    }

    /**
     * 设置进度，0-100的数字，代表百分比
     */
    public void setProgress(int progress) {

        // Out-of-range values are logged and ignored, leaving both the stored progress and the
        // image width unchanged.
        if (progress > 100 || progress < 0) {
            Log.d("ProgressView", "进度值不合法，请使用0-100的数字，当前值为：" + progress);
            return;
        }

        this.progress = progress;

        if (status != 1 && status != 2 && status != 7) {
            this.progress = 100;
        }

        final int value = progress;

        // Posted to the view's message queue so the width is read later, when the view has
        // normally been measured, rather than during construction.
        post(new Runnable() {

            @Override
            public void run() {
                int width = getMeasuredWidth();

                LayoutParams layoutParams = (LayoutParams) imageView
                        .getLayoutParams();
                // E.g. measured width 300 and value 40 give 300*40/100 = 120px; multiplying before
                // dividing keeps small percentages from truncating to 0.
                layoutParams.width = width * value / 100;
                imageView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 设置文字状态
     */
    public void setStatus(int stateCode) {
        this.status = stateCode;

        // Codes outside 0–7 only change the stored status and leave the label and image as they
        // were.
        switch (status) {
            case 0:
                textView.setTextColor(resources.getColor(R.color.cl_bt_down));
                textView.setText(R.string.tx_download);
                // Codes 0 and 7 hide the image so only the label shows; 1 and 2 show it without
                // resetting progress, so its width follows the last setProgress call.
                imageView.setVisibility(View.INVISIBLE);
                break;

            case 1:
                textView.setTextColor(resources.getColor(R.color.cl_down_ing));
                textView.setText(R.string.tx_pause);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.orange_radius_12);
                break;

            case 2:
                textView.setTextColor(resources.getColor(R.color.cl_down_ing));
                textView.setText(R.string.tx_resume_download);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.orange_radius_12);
                break;

            case 3:
                textView.setTextColor(resources.getColor(android.R.color.white));
                textView.setText(R.string.tx_setup);
                imageView.setImageResource(R.drawable.orange_radius_12);
                imageView.setVisibility(View.VISIBLE);
                // Status is already 3 here, so setProgress stores 100 and the image fills the
                // width.
                setProgress(100);
                break;

            case 4:
                textView.setTextColor(resources.getColor(android.R.color.white));
                textView.setText(R.string.tx_open);
                imageView.setImageResource(R.drawable.open_radius_12);
                imageView.setVisibility(View.VISIBLE);
                setProgress(100);
                break;

            case 5:
                textView.setTextColor(resources.getColor(android.R.color.white));
                textView.setText(R.string.tx_open);
                imageView.setImageResource(R.drawable.open_radius_12);
                imageView.setVisibility(View.VISIBLE);
                setProgress(100);
                break;

            case 6:
                textView.setTextColor(resources.getColor(android.R.color.white));
                textView.setText(R.string.tx_task_disable);
                imageView.setImageResource(R.drawable.over_radius_12);
                imageView.setVisibility(View.VISIBLE);
                setProgress(100);
                break;

            case 7:
                textView.setTextColor(resources.getColor(R.color.cl_down_ing));
                textView.setText(R.string.tx_waiting);
                imageView.setVisibility(View.INVISIBLE);
                break;
        }

    }
}
