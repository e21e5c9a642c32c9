package com.alvavia.platform.util;

import java.io.OutputStream;

/**
 * 쓰인 내용을 모두 버리는 출력 스트림.
 */
public class NullOutputStream extends OutputStream {
    public void write(int b) {
    }

    public void write(byte[] b, int off, int len) {
    }
}
