package com.alvavia.platform.data;

import com.alvavia.platform.util.XmlString;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.file.Files;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 데이터셋의 행 하나: 행 형(row type), 원본 행의 위치(original index), 컬럼 값(Variant, 없으면 null).
 *
 * 바이너리 형식 (컬럼 값은 데이터셋 컬럼 순서대로 Variant 바이너리 형식, 파일 컬럼은 파일 내용을 binary 값으로):
 * - version 4000 미만, writeTo2: short 행 형, short 원본 위치, 값들.
 * - version 4000 이상: 행 머리(크기: 32768 미만이면 short, 아니면 int | 0x80000000; short 컬럼 수;
 *   short version) 다음 본문(short 행 형, 값들), 문자열은 utf-8. 원본 위치는 Dataset이 따로 쓴다.
 */
public class Record implements Serializable {
	private short rowType = Dataset.ROWTYPE_NORMAL;
	private short originalIndex = -1;
	private List columns = new ArrayList();
	private transient String lastLine;

	public Record() {
	}

	public Record(Dataset ds) {
		int count = ds.getColumnInfoList().size();
		for (int i = 0; i < count; i++)
			columns.add(null);
	}

	public short getRowType() {
		return rowType;
	}

	public void setRowType(short rowType) {
		this.rowType = rowType;
	}

	public short getOriginalIndex() {
		return originalIndex;
	}

	public void setOriginalIndex(short originalIndex) {
		this.originalIndex = originalIndex;
	}

	public short getOrgIdx() {
		return originalIndex;
	}

	public Variant getColumn(int index) {
		if (index < 0 || index >= columns.size())
			return null;
		return (Variant) columns.get(index);
	}

	/**
	 * 모자라는 칸은 null로 늘린다.
	 */
	public void setColumn(int index, Variant var) {
		while (columns.size() <= index)
			columns.add(null);
		columns.set(index, var);
	}

	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * index 자리에 빈 칸을 끼워 넣는다.
	 */
	public void addNewColumn(int index) {
		while (columns.size() < index)
			columns.add(null);
		columns.add(index, null);
	}

	/**
	 * 컬럼 값을 복사한다 (행 형과 원본 위치는 두고).
	 */
	public void copyRecord(Record record) {
		columns.clear();
		for (int i = 0; i < record.getColumnCount(); i++) {
			Variant var = record.getColumn(i);
			Variant copy = null;
			if (var != null) {
				copy = new Variant();
				copy.copy(var);
			}
			columns.add(copy);
		}
	}

	/**
	 * 컬럼 값이 모두 같으면 true (null과 빈 값은 같다). 행 형은 보지 않는다.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Record))
			return false;
		Record record = (Record) obj;
		int count = Math.max(getColumnCount(), record.getColumnCount());
		for (int i = 0; i < count; i++) {
			Variant v1 = getColumn(i);
			Variant v2 = record.getColumn(i);
			if (v1 == null)
				v1 = new Variant();
			if (!v1.equals(v2 == null ? new Variant() : v2))
				return false;
		}
		return true;
	}

	public int hashCode() {
		return getColumnCount();
	}

	/**
	 * readFrom(BufferedReader, ..)이 멈춘 줄: &lt;/record&gt;, &lt;org_record&gt; 또는 &lt;/org_record&gt;.
	 */
	public String getLastLine() {
		return lastLine;
	}

