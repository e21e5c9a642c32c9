package com.alvavia.platform.data;

import java.io.IOException;

/**
 * 바이너리로 받은 파일 컬럼(형 13)의 내용을 담을 파일 이름을 정한다.
 */
public interface FileNameFactory {
	/**
	 * @return 새 파일의 경로. 받은 내용이 이 파일에 쓰이고, 컬럼은 이 경로를 갖는다.
	 */
	String getFileName(String datasetId, String columnId, int rowIndex) throws IOException;
}
