package com.alvavia.platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LZSS로 압축된 바이너리 데이터를 받는 스트림.<p>
 * receive(n)이 원본 스트림에서 압축 데이터를 받아 풀고, 그 뒤의 읽기는 풀린 데이터에서 한다.
 */
public class PlatformInputStream extends DataInputStream {

	// 고전 LZSS: 4096 바이트 링 버퍼, 최장 일치 18, THRESHOLD 2
	private static final int N = 4096;
	private static final int F = 18;
	private static final int THRESHOLD = 2;

	public PlatformInputStream(InputStream in) {
		super(in);
	}

	/**
	 * 최대 n 바이트를 받아 푼다. 입력이 먼저 끝나면 거기까지만 받는다.
	 */
	public void receive(int n) throws IOException {
		byte[] buf = new byte[Math.max(n, 0)];
		int len = 0;
		while (len < buf.length) {
			int cnt = in.read(buf, len, buf.length - len);
			if (cnt < 0)
				break;
			len += cnt;
		}
		in = new ByteArrayInputStream(decode(buf, len));
	}

	private static byte[] decode(byte[] src, int len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(len * 2);
		byte[] textBuf = new byte[N];
		for (int k = 0; k < N; k++)
			textBuf[k] = ' ';

		int r = N - F;
		int flags = 0;
		int p = 0;
		while (true) {
			// 상위 바이트의 1비트로 남은 flag 수를 센다
			if (((flags >>= 1) & 0x100) == 0) {
				if (p >= len)
					break;
				flags = (src[p++] & 0xff) | 0xff00;
			}
			if ((flags & 1) != 0) {
				if (p >= len)
					break;
				byte c = src[p++];
				out.write(c);
				textBuf[r++] = c;
				r &= (N - 1);
			} else {
				if (p + 1 >= len)
					break;
				int i = src[p++] & 0xff;
				int j = src[p++] & 0xff;
				i |= ((j & 0xf0) << 4);
				j = (j & 0x0f) + THRESHOLD;
				for (int k = 0; k <= j; k++) {
					byte c = textBuf[(i + k) & (N - 1)];
					out.write(c);
					textBuf[r++] = c;
					r &= (N - 1);
				}
			}
		}
		return out.toByteArray();
	}
}
