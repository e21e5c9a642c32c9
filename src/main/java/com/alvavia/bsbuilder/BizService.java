/*
 * Base servlet for services. init reads configuration and template text files once. Every GET or
 * POST goes to the subclass's run, which calls processRequest to decode the request into input and
 * start an empty output. It then fills output with the helper methods and calls processResponse to
 * send output as XML. input and output are instance fields replaced on each processRequest, so the
 * helpers only work between those two calls.
 */
package com.alvavia.bsbuilder;

import com.alvavia.platform.Platform;
import com.alvavia.platform.PlatformRequest;
import com.alvavia.platform.data.Dataset;
import com.alvavia.platform.data.DatasetList;
import com.alvavia.platform.data.PlatformData;
import com.alvavia.platform.data.VariableList;
import com.alvavia.platform.data.Variant;
import com.alvavia.platform.util.XmlString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 서비스 서블릿의 기반 클래스.
 * 요청을 input으로 읽고, 하위 클래스가 채운 output을 XML로 응답한다.
 */
public abstract class BizService extends HttpServlet {
	/**
	 * Null until the first processRequest; after that it holds the data decoded from the latest
	 * request.
	 */
	protected PlatformData input;
	/**
	 * A new empty PlatformData is made on each processRequest, so values added for one request are
	 * not carried into the next.
	 */
	protected PlatformData output;

	/**
	 * Read once in init; used to decode the request, to create output and to encode the response
	 * and its XML declaration.
	 */
	protected String charset;
	protected String servicePath;
	protected String driver;
	protected String connectionString;
	protected String dbUser;
	protected String dbPass;

	// JSP 템플릿 텍스트 (파일이 없으면 null)
	protected String page_import;
	protected String platform_data;
	protected String db_connect;
	protected String sql_warning;
	protected String simple_select;
	protected String select;
	protected String simple_transaction;
	protected String transaction;
	protected String free;
	protected String response;

	public void init() throws ServletException {
		charset = Platform.getCharset();
		servicePath = getServletContext().getRealPath(Platform.getPath("bsbuilder.servicePath"));
		driver = Platform.getString("bsbuilder.driver", "");
		connectionString = Platform.getString("bsbuilder.url", "");
		dbUser = Platform.getString("bsbuilder.user", "");
		dbPass = Platform.getString("bsbuilder.password", "");

		// getRealPath can return null; readTemplate then returns null, so every template field may
		// be null and callers must check.
		String templatePath = getServletContext().getRealPath(Platform.getPath("bsbuilder.templatePath"));
		page_import = readTemplate(templatePath, "page_import");
		platform_data = readTemplate(templatePath, "platform_data");
		db_connect = readTemplate(templatePath, "db_connect");
		sql_warning = readTemplate(templatePath, "sql_warning");
		simple_select = readTemplate(templatePath, "simple_select");
		select = readTemplate(templatePath, "select");
		simple_transaction = readTemplate(templatePath, "simple_transaction");
		transaction = readTemplate(templatePath, "transaction");
		free = readTemplate(templatePath, "free");
		response = readTemplate(templatePath, "response");
	}

	/**
	 * Reads dir/name.txt, for example "select" becomes select.txt, and returns the whole file as
	 * text. A null dir or a path that is not a regular file gives null. A read failure becomes a
	 * ServletException, which makes init fail.
	 */
	private String readTemplate(String dir, String name) throws ServletException {
		if (dir == null)
			return null;
		File file = new File(dir, name + ".txt");
		if (!file.isFile())
			return null;
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[8192];
			int n;
			// Loops until read reports no more bytes (-1 at end of file), appending each chunk.
			while ((n = fis.read(buff)) > 0)
				baos.write(buff, 0, n);
			fis.close();
			// Always decoded as UTF-8, whatever the platform charset is.
			return new String(baos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new ServletException("Fail to read template " + file, e);
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		run(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		run(request, response);
	}

	/**
	 * Both doGet and doPost delegate here, so the subclass handles the two methods the same way.
	 */
	protected abstract void run(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

	/**
	 * Must run before getInputVariable, getInputDataset, addOutputDataset or setResultMessage,
	 * because input and output are null until it does.
	 */
	protected void processRequest(HttpServletRequest request) throws IOException {
		PlatformRequest req = new PlatformRequest(request, charset);
		req.receiveData();
		input = req.getPlatformData();
		output = new PlatformData(new VariableList(), new DatasetList(), charset);
	}

	/**
	 * Sends whatever was added to output since the last processRequest.
	 */
	protected void processResponse(HttpServletResponse response) throws IOException {
		writeResponse(response, output, charset);
	}

	/**
	 * data를 XML로 응답한다 (PlatformRequest가 다시 읽는 형식). 생성된 JSP도 부른다.
	 */
	public static void writeResponse(HttpServletResponse response, PlatformData data, String charset) throws IOException {
		// The content type and charset are set before getWriter so the writer uses that encoding.
		response.setContentType("text/xml; charset=" + charset);
		PrintWriter out = response.getWriter();
		out.println("<?xml version=\"1.0\" encoding=\"" + charset + "\"?>");
		out.println("<root>");
		out.println("<params>");
		// Writes one param line per variable, in the list's iteration order. The id and value are
		// escaped with XmlString.encode; the type name is written as is.
		Iterator iter = data.getVariableList().getMapIter();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Variant var = (Variant) entry.getValue();
			out.println("<param id=\"" + XmlString.encode((String) entry.getKey()) + "\" type=\"" + var.getTypeName() + "\">"
					+ XmlString.encode(var.toString()) + "</param>");
		}
		out.println("</params>");
		// Datasets follow the params block inside root, written with DATASET_SAVE_ALL.
		data.getDatasetList().writeTo(out, charset, Dataset.DATASET_SAVE_ALL);
		out.println("</root>");
		// Flushes but does not close, leaving the writer to the container.
		out.flush();
	}

	/**
	 * Returns null when the request has no variable of that name.
	 */
	protected Variant getInputVariable(String name) {
		return input.getVariableList().get(name);
	}

	protected Dataset getInputDataset(String name) {
		return input.getDatasetList().getDataset(name);
	}

	protected void addOutputDataset(String name, Dataset ds) {
		output.getDatasetList().addDataset(name, ds);
	}

	protected void setResultMessage(int code, String msg) {
		// The code is stored as decimal text, so -1 becomes "-1". A second call replaces both
		// values, because VariableList.add overwrites an existing name.
		output.getVariableList().add("ErrorCode", String.valueOf(code));
		output.getVariableList().add("ErrorMsg", msg);
	}
}
