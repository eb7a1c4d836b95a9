package ru.evvalin.archmage.android.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * A burst of sparks of one colour from (x, y): each draw moves the sparks outwards and fades them;
 * the explosion is alive until they have travelled radius pixels.
 */
public class Explosion {
	private static final int SPARKS = 20;
	private final float x, y, radius;
	private final float[] dx = new float[SPARKS], dy = new float[SPARKS];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float distance;

	public Explosion(int radius, int x, int y, int color) {
		this.radius = radius;
		this.x = x;
		this.y = y;
		paint.setColor(color);
		Random random = new Random();
		for (int i = 0; i < SPARKS; i++) {
			double angle = random.nextDouble() * 2 * Math.PI;
			float speed = 0.5f + random.nextFloat() / 2;
			dx[i] = (float) Math.cos(angle) * speed;
			dy[i] = (float) Math.sin(angle) * speed;
		}
	}

	public boolean isAlive() {
		return distance < radius;
	}

	public void draw(Canvas canvas) {
		distance += Math.max(1, radius / 20);
		paint.setAlpha((int) (255 * Math.max(0, 1 - distance / radius)));
		for (int i = 0; i < SPARKS; i++) {
			canvas.drawCircle(x + dx[i] * distance, y + dy[i] * distance, 2, paint);
		}
	}
}
