package com.alvavia.platform.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 통화 값. 소수점 아래 네 자리까지 정확히 담는다 (1/10000 단위의 long).
 */
public class Currency implements Serializable {
	private static final int SCALE = 4;

	private long units;

	public Currency(double value) {
		units = Math.round(value * 10000);
	}

	/**
	 * @throws NumberFormatException 숫자가 아닌 문자열
	 */
	public Currency(String value) {
		units = new BigDecimal(value.trim()).setScale(SCALE, RoundingMode.HALF_UP).unscaledValue().longValue();
	}

	public double doubleValue() {
		return units / 10000.0;
	}

	public boolean equals(Object obj) {
		return (obj instanceof Currency) && ((Currency) obj).units == units;
	}

	public int hashCode() {
		return (int) (units ^ (units >>> 32));
	}

	/**
	 * 뒤쪽 0을 뺀 십진수, 예: 12.5
	 */
	public String toString() {
		return BigDecimal.valueOf(units, SCALE).stripTrailingZeros().toPlainString();
	}
}
