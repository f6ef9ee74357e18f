/*
 * Draws a tuning gauge: end labels, the current note name, a pitch percentage, the frequency, two
 * horizontal rulers with ticks, red centre marks and a red pointer whose position follows the
 * pitch value. Callers push state through the setters, and only setSamp requests a redraw, so a
 * new name or frequency appears on the next redraw.
 */
package org.calvorio.yhjtp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TuneView extends View {

	private String name;// 当前音名

	private double samp;// 当前音准
	private double fr;// 音频



	public TuneView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(3);
		linePaint.setColor(Color.BLACK);
		linePaint.setTextSize(50);
		linePaint.setTextAlign(Paint.Align.CENTER);

		Paint cLinePaint = new Paint();
		cLinePaint.setStrokeWidth(3);
		cLinePaint.setColor(Color.RED);

		// One sixth of the width is left as a margin on each side, and the rulers, labels and
		// pointer clamp all use it.
		int offX = getWidth() / 6;

		// 标尺两端的说明文字
		canvas.drawText("低音", offX, this.getHeight() / 2 - 105, linePaint);
		canvas.drawText("高音", this.getWidth() - offX,
				this.getHeight() / 2 - 105, linePaint);
		// 运行时显示当前音名
		if (name != null) {
			Paint namePaint = new Paint();
			namePaint.setStrokeWidth(3);
			namePaint.setColor(Color.RED);
			namePaint.setTextSize(120);
			namePaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(name, getWidth() / 2, this.getHeight() / 2 - 180,
					namePaint);
		}
		// The value is scaled and truncated, so 0.987 shows as 98%.
		canvas.drawText("音准:" + (int) (samp * 100) + "%", getWidth() / 2,
				this.getHeight() / 2 - 105, linePaint);
		canvas.drawText(String.format("音频:%.2f", fr), getWidth() / 2,
				this.getHeight() / 2 + 125, linePaint);

		canvas.drawLine(offX, this.getHeight() / 2 + 80, getWidth() - offX,
				this.getHeight() / 2 + 80, linePaint);
		canvas.drawLine(offX, this.getHeight() / 2 - 80, getWidth() - offX,
				this.getHeight() / 2 - 80, linePaint);
		// Ticks are 20 px apart and drawn outward from the centre on both sides. With a width of
		// 600, offX is 100 and lineNum is 20, so i runs 0 to 10 and the outermost ticks land at
		// 100 and 500, the ruler ends.
		int lineNum = (getWidth() - offX * 2) / 20;// 标尺刻度数
		for (int i = 0; i < lineNum / 2 + 1; i++) {
			canvas.drawLine(getWidth() / 2 - i * 20, this.getHeight() / 2 + 80,
					this.getWidth() / 2 - i * 20, this.getHeight() / 2 + 50,
					linePaint);
			canvas.drawLine(getWidth() / 2 - i * 20, this.getHeight() / 2 - 80,
					this.getWidth() / 2 - i * 20, this.getHeight() / 2 - 50,
					linePaint);

			canvas.drawLine(getWidth() / 2 + i * 20, this.getHeight() / 2 + 80,
					this.getWidth() / 2 + i * 20, this.getHeight() / 2 + 50,
					linePaint);
			canvas.drawLine(getWidth() / 2 + i * 20, this.getHeight() / 2 - 80,
					this.getWidth() / 2 + i * 20, this.getHeight() / 2 - 50,
					linePaint);
		}

		canvas.drawLine(getWidth() / 2, this.getHeight() / 2 + 80,
				this.getWidth() / 2, this.getHeight() / 2 + 40, cLinePaint);
		canvas.drawLine(getWidth() / 2, this.getHeight() / 2 - 80,
				this.getWidth() / 2, this.getHeight() / 2 - 40, cLinePaint);
		// 音准指针，限制在标尺范围内
		int px = (int) (getWidth() / 2 * samp);
		px = Math.max(offX, px);
		px = Math.min(getWidth() - offX, px);
		canvas.drawLine(px, this.getHeight() / 2 - 80, px, this.getHeight() / 2 + 80, cLinePaint);

		canvas.restore();
	}

	public double getSamp() {
		return samp;
	}

	public double getFr() {
		return fr;
	}

	public void setFr(double fr) {
		this.fr = fr;
	}

	/**
	 * 用于外部设置音准
	 * 
	 * @param samp
	 *            音准
	 */
	public void setSamp(double samp) {
		this.samp = samp;
		// Setting the value triggers a redraw through invalidate(), which also repaints the name
		// and frequency last set.
		this.invalidate();
	}

	/**
	 * Does not call invalidate(), so the name is shown only after the next setSamp or another
	 * redraw.
	 */
	public void setName(String name) {
		this.name = name;
	}

}
