/*
 * Supplies a new empty temporary file for each uploaded file column.
 */
package com.alvavia.platform.data;

import java.io.File;
import java.io.IOException;

/**
 * 지정한 폴더(없으면 java.io.tmpdir)에 임시 파일을 만들어 그 경로를 준다.
 */
public class TempFileNameFactory implements FileNameFactory {
	private String dir;

	public TempFileNameFactory() {
		this(null);
	}

	public TempFileNameFactory(String dir) {
		this.dir = dir;
	}

	public String getFileName(String datasetId, String columnId, int rowIndex) throws IOException {
		// The dataset, column and row arguments are unused. The file already exists, empty, when
		// its path is returned, and it is not deleted here.
		return File.createTempFile("upload", ".tmp", (dir == null) ? null : new File(dir)).getPath();
	}
}
