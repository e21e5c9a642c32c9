/*
 * Checks how PlatformRequest reads a request body from a faked servlet request, a Reader or an
 * InputStream. The same two datasets are sent as XML and as a binary stream, plain or compressed
 * with gzip, zlib deflate or a local LZSS packer, so `checkDatasets` can verify any path. XML
 * tests also check parameters, the charset and how query parameters merge with the body. Binary
 * tests check the stream version and the charset taken from the stream. The last test feeds a
 * truncated binary stream with logging on and expects the raw bytes in a log file.
 */
package com.alvavia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvavia.platform.data.ConstColumnList;
import com.alvavia.platform.data.Dataset;
import com.alvavia.platform.data.DatasetList;
import com.alvavia.platform.data.Variant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlatformRequestTest {

	static final String KO = "\uac00\ub098"; // 가나

	/**
	 * Gives each test a fresh folder, so the log test can expect exactly one file in it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * NAME mixes markup characters and non-ASCII text to exercise XML escaping and charset
	 * conversion. A second dataset makes sure more than one dataset is read from a single body.
	 */
	static DatasetList datasets() {
		DatasetList list = new DatasetList();
		Dataset ds = new Dataset("input");
		ds.addStringColumn("NAME", 20);
		ds.addIntegerColumn("QTY");
		int row = ds.appendRow();
		ds.setColumn(row, "NAME", "a<b & " + KO);
		ds.setColumn(row, "QTY", 7);
		list.add(ds);
		Dataset ds2 = new Dataset("second");
		ds2.addStringColumn("ID");
		ds2.setColumn(ds2.appendRow(), "ID", "x");
		list.add(ds2);
		return list;
	}

	static void checkDatasets(PlatformRequest req) {
		DatasetList list = req.getDatasetList();
		assertEquals(2, list.size());
		assertEquals("a<b & " + KO, list.get("input").getColumnAsString(0, "NAME"));
		assertEquals(Integer.valueOf(7), list.get("input").getColumnAsInteger(0, "QTY"));
		assertEquals("x", list.get("second").getColumnAsString(0, "ID"));
	}

	/**
	 * The memo parameter escapes '<' as &lt; and a newline as &#10;, which checkXml expects back
	 * as "a<b\n" followed by the Korean text. The parameter n is typed INT with value 12.
	 */
	static String xml() throws IOException {
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		out.println("<root>");
		out.println("<params>");
		out.println("<param id=\"service_id\" type=\"STRING\">dbm_svc_exec_sql</param>");
		out.println("<param id=\"n\" type=\"INT\">12</param>");
		out.println("<param id=\"memo\" type=\"STRING\">a&lt;b&#10;" + KO + "</param>");
		out.println("</params>");
		datasets().writeTo(out, "utf-8", Dataset.DATASET_SAVE_ALL);
		out.println("</root>");
		out.flush();
		return sw.toString();
	}

	static void checkXml(PlatformRequest req) {
		assertEquals("utf-8", req.getCharset());
		assertEquals("dbm_svc_exec_sql", req.getVariableList().get("service_id").getString());
		assertEquals("a<b\n" + KO, req.getVariableList().get("memo").getString());
		checkDatasets(req);
	}

	// fakes a request with the given body; query string q=x and n=34
	static HttpServletRequest http(final byte[] body, final String type, final String encoding) {
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		final ServletInputStream sin = new ServletInputStream() {
			public int read() {
				return in.read();
			}
			public boolean isFinished() {
				return in.available() == 0;
			}
			public boolean isReady() {
				return true;
			}
			public void setReadListener(ReadListener l) {
			}
		};
		return (HttpServletRequest) Proxy.newProxyInstance(PlatformRequestTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						String name = m.getName();
						// The length reported is that of the whole body, including any leading
						// marker bytes.
						if (name.equals("getContentLength"))
							return Integer.valueOf(body.length);
						if (name.equals("getInputStream"))
							return sin;
						if (name.equals("getContentType"))
							return type;
						if (name.equals("getHeader"))
							return "content-encoding".equalsIgnoreCase((String) a[0]) ? encoding : null;
						if (name.equals("getParameterNames"))
							return new Vector(Arrays.asList(new String[] { "q", "n" })).elements();
						if (name.equals("getParameter"))
							return "q".equals(a[0]) ? "x" : "n".equals(a[0]) ? "34" : null;
						return null;
					}
				});
	}

	@Test
	public void httpXmlPlainAndGzip() throws Exception {
		byte[] plain = xml().getBytes("utf-8");
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream zout = new GZIPOutputStream(gz);
		zout.write(plain);
		zout.close();

		PlatformRequest req = new PlatformRequest(http(plain, "text/xml", null));
		req.receiveData();
		checkXml(req);
		// The plain body reports compression type 0, while the gzip one below reports 2.
		assertEquals(0, req.getCompressionType());
		assertEquals("x", req.getVariableList().get("q").getString());
		// the query parameter comes after the body and replaces its value
		assertEquals("34", req.getVariableList().get("n").toString());

		// the charset of the Content-Type wins over the given one
		req = new PlatformRequest(http(gz.toByteArray(), "text/xml; charset=utf-8", "gzip"), "euc-kr");
		req.receiveData();
		checkXml(req);
		assertEquals(2, req.getCompressionType());
	}

	@Test
	public void xmlFromReaderAndStream() throws Exception {
		// the xml header gives the charset
		PlatformRequest req = new PlatformRequest(new StringReader(xml()), "euc-kr");
		req.receiveData();
		checkXml(req);
		// Without an overriding query parameter, the INT-typed n from the body comes back as
		// Integer 12.
		assertEquals(Integer.valueOf(12), req.getVariableList().get("n").getInteger());

		// This constructor takes no charset. The flag passed to readData is true here, where the
		// body is XML, and false in the binary tests. The request then reports content type 1.
		req = new PlatformRequest(new ByteArrayInputStream(xml().getBytes("utf-8")));
		req.readData(true);
		checkXml(req);
		assertEquals(1, req.getContentType());
	}

	// short (datasets + 1), the variable list (version, code page 949, const columns), two datasets
	static byte[] binary(boolean withDatasets) throws IOException {
		// The header values are the ones checkBinary expects back: stream version 3100 and charset
		// x-windows-949. When `withDatasets` is false, the count still announces two datasets, so
		// the stream ends where the first dataset should begin.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeShort(3);
		out.writeShort(3100);
		out.writeInt(949);
		ConstColumnList vars = new ConstColumnList(true);
		vars.addVar("service_id", new Variant(KO));
		vars.addVar("_mp_sys_sort_language_", new Variant(1042));
		vars.writeTo(out, "x-windows-949", (short) 3100);
		if (withDatasets)
			datasets().writeTo(out, "x-windows-949", (short) 3100, Dataset.DATASET_SAVE_ALL);
		out.flush();
		return bos.toByteArray();
	}

	/**
	 * Prefixes a two-byte big-endian marker. For example, 0xffad becomes the bytes 0xff and 0xad
	 * ahead of the payload.
	 */
	static byte[] join(int marker, byte[] b) {
		byte[] r = new byte[b.length + 2];
		r[0] = (byte) (marker >> 8);
		r[1] = (byte) marker;
		System.arraycopy(b, 0, r, 2, b.length);
		return r;
	}

	// greedy LZSS packer: a match of 3..18 bytes within the last 4078, else a literal
	static byte[] lzss(byte[] src) {
		// Output is a sequence of groups: one flag byte followed by up to eight items, with bit k
		// of the flags set when item k is a literal. A match is written as two bytes, with
		// position i = (4078 + from) & 4095 in a 4096-byte ring. For example, from = 0 gives i =
		// 0xFEE, so the match is written as the bytes 0xEE and 0xF0 | (length - 3). A final group
		// with fewer than eight items is flushed when the input ends.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		int flags = 0, count = 0;
		for (int p = 0; p < src.length;) {
			int best = 0, from = 0;
			// Only a strictly longer match replaces the best one, so among equal lengths the
			// earliest position wins. Matches shorter than 3 fall back to a literal.
			for (int s = Math.max(0, p - 4078); s < p; s++) {
				int l = 0;
				while (l < 18 && p + l < src.length && src[s + l] == src[p + l])
					l++;
				if (l > best) {
					best = l;
					from = s;
				}
			}
			if (best >= 3) {
				int i = (4078 + from) & 4095;
				items.write(i);
				items.write(((i >> 4) & 0xf0) | (best - 3));
				p += best;
			} else {
				flags |= 1 << count;
				items.write(src[p++]);
			}
			if (++count == 8 || p == src.length) {
				out.write(flags);
				out.write(items.toByteArray(), 0, items.size());
				flags = 0;
				count = 0;
				items.reset();
			}
		}
		return out.toByteArray();
	}

	/**
	 * Reads the dataset's locale through its private getLocale method and expects Korea, the
	 * locale the test ties to the stream's charset.
	 */
	static void checkBinary(PlatformRequest req, int compression) throws Exception {
		assertEquals(compression, req.getCompressionType());
		assertEquals(3100, req.getStreamVersion());
		assertEquals("x-windows-949", req.getCharset());
		assertEquals(KO, req.getVariableList().get("service_id").getString());
		checkDatasets(req);
		Method getLocale = Dataset.class.getDeclaredMethod("getLocale");
		getLocale.setAccessible(true);
		assertEquals(Locale.KOREA, getLocale.invoke(req.getDatasetList().get("second")));
	}

	@Test
	public void binaryPlainZlibLzss() throws Exception {
		byte[] body = binary(true);
		PlatformRequest req = new PlatformRequest(new ByteArrayInputStream(body), "utf-8");
		req.readData(false);
		checkBinary(req, 0);

		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream zout = new DeflaterOutputStream(z);
		zout.write(body);
		zout.close();
		req = new PlatformRequest(new ByteArrayInputStream(join(0xffad, z.toByteArray())), "utf-8");
		req.readData(false);
		checkBinary(req, 1);

		byte[] packed = lzss(body);
		// Asserting that the packed body is smaller ensures that back-reference items, not just
		// literals, are exercised.
		assertTrue(packed.length < body.length);
		// over HTTP the content length still counts the marker
		req = new PlatformRequest(http(join(0xffac, packed), "application/octet-stream", null), "utf-8");
		req.receiveData();
		checkBinary(req, 3);
	}

	@Test
	public void malformedBinaryIsLogged() throws Exception {
		// the first dataset has a wrong mark
		byte[] bad = binary(false);
		// Four arbitrary bytes are appended where the first of the two announced datasets should
		// start, so reading must fail partway through.
		bad = Arrays.copyOf(bad, bad.length + 4);
		bad[bad.length - 4] = 0x12;
		bad[bad.length - 3] = 0x34;
		bad[bad.length - 2] = 0x0c;
		bad[bad.length - 1] = 0x1c;

		PlatformRequest req = new PlatformRequest(new ByteArrayInputStream(bad));
		// With stream logging on, a failed read must leave one file named with the given prefix
		// and suffix that holds exactly the bytes of the input.
		req.setStreamLog(true);
		req.setLogDir(tmp.getRoot().getPath());
		req.setLogPrefix("req");
		req.setLogSuffix(".bin");
		try {
			req.readData(false);
			fail();
		} catch (IOException expected) {
		}
		File[] logs = tmp.getRoot().listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().startsWith("req") && logs[0].getName().endsWith(".bin"));
		assertArrayEquals(bad, Files.readAllBytes(logs[0].toPath()));
	}
}
