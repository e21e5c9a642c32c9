package com.alvavia.platform.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 설정 파일을 UTF-8로 읽는 Properties. java.util.Properties.load(InputStream)는 ISO-8859-1로 읽으므로
 * 한글 같은 비 ASCII 값이 깨진다.
 */
public class HangulProperties extends Properties {
    public synchronized void load(InputStream in) throws IOException {
        load(new InputStreamReader(in, "UTF-8"));
    }
}
