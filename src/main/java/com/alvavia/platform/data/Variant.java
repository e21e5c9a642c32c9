package com.alvavia.platform.data;

import com.alvavia.platform.util.Base64Converter;
import com.alvavia.platform.util.Codepage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 형(type)을 가진 값 하나. 형 코드: 0 empty, 3 int, 5 double, 6 currency, 7 date, 8 string,
 * 13 binary, 16384 object. 값이 null이면 비어 있다(isEmpty).
 */
public class Variant implements Serializable {
	public static final short TYPE_EMPTY = 0;
	public static final short TYPE_INT = 3;
	public static final short TYPE_DOUBLE = 5;
	public static final short TYPE_CURRENCY = 6;
	public static final short TYPE_DATE = 7;
	public static final short TYPE_STRING = 8;
	public static final short TYPE_BINARY = 13;
	public static final short TYPE_OBJECT = 16384;

	// 형 이름표: 코드마다 첫 이름이 getTypeName()의 이름이다.
	private static final String[] NAMES = { "EMPTY", "INT", "DECIMAL", "DOUBLE", "CURRENCY", "DATE", "STRING", "CHAR",
			"BLOB", "BINARY", "OBJECT" };
	/**
	 * Parallel to NAMES, so several names share one code; since getTypeName takes the first match,
	 * TYPE_DOUBLE is named "DECIMAL", TYPE_STRING "STRING" and TYPE_BINARY "BLOB".
	 */
	private static final short[] CODES = { 0, 3, 5, 5, 6, 7, 8, 8, 13, 13, 16384 };

	/**
	 * Used for date text in both directions; a trimmed string of exactly 8 characters is parsed
	 * with SHORT_DATE_FORMAT instead, so "20240102" reads as midnight of that day.
	 */
	static final String DATE_FORMAT = "yyyyMMddHHmmss";
	static final String SHORT_DATE_FORMAT = "yyyyMMdd";

	private short type;
	private Object value;

	public Variant() {
		type = TYPE_EMPTY;
	}

	public Variant(String value) {
		this(TYPE_STRING, value);
	}

	public Variant(int value) {
		this(TYPE_INT, Integer.valueOf(value));
	}

	public Variant(Integer value) {
		this(TYPE_INT, value);
	}

	public Variant(double value) {
		this(TYPE_DOUBLE, Double.valueOf(value));
	}

	public Variant(Double value) {
		this(TYPE_DOUBLE, value);
	}

	public Variant(Currency value) {
		this(TYPE_CURRENCY, value);
	}

	public Variant(Date value) {
		this(TYPE_DATE, value);
	}

	public Variant(byte[] value) {
		this(TYPE_BINARY, value);
	}

