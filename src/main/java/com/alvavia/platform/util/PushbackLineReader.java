package com.alvavia.platform.util;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * 줄 단위로 읽는 Reader. 읽은 줄을 되돌릴 때는 BufferedReader의 mark/reset을 쓴다.
 */
public class PushbackLineReader extends BufferedReader {

	public PushbackLineReader(Reader in) {
		super(in);
	}
}
