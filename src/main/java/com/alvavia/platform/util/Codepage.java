/*
 * Maps charset names to numeric code pages and back through two parallel tables, and picks the
 * default charset from the platform setting. Each Charset.forName call is preceded by
 * isSupportedCharset, so unknown or malformed names give false, 0 or null rather than an
 * exception.
 */
package com.alvavia.platform.util;

import com.alvavia.platform.Platform;

import java.nio.charset.Charset;

/**
 * 문자셋 이름과 바이너리 데이터가 싣고 다니는 Windows 코드 페이지 번호를 서로 바꾼다.
 */
public class Codepage {
    private static final int[] CODEPAGES = { 65001, 949, 51949, 1252, 932, 936, 950, 1200, 1201, 20127,
            28591, 1250, 1251, 1253, 1254, 1255, 1256, 1257, 1258, 874, 20932, 54936 };
    private static final String[] CHARSETS = { "UTF-8", "x-windows-949", "EUC-KR", "windows-1252",
            "windows-31j", "GBK", "Big5", "UTF-16LE", "UTF-16BE", "US-ASCII", "ISO-8859-1", "windows-1250",
            "windows-1251", "windows-1253", "windows-1254", "windows-1255", "windows-1256", "windows-1257",
            "windows-1258", "x-windows-874", "EUC-JP", "GB18030" };

    private Codepage() {
    }

    public static boolean isSupportedCharset(String charset) {
        if (charset == null || charset.length() == 0)
            return false;
        try {
            return Charset.isSupported(charset);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String getDefaultCharset() {
        String charset = Platform.getCharset();
        // A null, empty or unsupported platform setting falls back to "utf-8".
        return isSupportedCharset(charset) ? charset : "utf-8";
    }

    /**
     * @return 코드 페이지 번호, 표에 없는 문자셋이면 0
     */
    public static int charsetToCodepage(String charset) {
        if (!isSupportedCharset(charset))
            return 0;
        // Comparing canonical names lets aliases match, so "utf8" finds the "UTF-8" entry.
        String name = Charset.forName(charset).name();
        for (int i = 0; i < CHARSETS.length; i++) {
            if (isSupportedCharset(CHARSETS[i]) && Charset.forName(CHARSETS[i]).name().equals(name))
                return CODEPAGES[i];
        }
        return 0;
    }

    /**
     * @return 문자셋 이름, 표에 없는 코드 페이지면 null
     */
    public static String codepageToCharset(int codepage) {
        // Returns the table's own spelling from the first entry with this number.
        for (int i = 0; i < CODEPAGES.length; i++) {
            if (CODEPAGES[i] == codepage)
                return CHARSETS[i];
        }
        return null;
    }
}
