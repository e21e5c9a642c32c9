/*
 * Copies each byte read, by either read method, into an in-memory buffer up to a size limit, then
 * passes it on unchanged. storeStreamLog writes everything kept so far to a new file. The size
 * limit is checked as the bytes arrive, while the folder, prefix and suffix matter only when
 * storing.
 */
package com.alvavia.platform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 지나가는 바이트를 로그 최대 크기까지 복사해 두고, storeStreamLog()로 파일에 남기는 스트림.
 */
public class StreamLogInputStream extends FilterInputStream {

	/**
	 * Never cleared, so each storeStreamLog writes the whole log from the start.
	 */
	private ByteArrayOutputStream logBuf = new ByteArrayOutputStream();

	private String logDir;
	// 0 이하이면 제한 없음
	private int logMaxSize;
	private String logPrefix;
	private String logSuffix;

	public StreamLogInputStream(InputStream in) {
		super(in);
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public void setLogMaxSize(int logMaxSize) {
		this.logMaxSize = logMaxSize;
	}

	public void setLogPrefix(String logPrefix) {
		this.logPrefix = logPrefix;
	}

	public void setLogSuffix(String logSuffix) {
		this.logSuffix = logSuffix;
	}

	public int read() throws IOException {
		int c = in.read();
		if (c >= 0)
			keep(new byte[] { (byte) c }, 0, 1);
		return c;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int cnt = in.read(b, off, len);
		// A count of 0 or -1 stores nothing.
		if (cnt > 0)
			keep(b, off, cnt);
		return cnt;
	}

	/**
	 * Trims len to the room left. With a limit of 100 and 95 bytes kept, a 10-byte read keeps 5;
	 * once the buffer is full len is 0 or less and nothing is written.
	 */
	private void keep(byte[] b, int off, int len) {
		if (logMaxSize > 0)
			len = Math.min(len, logMaxSize - logBuf.size());
		if (len > 0)
			logBuf.write(b, off, len);
	}

	/**
	 * 지금까지 남긴 바이트를 로그 폴더(없으면 java.io.tmpdir)의 새 파일에 쓴다.
	 */
	public void storeStreamLog() throws IOException {
		File dir = new File((logDir == null) ? System.getProperty("java.io.tmpdir") : logDir);
		String prefix = (logPrefix == null) ? "" : logPrefix;
		String suffix = (logSuffix == null) ? "" : logSuffix;
		// The name is prefix + milliseconds + suffix.
		String stamp = prefix + System.currentTimeMillis();

		File file = new File(dir, stamp + suffix);
		// createNewFile fails if the name is taken, so this tries stamp_1, stamp_2 and so on until
		// a new file is made. If the folder does not exist, createNewFile throws IOException.
		for (int i = 1; !file.createNewFile(); i++)
			file = new File(dir, stamp + "_" + i + suffix);

		OutputStream out = new FileOutputStream(file);
		try {
			logBuf.writeTo(out);
		} finally {
			out.close();
		}
	}
}