	/**
	 * Nothing checks that value belongs to type; the public constructors keep the pair consistent,
	 * and a null boxed value gives an empty Variant that still carries its type.
	 */
	private Variant(short type, Object value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * 형 이름을 코드로 바꾼다 (대소문자 무시). 모르는 이름은 8(string).
	 */
	public static short toType(String name) {
		// A null name never matches, so it and any unlisted name such as "LONG" give TYPE_STRING.
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name))
				return CODES[i];
		}
		return TYPE_STRING;
	}

	public String getTypeName() {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == type)
				return NAMES[i];
		}
		return "STRING";
	}

	public short getType() {
		return type;
	}

	public boolean isEmpty() {
		return value == null;
	}

	/**
	 * 형과 값을 복사한다. Date와 byte[]는 새 객체로 복사한다.
	 */
	public void copy(Variant var) {
		// Date and byte[] are mutable, so they are duplicated to keep later edits of one Variant
		// out of the other; other values are shared.
		type = var.type;
		if (var.value instanceof Date)
			value = new Date(((Date) var.value).getTime());
		else if (var.value instanceof byte[])
			value = ((byte[]) var.value).clone();
		else
			value = var.value;
	}

	/**
	 * 값을 다른 형으로 바꾼다. 문자열과 int, double, currency, date(yyyyMMddHHmmss 또는 yyyyMMdd),
	 * binary(base64) 사이를 바꾸고, 숫자끼리도 바꾼다. 바꿀 수 없는 값(숫자가 아닌 문자열,
	 * 날짜가 아닌 문자열, base64가 아닌 문자열, 날짜를 숫자로 등)은 그 형의 빈 값이 된다.
	 */
	public void convertToType(short toType) {
		if (toType == type)
			return;
		// A target of EMPTY or a null value leaves the Variant empty under the new type, and so
		// does a failed conversion, e.g. "abc" to TYPE_INT ends as an empty INT. An OBJECT value
		// is first classified by typeOf so it converts like its actual class.
		if (toType != TYPE_EMPTY && value != null)
			value = convert(type == TYPE_OBJECT ? typeOf(value) : type, value, toType);
		else
			value = null;
		type = toType;
	}

	/**
	 * Like the other typed getters, returns null both when empty and when the type differs; there
	 * is no implicit conversion.
	 */
	public Integer getInteger() {
		return (type == TYPE_INT) ? (Integer) value : null;
	}

	public Double getDouble() {
		return (type == TYPE_DOUBLE) ? (Double) value : null;
	}

	public Currency getCurrency() {
		return (type == TYPE_CURRENCY) ? (Currency) value : null;
	}

	public Date getDate() {
		return (type == TYPE_DATE) ? (Date) value : null;
	}

	public String getString() {
		return (type == TYPE_STRING) ? (String) value : null;
	}

	public byte[] getBinary() {
		return (type == TYPE_BINARY) ? (byte[]) value : null;
	}

	public Object getObject() {
		return value;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Variant))
			return false;
		Variant var = (Variant) obj;
		// Empty values equal only each other, whatever their types, so an empty INT equals an
		// empty STRING.
		if (value == null || var.value == null)
			return value == var.value;
		// Types must match before values are compared, so new Variant(3) does not equal new
		// Variant(3.0).
		if (type != var.type)
			return false;
		if (value instanceof byte[] && var.value instanceof byte[])
			return Arrays.equals((byte[]) value, (byte[]) var.value);
		return value.equals(var.value);
	}

	public int hashCode() {
		// Type is left out of the hash, which stays consistent with equals because equal Variants
		// hold equal values; arrays hash by content as they compare by content.
		if (value == null)
			return 0;
		return (value instanceof byte[]) ? Arrays.hashCode((byte[]) value) : value.hashCode();
	}

	/**
	 * convertToType(8)이 주는 문자열 (date는 yyyyMMddHHmmss, binary는 base64), 비어 있으면 "".
	 */
	public String toString() {
		if (value == null)
			return "";
		// toText never gives null for a non-null value, so only an empty Variant yields "".
		return (String) convert(type == TYPE_OBJECT ? typeOf(value) : type, value, TYPE_STRING);
	}

	private static short typeOf(Object obj) {
		if (obj instanceof Integer)
			return TYPE_INT;
		if (obj instanceof Double)
			return TYPE_DOUBLE;
		if (obj instanceof Currency)
			return TYPE_CURRENCY;
		if (obj instanceof Date)
			return TYPE_DATE;
		if (obj instanceof String)
			return TYPE_STRING;
		if (obj instanceof byte[])
			return TYPE_BINARY;
		return TYPE_OBJECT;
	}

	/**
	 * from 형의 값 obj(null 아님)를 to 형의 값으로 바꾼다. 바꿀 수 없으면 null.
	 */
	private static Object convert(short from, Object obj, short to) {
		if (from == to || to == TYPE_OBJECT)
			return obj;
		if (to == TYPE_STRING)
			return toText(from, obj);
		// Numeric targets go through a Double, except string to currency, which Currency parses
		// from the text itself below.
		if (to == TYPE_INT || to == TYPE_DOUBLE || (to == TYPE_CURRENCY && from != TYPE_STRING)) {
			Double d = toDouble(from, obj);
			if (d == null)
				return null;
			// intValue truncates toward zero and clamps: 2.9 gives 2, -2.9 gives -2, 3e9 gives
			// Integer.MAX_VALUE, NaN gives 0.
			if (to == TYPE_INT)
				return Integer.valueOf(d.intValue());
			return (to == TYPE_DOUBLE) ? (Object) d : new Currency(d.doubleValue());
		}
		// Currency, date and binary can only be made from strings; a date converted to binary, for
		// example, gives null.
		if (from != TYPE_STRING)
			return null;
		String str = (String) obj;
		try {
			switch (to) {
			case TYPE_CURRENCY:
				return new Currency(str);
			case TYPE_DATE:
				str = str.trim();
				return new SimpleDateFormat(str.length() == 8 ? SHORT_DATE_FORMAT : DATE_FORMAT).parse(str);
			case TYPE_BINARY:
				return Base64Converter.decode(str);
			}
		} catch (ParseException e) {
			// 날짜가 아니면 빈 값
		} catch (IllegalArgumentException e) {
			// 숫자나 base64가 아니면 빈 값 (NumberFormatException 포함)
		}
		return null;
	}

	private static Double toDouble(short from, Object obj) {
		switch (from) {
		case TYPE_INT:
			return Double.valueOf(((Integer) obj).doubleValue());
		case TYPE_DOUBLE:
			return (Double) obj;
		case TYPE_CURRENCY:
			return Double.valueOf(((Currency) obj).doubleValue());
		case TYPE_STRING:
			try {
				// Blanks around the number are allowed: " 12.7 " gives 12.7, which TYPE_INT then
				// turns into 12.
				return Double.valueOf(((String) obj).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static String toText(short from, Object obj) {
		switch (from) {
		case TYPE_DOUBLE:
			Double d = (Double) obj;
			// BigDecimal cannot hold NaN or infinity, so these keep Double's own text.
			if (d.isNaN() || d.isInfinite())
				return d.toString();
			// Parsing Double.toString and stripping zeros removes exponents and trailing zeros:
			// 100.0 gives "100", 1.0E-7 gives "0.0000001", 1.0E10 gives "10000000000".
			return new BigDecimal(d.toString()).stripTrailingZeros().toPlainString();
		case TYPE_DATE:
			return new SimpleDateFormat(DATE_FORMAT).format((Date) obj);
		case TYPE_BINARY:
			return Base64Converter.encode((byte[]) obj);
		}
		return obj.toString();
	}

	// 바이너리 형식: short 형 코드(값이 null이면 0), 그 뒤 형에 따른 값.
	// int: int, double/currency: double, date: long(ms), string: writeString, binary: writeBytes.
	// object는 문자열(8)로 보낸다.
	void writeTo(DataOutputStream out, String charset) throws IOException {
		// A null value is written as code 0 with no payload whatever its type, and an OBJECT value
		// as string text, so readFrom hands it back as TYPE_STRING.
		short t = (value == null) ? TYPE_EMPTY : (type == TYPE_OBJECT ? TYPE_STRING : type);
		out.writeShort(t);
		switch (t) {
		case TYPE_INT:
			out.writeInt(((Integer) value).intValue());
			break;
		case TYPE_DOUBLE:
			out.writeDouble(((Double) value).doubleValue());
			break;
		case TYPE_CURRENCY:
			out.writeDouble(((Currency) value).doubleValue());
			break;
		case TYPE_DATE:
			out.writeLong(((Date) value).getTime());
			break;
		case TYPE_STRING:
			writeString(out, toString(), charset);
			break;
		case TYPE_BINARY:
			writeBytes(out, (byte[]) value);
			break;
		}
	}

	static Variant readFrom(DataInputStream in, String charset) throws IOException {
		// Mirrors writeTo; code 16384 is never written, so it falls to the error below like any
		// unknown code.
		short t = in.readShort();
		switch (t) {
		case TYPE_EMPTY:
			return new Variant();
		case TYPE_INT:
			return new Variant(in.readInt());
		case TYPE_DOUBLE:
			return new Variant(in.readDouble());
		case TYPE_CURRENCY:
			return new Variant(new Currency(in.readDouble()));
		case TYPE_DATE:
			return new Variant(new Date(in.readLong()));
		case TYPE_STRING:
			return new Variant(readString(in, charset));
		case TYPE_BINARY:
			return new Variant(readBytes(in));
		}
		throw new IOException("Variant 형 오류, type=" + t);
	}

	/**
	 * int 길이(null이면 -1) 다음 바이트.
	 */
	static void writeBytes(DataOutputStream out, byte[] buf) throws IOException {
		// -1 keeps null apart from an empty array, which is written as length 0.
		if (buf == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(buf.length);
			out.write(buf);
		}
	}

	static byte[] readBytes(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len < 0)
			return null;
		byte[] buf = new byte[len];
		in.readFully(buf);
		return buf;
	}

	/**
	 * 문자열을 charset(null이면 플랫폼 문자셋)의 바이트로 writeBytes 한다.
	 */
	static void writeString(DataOutputStream out, String str, String charset) throws IOException {
		writeBytes(out, (str == null) ? null : str.getBytes(charset == null ? Codepage.getDefaultCharset() : charset));
	}

	static String readString(DataInputStream in, String charset) throws IOException {
		byte[] buf = readBytes(in);
		// Uses the same null-charset rule as writeString, so the writer and reader must pass the
		// same charset or both pass null.
		return (buf == null) ? null : new String(buf, charset == null ? Codepage.getDefaultCharset() : charset);
	}
}
