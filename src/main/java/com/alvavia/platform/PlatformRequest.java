/*
 * Builds a PlatformData, holding a variable list and a dataset list, from one of three sources: a
 * servlet request, a raw InputStream or a Reader. receiveData picks the source in that order, and
 * each parse path chooses between XML (plain or gzip) and binary (uncompressed, zlib or lzss)
 * input. The chosen content and compression types are recorded in shared fields, and the decoded
 * stream is handed to VariableList and DatasetList. Along the way the charset field is updated
 * from HTTP headers, the XML declaration or the binary variable list. Optional stream logging
 * wraps the input so the raw bytes can be stored when parsing fails.
 */
package com.alvavia.platform;

import com.alvavia.platform.data.DatasetList;
import com.alvavia.platform.data.PlatformData;
import com.alvavia.platform.data.VariableList;
import com.alvavia.platform.util.Codepage;
import com.alvavia.platform.util.PushbackLineReader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlatformRequest implements PlatformConstants {

	static Log log = LogFactory.getLog(PlatformRequest.class);

	/**
	 * Normally only one of the three sources is set. receiveData checks httpRequest, then
	 * inputStream, then reader, so a non-null earlier field hides the later ones.
	 */
	private HttpServletRequest httpRequest;
	private InputStream inputStream;
	private Reader reader;

	/**
	 * Charset used to decode XML and binary text; parsing may replace it with the value found in
	 * the input.
	 */
	private String charset;
	// 0 = none, 1 = xml, 2 = binary
	private int contentType;
	// 0 = none, 1 = zlib, 2 = gzip, 3 = lzss
	private int compressionType;

	/**
	 * Every constructor sets this and no setter replaces it, so the null checks in the accessors
	 * do not trigger as the class stands.
	 */
	private PlatformData data;

	// --------------------------------------------
	// Constructor
	// --------------------------------------------

	public PlatformRequest(HttpServletRequest httpRequest) throws IOException {
		this(httpRequest, Platform.getCharset());
	}

	/**
	 * Content and compression types start from the Platform defaults; the parse methods overwrite
	 * them once the actual input is inspected.
	 */
	public PlatformRequest(HttpServletRequest httpRequest, String charset)
			throws IOException {
		this.httpRequest = httpRequest;
		this.contentType = Platform.getContentType();
		this.compressionType = Platform.getCompressionType();
		// A requested charset that Codepage does not support falls back to Codepage's default
		// instead of being kept.
		if (Codepage.isSupportedCharset(charset))
			this.charset = charset;
		else
			this.charset = Codepage.getDefaultCharset();

		// Must run after charset is set, because the new PlatformData is created with the current
		// charset.
		this.data = createEmptyPlatformData();
	}

	public PlatformRequest(InputStream inputStream) {
		this(inputStream, Platform.getCharset());
	}

	public PlatformRequest(InputStream inputStream, String charset) {
		this.inputStream = inputStream;
		this.contentType = Platform.getContentType();
		this.compressionType = Platform.getCompressionType();
		if (Codepage.isSupportedCharset(charset))
			this.charset = charset;
		else
			this.charset = Codepage.getDefaultCharset();

		this.data = createEmptyPlatformData();
	}

	public PlatformRequest(Reader reader) {
		this(reader, Platform.getCharset());
	}

	/**
	 * A Reader already yields characters, so this source is fixed to uncompressed XML regardless
	 * of the Platform defaults.
	 */
	public PlatformRequest(Reader reader, String charset) {
		this.reader = reader;
		this.contentType = 1;
		this.compressionType = 0;
		if (Codepage.isSupportedCharset(charset))
			this.charset = charset;
		else
			this.charset = Codepage.getDefaultCharset();

		this.data = createEmptyPlatformData();
	}

	// --------------------------------------------
	// Accessor Methods
	// --------------------------------------------

	public HttpServletRequest getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(HttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public Reader getReader() {
		return reader;
	}

	public void setReader(Reader reader) {
		this.reader = reader;
	}

	public String getCharset() {
		return charset;
	}

	/**
	 * Unlike the constructors, this ignores an unsupported value and keeps the current charset.
	 */
	public void setCharset(String charset) {
		if (Codepage.isSupportedCharset(charset))
			this.charset = charset;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getCompressionType() {
		return compressionType;
	}

	public void setCompressionType(int compressionType) {
		this.compressionType = compressionType;
	}

	/**
	 * Maps the current type pair to a method number. Any XML content gives 3, non-XML with
	 * compression 3 gives 1, and non-XML with compression 1 gives 2. Everything else, including
	 * gzip or no compression, gives 5.
	 */
	public int getCompressMethod() {
		if (getContentType() == 1)
			return 3;

		if (getCompressionType() == 3)
			return 1;

		if (getCompressionType() == 1)
			return 2;

		return 5;
	}

	/**
	 * Reads the version held in the variable list; it returns 0 only when data is null.
	 */
	public short getStreamVersion() {
		return data == null ? 0 : data.getVariableList().getStreamVersion();
	}

	public short getPlatformVersion() {
		return getStreamVersion();
	}

	public PlatformData getPlatformData() {
		return (data);
	}

	public VariableList getVariableList() {
		return (data == null) ? null : data.getVariableList();
	}

	public DatasetList getDatasetList() {
		return (data == null) ? null : data.getDatasetList();
	}

	// --------------------------------------------
	// Request Methods
	// --------------------------------------------

	public void receiveData() throws IOException {
		if (Platform.isDebug() && log.isDebugEnabled()) {
			log.debug("source=" + ((httpRequest == null) ? "stream" : "http")
					+ ", charset=" + charset + ", contentType=" + contentType
					+ ", compressionType=" + compressionType);
		}

		// parseHttpRequest also merges request parameters, which the stream and reader paths do
		// not.
		if (httpRequest != null)
			parseHttpRequest();
		else if (inputStream != null)
			parseInputStream();
		else
			parseReader();
	}

	// Selects uncompressed xml or binary input, then parses the stream or reader
	public void readData(boolean isXml) throws IOException {
		if (isXml) {
			setContentType(1);
			setCompressionType(0);
		} else {
			setContentType(2);
			setCompressionType(0);
		}

		// httpRequest is ignored here, and the stream wins over the reader when both are set. The
		// types set above steer parseInputStream: 1 sends it to plain XML, and 2 sends it to the
		// binary header check.
		if (inputStream != null)
			parseInputStream();
		else
			parseReader();	

	}

	// --------------------------------------------
	// Private Methods
	// --------------------------------------------

	// Fields
	private boolean isStreamLog;

	/**
	 * Holds the wrapper created for the latest parse so storeStreamLog can write out what was
	 * read; it stays null when stream logging is off.
	 */
	private StreamLogInputStream logStream;
	private String logDir;
	private int logMaxSize;
	private String logPrefix;
	private String logSuffix;

	/**
	 * The declared Content-Length decides whether a body exists. A length of 0 or -1 (unknown)
	 * skips body parsing entirely, but parameters are still read.
	 */
	private void parseHttpRequest() throws IOException {
		int contentLength = (httpRequest == null) ? 0 : httpRequest
				.getContentLength();

		if (Platform.isDebug() && log.isDebugEnabled()) {
			log.debug("contentLength=" + contentLength);
		}

		if (contentLength > 0) {
			InputStream wrapedIS = null;
			InputStream input;

			// The log wrapper sits under the buffer, so it sees the raw bytes exactly as received.
			if (isStreamLog()) {
				logStream = createStreamLogInputStream(httpRequest
						.getInputStream());
				input = new BufferedInputStream(logStream);
			} else
				input = new BufferedInputStream(httpRequest.getInputStream());

			// This local shadows the contentType field, which is why the assignments below use
			// this.contentType.
			String contentType = httpRequest.getContentType();
			String contentEncoding = httpRequest.getHeader("content-encoding");

			if (Platform.isDebug() && log.isDebugEnabled()) {
				log.debug("contentType=" + contentType);
				log.debug("contentEncoding=" + contentEncoding);
			}

			try {
				// A text/xml or text/html media type means an XML body; anything else is treated
				// as binary and identified by its first two bytes.
				if (isXmlContentType(contentType)
						|| isHtmlContentType(contentType)) {
					String charset = findCharsetFromContentType(contentType);
					setCharset(charset);

					// receive gzxml
					if (isGzipCompressionType(contentEncoding)) {
						this.contentType = 1;
						this.compressionType = 2;

						parseGzipXmlInputStream(input);
					}

					// receive xml(non-compress)
					else {
						this.contentType = 1;
						this.compressionType = 0;

						parseXmlInputStream(input);
					}
				} else {
					// These two bytes are consumed here. The uncompressed path receives them as
					// its version value, while the compressed paths read their own header from the
					// decoded data.
					short identify = readShort(input);

					// lzss compressed binary receive
					if (isLzssCompressionType(identify)) {
						this.contentType = 2;
						this.compressionType = 3;

						// The lzss path is given the length up front; the declared Content-Length
						// still counts the two bytes already read.
						parseLzssBinInputStream(input, contentLength);
					}
					// zlib compressed binary receive
					else if (isZlibCompressionType(identify)) {
						this.contentType = 2;
						this.compressionType = 1;

						parseZlibBinInputStream(input);
					}
					// uncompressed binary receive
					else {
						this.contentType = 2;
						this.compressionType = 0;

						parseBinInputStream(input, identify);
					}
				}
			} catch (IOException ex) {
				// On a read or parse failure the captured bytes are written out before the
				// exception propagates, so the failing input can be inspected.
				if (logStream != null)
					logStream.storeStreamLog();
				throw ex;
			}
		} else {
			// With no body, both types are reset to 0 (none).
			this.contentType = 0;
			this.compressionType = 0;
		}

		// Runs after body parsing, so parameters are appended to the variable list alongside any
		// body variables.
		parseHttpParameters();
	}

	/**
	 * Unlike the HTTP path, XML versus binary is decided by the preset contentType, not by a
	 * header; binary input is still identified by its first two bytes.
	 */
	private void parseInputStream() throws IOException {
		InputStream input = null, wrapedIS = null;
		if (isStreamLog()) {
			logStream = createStreamLogInputStream(inputStream);
			input = logStream;
		} else
			input = inputStream;

		// available() is the only emptiness test, so a stream reporting 0 ready bytes is treated
		// as having no content.
		if (input == null || input.available() == 0) {
			this.contentType = 0;
			this.compressionType = 0;
		} else {
			try {
				if (getContentType() == 1) {
					// gzxml receive
					if (getCompressionType() == 2) {
						this.contentType = 1;
						this.compressionType = 2;

						parseGzipXmlInputStream(input);
					}

					// xml receive
					else {
						this.contentType = 1;
						this.compressionType = 0;

						parseXmlInputStream(input);
					}
				} else {
					short identify = readShort(input);

					// lzss compressed binary receive
					if (isLzssCompressionType(identify)) {
						this.contentType = 2;
						this.compressionType = 3;

						// Here the length passed to lzss is whatever available() reports after the
						// two header bytes were read.
						parseLzssBinInputStream(input, input.available());
					}
					// zlib compressed binary receive
					else if (isZlibCompressionType(identify)) {
						this.contentType = 2;
						this.compressionType = 1;

						parseZlibBinInputStream(input);
					}
					// uncompressed binary receive
					else {
						this.contentType = 2;
						this.compressionType = 0;

						parseBinInputStream(input, identify);
					}
				}
			} catch (IOException ex) {
				if (logStream != null)
					logStream.storeStreamLog();
				throw ex;
			}
		}
	}

	/**
	 * A reader that is null or not ready counts as empty; otherwise its content is parsed as
	 * uncompressed XML.
	 */
	private void parseReader() throws IOException {
		if (reader == null || !reader.ready()) {
			contentType = 0;
			compressionType = 0;
		} else {
			this.contentType = 1;
			this.compressionType = 0;

			parseXmlReader(reader);
		}
	}

	/**
	 * Each parameter name contributes only its first value, since getParameter returns one value
	 * per name.
	 */
	private void parseHttpParameters() {
		VariableList variableList = getVariableList();
		Enumeration e = httpRequest.getParameterNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String value = httpRequest.getParameter(name);
			variableList.add(name, value);
		}
	}

	private void parseXmlInputStream(InputStream input) throws IOException {
		// With no charset, InputStreamReader falls back to the platform default encoding.
		Reader reader = (charset == null) ? (Reader) (new InputStreamReader(
				input)) : (Reader) (new InputStreamReader(input, charset));
		parseXmlReader(reader);
	}

	/**
	 * Expects a line-oriented layout: optional blank lines, a line starting with <?xml, a root
	 * line, an optional params element, then datasets. A mismatch in the declaration or root line
	 * returns early and leaves the data empty.
	 */
	private void parseXmlReader(Reader reader) throws IOException {
		PushbackLineReader pr = new PushbackLineReader(reader);
		String token;
		String xmlHeader = "<?xml";

		token = pr.readLine().trim();
		// Blank lines before the declaration are skipped; reaching end of input returns with
		// nothing parsed.
		while (token.length() == 0) {
			token = pr.readLine();
			if (token == null)
				return;

			token = token.trim();
		}

		// The prefix match ignores case, so a line starting "<?XML version=" is accepted.
		if (!token.regionMatches(true, 0, xmlHeader, 0, xmlHeader.length()))
			return;

		if (Platform.isDebug() && log.isTraceEnabled()) {
			log.trace("xml=" + token);
		}

		// Replaces the charset even when the declaration has no supported encoding, in which case
		// the charset becomes null.
		charset = findCharsetFromXmlHeader(token);
		if (data != null)
			data.setCharset(charset);

		// The line after the declaration must be exactly <root></root>, meaning an empty document,
		// or <root> in any case; anything else stops parsing.
		token = pr.readLine().trim();

		// <root></root>
		if ("<root></root>".equals(token))
			return;

		if (!("<root>".equalsIgnoreCase(token)))
			return;

		// The mark lets the next line be pushed back when it is not a params element; 64 is the
		// read-ahead limit for that reset.
		pr.mark(64);
		token = pr.readLine().trim();

		DatasetList datasetList;
		VariableList variableList;

		variableList = getVariableList();
		datasetList = getDatasetList();

		// A <params> line starts the variable list and <params/> is consumed as an empty one. Any
		// other line is reset so the dataset reader sees it first.
		if ("<params>".equalsIgnoreCase(token)) { // platform identifying
													// variable-list element.
			variableList.readFrom(pr);
		} else if (!("<params/>".equalsIgnoreCase(token))) {
			pr.reset();
		}

		// Datasets are read from wherever the reader now stands and decoded with the charset taken
		// from the declaration.
		datasetList.readFrom(pr, charset);
	}

	private void parseGzipXmlInputStream(InputStream input) throws IOException {
		// Only the body is gunzipped; the decoded bytes then follow the plain XML path with the
		// same charset handling.
		input = new GZIPInputStream(input);
		parseXmlInputStream(input);
	}

	private void parseBinInputStream(InputStream input, short dextVersion)
			throws IOException {
		DataInputStream dataInpnt = new DataInputStream(input);

		// The two header bytes act as a version number and are passed on minus one: a header value
		// of 3 gives version 2.
		parseBinInputStream(dataInpnt, dextVersion - 1);
	}

	private void parseLzssBinInputStream(InputStream input, int contentLength)
			throws IOException {
		// receive is given the length before any read. The decoded stream then starts with its own
		// two-byte header, which is again passed on minus one.
		PlatformInputStream platformInput = new PlatformInputStream(input);
		platformInput.receive(contentLength);

		short identify = platformInput.readShort();
		parseBinInputStream(platformInput, identify - 1);
	}

	private void parseZlibBinInputStream(InputStream input) throws IOException {
		// The zlib data is inflated on the fly. The first short of the inflated stream is the
		// header, and its value minus one becomes the version.
		DataInputStream dataInput = new DataInputStream(new InflaterInputStream(
				input));
		short identify = dataInput.readShort();
		parseBinInputStream(dataInput, identify - 1);
	}

	private void parseBinInputStream(DataInputStream input, int version)
			throws IOException {
		VariableList variableList = getVariableList();
		// The variable list is read first because it supplies the charset and the sort-language
		// value that the dataset reader needs.
		variableList.readFrom(input, charset);
		// The charset now comes from what the variable list decoded, replacing the one passed in.
		this.charset = variableList.getCharset();

		if (data != null)
			data.setCharset(charset);

		Integer languageCode = variableList
				.getValueAsInteger("_mp_sys_sort_language_");
		// A missing value gives -1 and thus a null locale; a code absent from the codes table also
		// yields null.
		Locale locale = (languageCode == null) ? getLocale(-1) : getLocale(languageCode.intValue());

		DatasetList datasetList = getDatasetList();
		datasetList.readFrom(input, charset, version, locale);
	}

	private boolean isXmlContentType(String contentType) {
		if (contentType == null)
			return false;

		String str = "text/xml";
		int n = str.length();
		if (contentType.length() < n)
			return false;

		// Prefix test ignoring case, so "Text/XML; charset=UTF-8" matches. A value shorter than
		// the prefix is rejected before substring could throw.
		return (contentType.substring(0, n).equalsIgnoreCase(str));
	}

	private boolean isHtmlContentType(String contentType) {
		if (contentType == null)
			return false;

		String str = "text/html";
		int n = str.length();
		if (contentType.length() < n)
			return false;

		return (contentType.substring(0, n).equalsIgnoreCase(str));
	}

	private boolean isGzipCompressionType(String compressionType) {
		if (compressionType == null)
			return false;

		// Exact match ignoring case, so a header listing several encodings, such as "gzip,
		// deflate", is not treated as gzip.
		return "gzip".equalsIgnoreCase(compressionType);
	}

	private boolean isLzssCompressionType(short identify) {
		// Compares the two leading bytes, read as a big-endian short, against a fixed header
		// value; the zlib check below works the same way.
		return identify == -84;
	}

	private boolean isZlibCompressionType(short identify) {
		return identify == -83;
	}

	/**
	 * Both lists start empty and are filled later by the parse methods.
	 */
	private PlatformData createEmptyPlatformData() {
		VariableList variableList = new VariableList();
		DatasetList datasetList = new DatasetList();

		return new PlatformData(variableList, datasetList, charset);
	}

	/**
	 * Looks for encoding=" and a closing "?> on the same line, and only double quotes are
	 * recognized. For <?xml version="1.0" encoding="UTF-8"?> it returns UTF-8 if Codepage supports
	 * it. It returns null if either marker is missing or the name is unsupported.
	 */
	private String findCharsetFromXmlHeader(String xmlHeader) {
		String str = "encoding=\"";

		int n = xmlHeader.indexOf(str);
		if (n == -1)
			return null;

		int n2 = xmlHeader.indexOf("\"?>", n + str.length());
		if (n2 == -1)
			return null;

		String charset = xmlHeader.substring(n + str.length(), n2).trim();
		return Codepage.isSupportedCharset(charset) ? charset : null;
	}

	/**
	 * For "text/xml; charset=utf-8; q=1" the value runs from after charset= to the next ';',
	 * giving "utf-8"; without a following ';' it runs to the end. The key match is case-sensitive.
	 */
	private String findCharsetFromContentType(String contentType) {
		String str = "charset=";
		int n = contentType.indexOf(str);
		if (n == -1)
			return null;

		n += str.length();
		int n2 = contentType.indexOf(';', n);
		if (n2 == -1)
			n2 = contentType.length();

		String charset = contentType.substring(n, n2).trim();
		return Codepage.isSupportedCharset(charset) ? charset : null;
	}

	/**
	 * Reads big-endian: bytes 0x01 then 0x02 give (1<<8)+2 = 258. A read returns a negative value
	 * only at end of stream, so OR-ing both results detects a missing byte in one test.
	 */
	private short readShort(InputStream in) throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();

		if ((ch1 | ch2) < 0)
			throw new EOFException();

		return (short) ((ch1 << 8) + (ch2 << 0));
	}

	// --------------------------------------------
	// StreamLog Methods
	// --------------------------------------------

	public boolean isStreamLog() {
		return isStreamLog;
	}

	public void setStreamLog(boolean isStreamLog) {
		this.isStreamLog = isStreamLog;
	}

	/**
	 * Lets callers write out the captured input after a failure outside the parse methods. It does
	 * nothing when no log wrapper was created.
	 */
	public void storeStreamLog() throws IOException {
		if (logStream != null)
			logStream.storeStreamLog();
	}

	public String getLogDir() {
		return logDir;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public int getLogMaxSize() {
		return logMaxSize;
	}

	public void setLogMaxSize(int logMaxSize) {
		this.logMaxSize = logMaxSize;
	}

	public String getLogPrefix() {
		return logPrefix;
	}

	public void setLogPrefix(String logPrefix) {
		this.logPrefix = logPrefix;
	}

	public String getLogSuffix() {
		return logSuffix;
	}

	public void setLogSuffix(String logSuffix) {
		this.logSuffix = logSuffix;
	}

	/**
	 * The log settings are copied when the stream is wrapped, so changing them after a parse has
	 * started does not affect that stream.
	 */
	private StreamLogInputStream createStreamLogInputStream(InputStream input) {
		StreamLogInputStream logStream = new StreamLogInputStream(input);

		logStream.setLogDir(getLogDir());
		logStream.setLogMaxSize(getLogMaxSize());
		logStream.setLogPrefix(getLogPrefix());
		logStream.setLogSuffix(getLogSuffix());

		return logStream;
	}

	// --------------------------------------------
	// Codepage Methods
	// --------------------------------------------

	private static Locale getLocale(int languageCode) {

		// Negative codes return null at once. Otherwise a linear scan takes the first equal entry:
		// 1033 sits at index 1 and so gives Locale("en", "US").
		if (languageCode < 0)
			return null;

		Locale locale = null;
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == languageCode) {
				locale = new Locale(languages[i][0], languages[i][1]);
				break;
			}
		}
		return locale;
	}

	/**
	 * Parallel to languages: codes[i] selects the language and country pair at languages[i], so
	 * both arrays must keep the same length and order.
	 */
	static final int[] codes = { 1042, 1033, 1041, 1028, 2052, 1036, 3084,
			2060, 4108, 1029, 1030, 1043, 2067, 3081, 4105, 5129, 2057, 1035,
			1031, 3079, 2055, 1032, 1038, 1039, 1040, 2064, 1045, 1046, 2070,
			1049, 1051, 2058, 1034, 4106, 5130, 6154, 7178, 8202, 9226, 10250,
			11274, 12298, 13322, 14346, 15370, 16394, 17418, 18442, 19466,
			20490, 1053, 2077, 1055, 1066, 1054 };

	/**
	 * Each entry is a language and a country, passed in that order to the Locale constructor.
	 */
	static final String[][] languages = { { "ko", "KR" }, { "en", "US" },
			{ "ja", "JP" }, { "zh", "TW" }, { "zh", "CN" }, { "fr", "FR" },
			{ "fr", "CA" }, { "fr", "BE" }, { "fr", "CH" }, { "cs", "CZ" },
			{ "da", "DK" }, { "nl", "NL" }, { "nl", "BE" }, { "en", "AU" },
			{ "en", "CA" }, { "en", "NZ" }, { "en", "GB" }, { "fi", "FI" },
			{ "de", "DE" }, { "de", "AT" }, { "de", "CH" }, { "el", "GR" },
			{ "hu", "HU" }, { "is", "IS" }, { "it", "IT" }, { "it", "CH" },
			{ "pl", "PL" }, { "pt", "BR" }, { "pt", "PT" }, { "ru", "RU" },
			{ "sk", "SK" }, { "es", "MX" }, { "es", "ES" }, { "es", "GT" },
			{ "es", "CR" }, { "es", "PA" }, { "es", "DO" }, { "es", "VE" },
			{ "es", "CO" }, { "es", "PE" }, { "es", "AR" }, { "es", "EC" },
			{ "es", "CL" }, { "es", "UY" }, { "es", "PY" }, { "es", "BO" },
			{ "es", "SV" }, { "es", "HN" }, { "es", "NI" }, { "es", "PR" },
			{ "sv", "SE" }, { "sv", "FI" }, { "tr", "TR" }, { "vi", "VN" },
			{ "th", "TH" } };

} /*
	 * End of PlatformRequest.java
	 */
