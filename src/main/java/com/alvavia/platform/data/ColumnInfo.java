package com.alvavia.platform.data;

import com.alvavia.platform.util.XmlString;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * 데이터셋 컬럼 하나의 정보: ID, 컬럼 형, 크기, 요약(summary) 정보, 추가 순서(order).
 * 컬럼 형 코드: 1 STRING, 2 INT, 4 DECIMAL, 5 CURRENCY, 8 DATE, 9 BLOB, 11 LONG, 12 URL, 13 FILE.
 */
public class ColumnInfo implements Serializable {
	public static final short CY_COLINFO_STRING = 1;
	public static final short CY_COLINFO_CHAR = 1;
	public static final short CY_COLINFO_INT = 2;
	public static final short CY_COLINFO_DECIMAL = 4;
	public static final short CY_COLINFO_DATE = 8;
	public static final short CY_COLINFO_BLOB = 9;
	public static final short CY_COLINFO_LONG = 11;
	public static final short CY_COLINFO_URL = 12;

	static final short SUMMARY_NONE = 1;
	static final short SUMMARY_TEXT = 96;

	// 컬럼 형 이름표: 코드마다 첫 이름이 getColumnTypeStr()의 이름이다.
	private static final String[] TYPE_NAMES = { "STRING", "CHAR", "INT", "DECIMAL", "CURRENCY", "DATE", "BLOB", "LONG",
			"URL", "FILE" };
	private static final short[] TYPE_CODES = { 1, 1, 2, 4, 5, 8, 9, 11, 12, 13 };

	private String id;
	private short type = CY_COLINFO_STRING;
	private int size;
	private short summType = SUMMARY_NONE;
	private short summary; // 0이 아니면 요약 컬럼 (isSummary)
	private String summText;
	private int order;

	public ColumnInfo() {
	}

	/**
	 * summType이 1(없음)이 아니면 요약 컬럼이다.
	 */
	public ColumnInfo(String id, short type, int size, short summType) {
		this(id, type, size, summType, (short) (summType == SUMMARY_NONE ? 0 : 1));
	}

	/**
	 * @param summary 0이 아니면 요약 컬럼
	 */
	public ColumnInfo(String id, short type, int size, short summType, short summary) {
		this.id = id;
		this.type = type;
		this.size = size;
		this.summType = summType;
		this.summary = summary;
	}

	/**
	 * 글(요약 형 96)을 요약으로 갖는 컬럼.
	 */
	public ColumnInfo(String id, short type, int size, String summText) {
		this(id, type, size, (short) 1, summText);
	}

	/**
	 * @param col 0이 아니면 요약 컬럼, 요약 형은 96(글)
	 */
	public ColumnInfo(String id, short type, int size, short col, String summText) {
		this(id, type, size, SUMMARY_TEXT, col);
		this.summText = summText;
	}

	public String getId() {
		return id;
	}

	public String getColumnID() {
		return id;
	}

	public short getType() {
		return type;
	}

	public short getColumnType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getColumnSize() {
		return size;
	}

	public String getColumnTypeStr() {
		for (int i = 0; i < TYPE_CODES.length; i++) {
			if (TYPE_CODES[i] == type)
				return TYPE_NAMES[i];
		}
		return "UNKNOWN";
	}

	/**
	 * 컬럼 형 이름을 코드로 (대소문자 무시). 모르는 이름은 1(STRING).
	 */
	static short toColumnType(String name) {
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equalsIgnoreCase(name))
				return TYPE_CODES[i];
		}
		return CY_COLINFO_STRING;
	}

	/**
	 * 이 컬럼의 값이 갖는 Variant 형 (Dataset.setColumn이 바꾸는 형과 같다).
	 */
	short getVariantType() {
		switch (type) {
		case CY_COLINFO_INT:
			return Variant.TYPE_INT;
		case CY_COLINFO_DECIMAL:
			return Variant.TYPE_DOUBLE;
		case 5:
			return Variant.TYPE_CURRENCY;
		case CY_COLINFO_DATE:
			return Variant.TYPE_DATE;
		case CY_COLINFO_BLOB:
			return Variant.TYPE_BINARY;
		}
		return Variant.TYPE_STRING;
	}

	public short getSummaryType() {
		return summType;
	}

	public void setSummaryType(short summType) {
		this.summType = summType;
	}

	public String getSummaryTypeStr() {
		if (summType == SUMMARY_NONE)
			return "NONE";
		if (summType == SUMMARY_TEXT)
			return "TEXT";
		return String.valueOf(summType);
	}

	public String getSummaryText() {
		return summText;
	}

	public boolean isSummary() {
		return summary != 0;
	}

	public boolean IsSummary() {
		return isSummary();
	}

	/**
	 * &lt;colinfo 다음의 나머지 줄을 읽는다: id="ID" type="STRING" size="256"/&gt;
	 */
	public void readFrom(BufferedReader in) throws IOException {
		String line = in.readLine();
		id = XmlString.decode(attribute(line, "id"));
		type = toColumnType(attribute(line, "type"));
		String str = attribute(line, "size");
		size = (str == null) ? 0 : Integer.parseInt(str.trim());
	}

	private static String attribute(String line, String name) {
		int idx = line.indexOf(" " + name + "=\"");
		if (idx < 0)
			return null;
		int start = idx + name.length() + 3;
		return line.substring(start, line.indexOf('\"', start));
	}

	public void writeTo(PrintWriter out) {
		out.println("\t\t<colinfo id=\"" + XmlString.encode(id) + "\" type=\"" + getColumnTypeStr() + "\" size=\"" + size
				+ "\"/>");
	}

	/**
	 * 바이너리: ID, short 형, int 크기, short 요약 형, short 요약 여부, 요약 글.
	 * 문자열은 Variant.writeString으로, version 4000부터는 utf-8, 그 전에는 charset.
	 */
	public void readFrom(DataInputStream in, String charset, short version) throws IOException {
		String cs = (version >= 4000) ? "utf-8" : charset;
		id = Variant.readString(in, cs);
		type = in.readShort();
		size = in.readInt();
		summType = in.readShort();
		summary = in.readShort();
		summText = Variant.readString(in, cs);
	}

	public void writeTo(DataOutputStream out, String charset, short version) throws IOException {
		String cs = (version >= 4000) ? "utf-8" : charset;
		Variant.writeString(out, id, cs);
		out.writeShort(type);
		out.writeInt(size);
		out.writeShort(summType);
		out.writeShort(summary);
		Variant.writeString(out, summText, cs);
	}

	/**
	 * writeTo(DataOutputStream, ..)과 같은 형식, 늘 utf-8.
	 */
	public void readFrom2(DataInputStream in, short version) throws IOException {
		readFrom(in, "utf-8", version);
	}

	public void writeTo2(DataOutputStream out, short version) throws IOException {
		writeTo(out, "utf-8", version);
	}

	public String toString() {
		return "ColumnInfo[id=" + id + ", type=" + getColumnTypeStr() + ", size=" + size + ", order=" + order + "]";
	}
}
