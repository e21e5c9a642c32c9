/*
 * An ordered list of Variable (ID and value) with lookups by position or ID. add either appends,
 * or, for a sorting list, inserts before the first larger ID. readFrom goes through add, so a
 * sorting list can reorder variables as they are read. The binary and text writers emit the list
 * in its current order.
 */
package com.alvavia.platform.data;

import com.alvavia.platform.util.XmlString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 데이터셋의 상수 컬럼(모든 행에 같은 값) 목록. Variable(id, Variant)을 담는다.
 * ColumnInfoList처럼 isSorting이면 추가할 때 ID 순으로 끼워 넣는다 (로케일이 있으면 Collator로 비교).
 */
public class ConstColumnList implements Serializable {
	private List list;
	private boolean isSorting;
	/**
	 * Used only when isSorting. Null means case-insensitive String comparison. Setting it later
	 * does not re-sort entries already added.
	 */
	private Locale locale;

	public ConstColumnList(boolean isSorting) {
		this.list = new ArrayList();
		this.isSorting = isSorting;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * @return 추가된 위치
	 */
	public int add(Variable var) {
		int size = list.size();
		if (isSorting) {
			Collator cola = (locale == null) ? null : Collator.getInstance(locale);
			// Inserts before the first ID that compares greater. For [A, C], adding "b" gives
			// ("b","A") > 0 and ("b","C") < 0, so "b" goes to index 1. Equal IDs land after
			// existing ones, and duplicates are kept.
			for (int i = 0; i < size; i++) {
				String id = ((Variable) list.get(i)).getId();
				int cmp = (cola == null) ? var.getId().compareToIgnoreCase(id) : cola.compare(var.getId(), id);
				if (cmp < 0) {
					list.add(i, var);
					return i;
				}
			}
		}
		// Reached when not sorting or when no larger ID exists; the old size is the new element's
		// index.
		list.add(var);
		return size;
	}

	public int addVar(String id, Variant var) {
		return add(new Variable(id, var));
	}

	public Variable get(int index) {
		// Out-of-range gives null, which lets getVar(String) return null for a missing ID (indexOf
		// gives -1).
		if (index < 0 || index >= list.size())
			return null;
		return (Variable) list.get(index);
	}

	public Variant getVar(int index) {
		Variable var = get(index);
		return (var == null) ? null : var.getValue();
	}

	public Variant getVar(String id) {
		return getVar(indexOf(id));
	}

	/**
	 * Case-sensitive, first match only, even though sorted insertion ignores case.
	 */
	public int indexOf(String id) {
		for (int i = 0; i < list.size(); i++) {
			if (((Variable) list.get(i)).getId().equals(id))
				return i;
		}
		return -1;
	}

	public int indexOfIgnoreCase(String id) {
		for (int i = 0; i < list.size(); i++) {
			if (((Variable) list.get(i)).getId().equalsIgnoreCase(id))
				return i;
		}
		return -1;
	}

	public int size() {
		return list.size();
	}

	public void clear() {
		list.clear();
	}

	/**
	 * 바이너리: short 개수, 그 뒤 변수마다 ID(Variant.writeString)와 값(Variant 바이너리 형식).
	 * version에 따라 달라지지 않는다.
	 */
	public void readFrom(DataInputStream in, String charset) throws IOException {
		// A negative count read from the stream makes the loop run zero times, giving an empty
		// list.
		short count = in.readShort();
		for (int i = 0; i < count; i++) {
			String id = Variant.readString(in, charset);
			add(new Variable(id, Variant.readFrom(in, charset)));
		}
	}

	public void writeTo(DataOutputStream out, String charset, short version) throws IOException {
		out.writeShort(list.size());
		for (int i = 0; i < list.size(); i++) {
			Variable var = (Variable) list.get(i);
			// A null value is written as an empty Variant so that every ID is followed by a value
			// and readFrom stays aligned.
			Variant.writeString(out, var.getId(), charset);
			(var.getValue() == null ? new Variant() : var.getValue()).writeTo(out, charset);
		}
	}

	/**
	 * 한 줄에 하나씩 &lt;column id="ID" type="형 이름"&gt;값&lt;/column&gt;. isEncode면 값을 XmlString.encode 한다.
	 * 빈 값은 STRING ""로 쓴다 (Dataset.readFrom(Reader)는 빈 INT 값을 읽지 못한다).
	 */
	public void writeTo(PrintWriter out, boolean isEncode) {
		for (int i = 0; i < list.size(); i++) {
			Variable var = (Variable) list.get(i);
			Variant value = var.getValue();
			boolean empty = (value == null || value.isEmpty());
			String text = empty ? "" : value.toString();
			// The ID is written raw; only the value text is encoded, and only when isEncode is
			// set.
			out.println("\t\t<column id=\"" + var.getId() + "\" type=\"" + (empty ? "STRING" : value.getTypeName()) + "\">"
					+ (isEncode ? XmlString.encode(text) : text) + "</column>");
		}
	}

	public String toString() {
		return list.toString();
	}
}
