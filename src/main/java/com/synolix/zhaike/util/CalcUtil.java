/*
 * Offers two static helpers: a fixed-point profit calculation in BigDecimal and a dp-to-pixel
 * conversion based on the screen density.
 */
package com.synolix.zhaike.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CalcUtil {

	// Profit
	private static final BigDecimal HUNDRED = new BigDecimal("100");
	private static final BigDecimal YEAR = new BigDecimal("365");
	private static final BigDecimal WEEK = new BigDecimal("7");
	private static final BigDecimal TEN_THOUSTAND = new BigDecimal("10000");

	/**
	 * calculate sevenDaysReturn * board_rate / 10000, rounded to 2 decimals
	 * 
	 * @param sevenDaysReturn
	 * @param board_rate
	 * @return
	 */
	public static String calc_profit(BigDecimal sevenDaysReturn, BigDecimal board_rate) {
		// Divides at scale 4 before rounding to 2, both HALF_EVEN. For example, rate 365 and
		// return 2.5 give 912.5 / 10000 = 0.09125, which becomes 0.0912 at scale 4 and then 0.09.
		BigDecimal bigDecimal = (board_rate.multiply(sevenDaysReturn).divide(TEN_THOUSTAND, 4,
				BigDecimal.ROUND_HALF_EVEN));
		bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_EVEN);
		return bigDecimal.toString();
	}

	/**
	 * dp转换像素
	 * 
	 * @param dpValue
	 * @return
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
		// 1.5, 5dp gives 7.5 + 0.5 = 8px.
		return (int) (dpValue * scale + 0.5f);
	}
}
