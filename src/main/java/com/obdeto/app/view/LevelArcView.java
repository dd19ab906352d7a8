/*
 * Draws a red level-guide line for the overlay: a fixed left half-line and a copy rotated around
 * the midpoint by an angle derived from the current level and the set angle. Both setters store a
 * value and invalidate, so the next onDraw recomputes the rotation from these two fields.
 */
package com.obdeto.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obdeto.app.util.ArcAngleCalculator;

/**
 * ポケモンのレベル目安弧
 */
public class LevelArcView extends View {

    private static final String logTag = LevelArcView.class.getSimpleName();

    // レベル目安弧の回転角度
    private float angle;
    // 現在の目安レベル
    private int level;
    // 描画用ペイント
    private Paint paint = new Paint();

    /**
     * Chains to the attribute constructor with no attributes, then sets the starting level.
     */
    public LevelArcView(Context context, int level) {
        this(context, null);
        this.level = level;
    }

    public LevelArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 線を傾けます
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * 目安レベルを指定します
     */
    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight();
        // The line spans 90% of the width and sits at 94.2% of the height; each half is 45% of the
        // width.
        final float levelArcWidth = 0.9f * width;
        final float levelArcY = 0.942f * height;
        final float centerX = width / 2.0f;

        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4.0f);

        // 回転させる角度を求める
        float maxLevel = Math.min(level + 1.5f, 40.0f);
        // maxLevel is the level plus 1.5, capped at 40: level 20 gives 21.5, and level 39 gives
        // 40.
        float bound = ArcAngleCalculator.calculateBound(level, maxLevel);
        float baseAngle = ArcAngleCalculator.calculateAngle(level, angle, bound);

        // 静止弧を描画
        canvas.drawLine(
                centerX - levelArcWidth / 2.0f,
                levelArcY,
                centerX,
                levelArcY,
                paint
        );

        // 回転弧を描画
        canvas.rotate(baseAngle, centerX, levelArcY);
        // Rotation applies only to drawing after it, so this copy turns while the first line stays
        // flat.
        canvas.drawLine(
                centerX - levelArcWidth / 2.0f,
                levelArcY,
                centerX,
                levelArcY,
                paint
        );

    }

}
