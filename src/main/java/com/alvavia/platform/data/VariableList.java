package com.alvavia.platform.data;

import com.alvavia.platform.util.Codepage;
import com.alvavia.platform.util.XmlString;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 이름별로 값(Variant) 하나를 갖는 변수 목록. 추가한 순서를 지킨다.
 */
public class VariableList {

	private Map varMap = new LinkedHashMap();
	private String charset = Codepage.getDefaultCharset();
	// 바이너리 데이터에서 읽은 스트림 버전, 읽기 전에는 0
	private short streamVersion;

	/**
	 * 같은 이름이 이미 있으면 값을 바꾼다.
	 */
	public void add(String name, String value) {
		varMap.put(name, new Variant(value));
	}

	public void addVariable(String name, String value) {
		add(name, value);
	}

	public Variant get(String name) {
		return (Variant) varMap.get(name);
	}

	/**
	 * Map.Entry(이름 -> Variant)를 추가 순서대로 돈다.
	 */
	public Iterator getMapIter() {
		return varMap.entrySet().iterator();
	}

	/**
	 * 없거나 숫자가 아니면 null.
	 */
	public Integer getValueAsInteger(String name) {
		Variant var = get(name);
		if (var == null)
			return null;
		Variant tmp = new Variant();
		tmp.copy(var);
		tmp.convertToType(Variant.TYPE_INT);
		return tmp.getInteger();
	}

	public String getCharset() {
		return charset;
	}

	public short getStreamVersion() {
		return streamVersion;
	}

	/**
	 * &lt;params&gt; 다음 줄부터 &lt;/params&gt;까지 읽는다. 한 줄에 변수 하나:
	 * &lt;param id="ID" type="STRING"&gt;value&lt;/param&gt;
	 */
	public void readFrom(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.equalsIgnoreCase("</params>"))
				break;

			int end = line.lastIndexOf("</param>");
			if (!line.regionMatches(true, 0, "<param", 0, 6) || end < 0)
				continue;

			String id = attribute(line, "id=");
			String type = attribute(line, "type=");
			String text = XmlString.decode(line.substring(line.indexOf('>') + 1, end));

			Variant var = new Variant(text);
			if (type != null)
				var.convertToType(Variant.toType(type));
			varMap.put(id, var);
		}
	}

	private static String attribute(String line, String name) {
		int idx = line.indexOf(name);
		if (idx < 0)
			return null;
		int start = line.indexOf('\"', idx) + 1;
		return XmlString.decode(line.substring(start, line.indexOf('\"', start)));
	}

	/**
	 * 바이너리: short 스트림 버전, int 코드 페이지, 그 뒤 ConstColumnList의 바이너리 형식.
	 * 코드 페이지의 문자셋을 지원하면 그 문자셋을, 아니면 주어진 문자셋을 쓴다.
	 */
	public void readFrom(DataInputStream in, String charset) throws IOException {
		streamVersion = in.readShort();
		String cs = Codepage.codepageToCharset(in.readInt());
		this.charset = Codepage.isSupportedCharset(cs) ? cs : charset;

		ConstColumnList list = new ConstColumnList(false);
		list.readFrom(in, this.charset);
		for (int i = 0; i < list.size(); i++) {
			Variable var = list.get(i);
			varMap.put(var.getId(), var.getValue());
		}
	}
}