	/**
	 * &lt;record&gt; 다음 줄부터 &lt;COLUMN_ID&gt;값&lt;/COLUMN_ID&gt; 줄을 읽는다. 값은 XmlString.decode 후
	 * 컬럼 형으로 바꾼다. 없는 컬럼 ID의 줄은 건너뛴다.
	 */
	public void readFrom(BufferedReader in, ColumnInfoList columnInfoList) throws IOException {
		lastLine = null;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.regionMatches(true, 0, "</record", 0, 8) || line.equalsIgnoreCase("<org_record>")
					|| line.equalsIgnoreCase("</org_record>")) {
				lastLine = line;
				return;
			}
			int start = line.indexOf('>');
			int end = line.lastIndexOf("</");
			if (!line.startsWith("<") || start < 0 || end < start)
				continue;
			int colIdx = columnInfoList.indexOf(line.substring(1, start));
			if (colIdx < 0)
				continue;
			Variant var = new Variant(XmlString.decode(line.substring(start + 1, end)));
			var.convertToType(columnInfoList.get(colIdx).getVariantType());
			setColumn(colIdx, var);
		}
	}

	/**
	 * 한 줄에 컬럼 하나: &lt;COLUMN_ID&gt;값&lt;/COLUMN_ID&gt;. 빈 컬럼은 쓰지 않는다.
	 * formats[0]은 double, formats[1]은 date 값을 쓴다; 나머지는 Variant.toString().
	 */
	public void writeTo(PrintWriter out, ColumnInfoList columnInfoList, boolean isEncode, Format[] formats) {
		for (int i = 0; i < columnInfoList.size(); i++) {
			Variant var = getColumn(i);
			if (var == null || var.isEmpty())
				continue;
			String text;
			if (var.getType() == Variant.TYPE_DOUBLE)
				text = formats[0].format(var.getDouble());
			else if (var.getType() == Variant.TYPE_DATE)
				text = formats[1].format(var.getDate());
			else
				text = var.toString();
			String id = columnInfoList.get(i).getId();
			out.println("\t\t\t<" + id + ">" + (isEncode ? XmlString.encode(text) : text) + "</" + id + ">");
		}
	}

	public void readFrom(DataInputStream in, String charset, int index, Dataset ds) throws IOException {
		rowType = in.readShort();
		originalIndex = in.readShort();
		readColumns(in, charset, ds.getColumnInfoList().size(), index, ds);
	}

	/**
	 * 행 머리(크기, 컬럼 수, version)는 Dataset.readRecordFromStream400이 이미 읽었다.
	 */
	public void readFromStream400(DataInputStream in, String charset, short version, short count, int index,
			Dataset ds) throws IOException {
		rowType = in.readShort();
		readColumns(in, "utf-8", count, index, ds);
	}

	public void readFrom2(DataInputStream in, int index, Dataset ds) throws IOException {
		readFrom(in, "utf-8", index, ds);
	}

	public void writeTo(DataOutputStream out, String charset, short version, Dataset ds) throws IOException {
		if (version < 4000) {
			writeTo(out, charset, ds);
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeToStream400(new DataOutputStream(baos), charset, version, ds);
		if (baos.size() < 32768)
			out.writeShort(baos.size());
		else
			out.writeInt(baos.size() | 0x80000000);
		out.writeShort(ds.getColumnInfoList().size());
		out.writeShort(version);
		baos.writeTo(out);
	}

	/**
	 * version 4000 이상의 본문만 (행 머리 없이). 수정 행의 원본은 행의 머리를 같이 쓴다.
	 */
	void writeToStream400(DataOutputStream out, String charset, short version, Dataset ds) throws IOException {
		out.writeShort(rowType);
		writeColumns(out, "utf-8", ds);
	}

	/**
	 * version 4000 미만의 형식.
	 */
	public void writeTo(DataOutputStream out, String charset, Dataset ds) throws IOException {
		out.writeShort(rowType);
		out.writeShort(originalIndex);
		writeColumns(out, charset, ds);
	}

	public void writeTo2(DataOutputStream out, Dataset ds) throws IOException {
		writeTo(out, "utf-8", ds);
	}

	/**
	 * 파일 컬럼(13)에 binary 값이 오면 FileNameFactory가 정한 파일에 쓰고 컬럼은 그 경로를 갖는다.
	 */
	private void readColumns(DataInputStream in, String charset, int count, int index, Dataset ds)
			throws IOException {
		ColumnInfoList list = ds.getColumnInfoList();
		for (int i = 0; i < count; i++) {
			Variant var = Variant.readFrom(in, charset);
			ColumnInfo info = list.get(i);
			if (info != null && info.getType() == 13 && var.getType() == Variant.TYPE_BINARY && !var.isEmpty()) {
				String path = ds.getFileNameFactory().getFileName(ds.getId(), info.getId(), index);
				Files.write(new File(path).toPath(), var.getBinary());
				var = new Variant(path);
			}
			setColumn(i, var);
		}
	}

	/**
	 * 파일 컬럼(13)이 경로를 가지면 그 파일의 내용을 binary 값으로 쓴다.
	 */
	private void writeColumns(DataOutputStream out, String charset, Dataset ds) throws IOException {
		ColumnInfoList list = ds.getColumnInfoList();
		for (int i = 0; i < list.size(); i++) {
			Variant var = getColumn(i);
			if (var == null)
				var = new Variant();
			if (list.get(i).getType() == 13 && var.getType() == Variant.TYPE_STRING && !var.isEmpty())
				var = new Variant(Files.readAllBytes(new File(var.getString()).toPath()));
			var.writeTo(out, charset);
		}
	}

	public String toString() {
		return "Record[rowType=" + rowType + ", originalIndex=" + originalIndex + ", columns=" + columns + "]";
	}
}
