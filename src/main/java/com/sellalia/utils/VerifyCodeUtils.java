/*
 * Draws a given code string as a 120 by 60 captcha image and generates random digit codes to draw.
 * createCodeImage fills a random light background and scatters 100 short lines in a mid tone. It
 * then draws each character in a darker random color, size and rotation, spaced evenly across the
 * width. randomInt and randomColor both draw from the shared SecureRandom.
 */
package com.sellalia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 验证码gen
 */
public class VerifyCodeUtils {

	Random random = new SecureRandom();

	public BitmapDrawable createCodeImage(String authCode) {

		if (authCode == null || authCode.length() == 0) {
			throw new IllegalArgumentException("authCode must be > 0");
		}

		int width = 120;
		int height = 60;

		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); //创建图片
		Canvas g = new Canvas(image); //创建画布

		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setColor(randomColor(200, 250));
		g.drawRect(0, 0, width, height, p);
		p.setColor(randomColor(160, 200));      //设置画笔颜色
		for (int i = 0; i<100; i ++) {
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			g.drawLine(x, y, x + random.nextInt(15), y + random.nextInt(15), p);
		}

		int charCount = authCode.length();
		// Splits the width into charCount+1 gaps and centers each character in one. With four
		// characters the gap is 24 and x runs 12, 36, 60, 84.
		int charGap = width / (charCount + 1);
		Matrix matrix = new Matrix();
		for (int index = 0; index < charCount; index++){
			char code = authCode.charAt(index);    //得到对应位置的字符
			p.setColor(randomColor(20,130));
			p.setTextSize(randomInt(30,40));
			//文字绕图片中心随机旋转 -30 到 30 度
			matrix.setRotate(randomInt(-30,30),60,30);
			// setRotate replaces the matrix on each pass, so rotations do not build up from one
			// character to the next.
			g.setMatrix(matrix);
			int x = (charGap * index)+(charGap >> 1);//文字按间距排列
			// Uses the same vertical baseline for every character, based on the current text size
			// and offset up by 5 pixels.
			int y = ((getTextHeight(p) + height) >> 1) -5;//文字垂直居中，不随机，在图片中间
			g.drawText(String.valueOf(code),x,y,p);
		}
		return new BitmapDrawable(image);
	}

	/**
	 * 计算出文字的高度。
	 * @param paint
	 * @return
	 */
	private int getTextHeight(Paint paint) {

		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	private int randomInt(int from, int to){
		// The upper bound is exclusive, so randomInt(30,40) gives 30 to 39. The value to must
		// exceed from, or nextInt throws.
		return from + random.nextInt(to - from);
	}

	private int randomColor(int from, int to){
		if (from > 255){
			from = 255;
		}
		if (to > 255){
			to = 255;
		}
		// After both bounds are capped at 255, each of red, green and blue is picked separately in
		// [from, to), always fully opaque.
		return Color.argb(0xff, from + random.nextInt(to -from), from + random.nextInt(to - from), from +random.nextInt(to-from));
	}

	/**
	 * 生成指定长度的数字随机字符串
	 *
	 * @param codeCount
	 * @return
	 */
	public String randomCode(int codeCount) {
		String allChar = "0,1,2,3,4,5,6,7,8,9";
		String[] allCharArray = allChar.split(",");
		// A count below one returns null rather than an empty string.
		if(codeCount < 1){ return null; }

		StringBuffer randomCode = new StringBuffer();
		for (int i = 0; i < codeCount; i++) {
			String strRand = allCharArray[random.nextInt(allCharArray.length)];
			randomCode.append(strRand);
		}
		return randomCode.toString();
	}

}
