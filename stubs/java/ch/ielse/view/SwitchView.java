// Stand-in for the SwitchView library view (ch.ielse.view.SwitchView), written from this app's callers.
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击只通知监听器（toggleToOn / toggleToOff），状态由 setOpened 改变。
 * 打开时绿色、关闭时灰色，白色圆钮在右/左。
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened = false;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes only reach View here. The library view reads its own attributes, such
     * as the initial opened state and colours, but this one always starts closed and draws in
     * fixed green and grey.
     */
    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (opened) {
                    listener.toggleToOff(SwitchView.this);
                } else {
                    listener.toggleToOn(SwitchView.this);
                }
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (28 * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        paint.setColor(opened ? Color.parseColor("#4CAF50") : Color.parseColor("#9E9E9E"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float knob = r * 0.8f;
        canvas.drawCircle(opened ? w - r : r, r, knob, paint);
    }
}
