package com.alvavia.platform;

import com.alvavia.platform.util.HangulProperties;
import com.alvavia.platform.util.NullOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 플랫폼 설정을 담고 있다.<p>
 *
 */
public class Platform implements PlatformConstants {
    /**
     * Shared by all static helpers; parse and load failures are only logged, never rethrown, so
     * callers always receive a value or a default.
     */
    static Log log = LogFactory.getLog(Platform.class);
    /**
     * 환경 설정 파일 이름.
     */
    static final String PLATFORM_PROPERTIES = "platform.properties";

    static final String PLATFORM_PREFIX = "platform";
    static final String PROPERTY_CHARSET = PLATFORM_PREFIX + ".charset";
    static final String PROPERTY_CONTENT_TYPE = PLATFORM_PREFIX + ".contentType";
    static final int DEFAULT_CONTENT_TYPE = 1;
    static final String PROPERTY_COMPRESSION_TYPE = PLATFORM_PREFIX + ".compressionType";
    static final int DEFAULT_COMPRESSION_TYPE = 0;
    static final String PROPERTY_STREAM_VERSION = PLATFORM_PREFIX + ".streamVersion";
    static final short DEFAULT_STREAM_VERSION = 3100;
    static final String PROPERTY_DEBUG = PLATFORM_PREFIX + ".debug";
    static final boolean DEFAULT_DEBUG = false;
    static final String PROPERTY_DUPLICATED_COLUMN_ID = PLATFORM_PREFIX + ".duplicatedColumnId";
    static final boolean DEFAULT_DUPLICATED_COLUMN_ID = false;
    static final String PROPERTY_COLUMN_ID_CHECK = PLATFORM_PREFIX + ".columnIdCheck";
    static final boolean DEFAULT_COLUMN_ID_CHECK = true;
    static final String PROPERTY_NULL_CHAR_REPLACE = PLATFORM_PREFIX + ".nullCharReplace";
    static final boolean DEFAULT_NULL_CHAR_REPLACE = false;
    static final String PROPERTY_NULL_CHAR_REPLACE_CHAR = PLATFORM_PREFIX + ".nullCharReplaceChar";
    static final char DEFAULT_NULL_CHAR_REPLACE_CHAR = '.';

    /**
     * 환경 설정을 담은 객체.
     */
    private static Properties env = new HangulProperties();
    private static String charset;
    private static int contentType;
    private static int compressionType;
    private static short streamVersion;
    private static boolean isDebug;
    private static boolean checkDuplicatedColumnId;
    private static boolean isColumnIdCheck;
    private static boolean isNullCharReplace;
    private static char nullCharReplaceChar;

    /**
     * Only static members are used, so instances are never created.
     */
    private Platform() {
    }

    /**
     * 플랫폼에서 사용할 Character Set을 반환한다.
     * @return 플랫폼에 설정된 Charset
     */
    public static String getCharset() {
        return charset;
    }

    /**
     * 플랫폼에서 사용할 콘텐츠 타입을 반환한다. 콘텐츠 타입은 클라이언트에서 서버로 전송하는 데이터의 형식을 나타낸다.
     * @return 플랫폼에 설정된 콘텐츠 타입.
     */
    public static int getContentType() {
        return contentType;
    }

    /**
     * 플랫폼에 설정된 데이터 압축 설정값을 반환한다.
     * @return 플랫폼에 설정된 데이터 압축 설정값.
     */
    public static int getCompressionType() {
        return compressionType;
    }

    /**
     * 플랫폼에 설정된 스트림 버전 정보를 반환한다.
     * @return 플랫폼에 설정된 스트림 버전.
     */
    public static short getStreamVersion() {
        return streamVersion;
    }

    /**
     * 플랫폼에 설정된 디버그 모드 정보를 반환한다.
     * @return 플랫폼에 설정된 디버그 모드 여부. 디버그 모드이면 true, 운영 모드이면 false.
     */
    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * DataSet에 중복 컬럼 ID 허용 여부를 반환한다.
     * @return DataSet 컬럼 ID 중복이 허용되지 않으면 true
     */
    public static boolean checkDuplicatedColumnId() {
        return checkDuplicatedColumnId; 
    }

    /**
     * platform.properties의 platform.columnIdCheck 내용을 반환한다.
     * @return platform.properties의 platform.columnIdCheck 내용
     */
    public static boolean isColumnIdCheck() {
        return isColumnIdCheck;
    }

    /**
     * @return Binary 데이터의 null byte (0x00)을 replace 할지 여부.
     */
    public static boolean isNullCharReplace() {
        return isNullCharReplace;
    }

    /**
     * @return isNullCharReplace의 값이 true인 경우 replace할 char 값.
     */
    public static char getNullCharReplaceChar() {
        return nullCharReplaceChar;
    }

    /**
     * 지정한 문자열을 반환한다.
     * @param name 설정 이름(key)
     * @return 설정값
     */
    public static String getString(String name) {
        return getString(name, null);
    }

    /**
     * 지정한 문자열을 반환한다. 지정한 이름에 해당하는 설정값이 없으면 지정한 기본값을 반환한다.
     * @param name 설정 이름(key)
     * @param def 기본값
     * @return 설정값, 설정값이 없으면 기본값
     */
    public static String getString(String name, String def) {
        String value = env.getProperty(name);
        return value == null ? def : value;
    }

    /**
     * 지정한 char를 반환한다.
     * @param name 설정 이름(key)
     * @return 설정값, 설정값이 없으면 공백 문자(' ').
     */
    public static char getChar(String name) {
        return getChar(name, ' ');
    }

    /**
     * 지정한 char를 반환한다. 지정한 이름에 해당하는 설정값이 없으면 지정한 기본값을 반환한다.
     * @param name 설정 이름(key)
     * @param def 기본값
     * @return 설정값, 설정값이 없으면 기본값
     */
    public static char getChar(String name, char def) {
        String value = env.getProperty(name);
        // An empty value counts as missing; for a longer value only the first character is used,
        // so "xy" gives 'x'.
        if (value == null || value.length() == 0) {
            return def;
        }
        else {
            return value.charAt(0);
        }
    }

    /**
     * 지정한 정수형을 반환한다. 반환 값이 없으면 0을 반환한다.
     * @param name 설정 이름(key)
     * @return 설정값, 설정값이 없으면 0
     */
    public static int getInt(String name) {
        return getInt(name, 0);
    }

    /**
     * 지정한 정수형을 반환한다. 지정한 이름에 해당하는 설정값이 없으면 지정한 기본값을 반환한다.
     * @param name 설정 이름(key)
     * @param def 기본값
     * @return 설정값, 설정값이 없으면 기본값
     */
    public static int getInt(String name, int def) {
        String value = getString(name);
        // Empty and missing values return the default without logging; only unparsable text is
        // logged. Overflow such as "3000000000" also fails parsing and returns the default.
        if (isEmpty(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            if(log.isWarnEnabled()) log.warn("환경변수 정수 변환 오류", e);
            return def;
        }
    }

    /**
     * 지정한 short형을 반환한다. 반환 값이 없으면 0을 반환한다.
     * @param name 설정 이름(key)
     * @return  설정값, 설정값이 없으면 0
     */
    public static short getShort(String name) {
        return getShort(name, (short) 0);
    }

    /**
     * 지정한 short형을 반환한다. 지정한 이름에 해당하는 설정값이 없으면 지정한 기본값을 반환한다.
     * @param name 설정 이름(key)
     * @param def 기본값
     * @return 설정값, 설정값이 없으면 기본값
     */
    public static short getShort(String name, short def) {
        String value = getString(name);
        if (isEmpty(value)) {
            return def;
        }
        try {
            return Short.parseShort(value);
        }
        catch (NumberFormatException e) {
            if(log.isWarnEnabled()) log.warn("환경변수 정수 변환 오류", e);
        }
        return def;
    }

    /**
     * 지정한 Boolean형을 반환한다. 지정한 이름에 해당하는 설정값이 없으면 false를 반환한다.
     * @param name 설정 이름(key)
     * @return 설정값, 설정값이 없으면 false
     */
    public static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /**
     * 지정한 Boolean형을 반환한다. 지정한 이름에 해당하는 설정값이 없으면 지정한 기본값을 반환한다.
     * 설정값이 true거나 yes인 경우 true를 반환한다
     * (대소문자에 관계없이 비교한다).
     * @param name 설정 이름(key)
     * @param def 기본값
     * @return 설정값, 설정값이 없으면 기본값
     */
    public static boolean getBoolean(String name, boolean def) {
        String value = getString(name);
        // Any nonempty value other than "true" or "yes" (case ignored) gives false, even when the
        // default is true; for example "1" or "on" turns column id checking off.
        return isEmpty(value) ? def :
            ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value));
    }

    /**
     * 상대 또는 절대 파일 시스템 경로를 반환한다. 이 때 경로의 구분자는 시스템마다 다를 수 있다.
     * @param name 설정 이름(key)
     * @return 정규화된 설정값
     * @see java.io.File#separatorChar
     */
    public static String getPath(String name) {
        return getPath(name, null);
    }

    /**
     * 상대 또는 절대 파일 시스템 경로를 반환한다. 이 때 경로의 구분자는 시스템마다 다를 수 있다.
     * 지정한 이름에 해당하는 설정값이 없으면 지정한 기본값을 반환한다.
     * @param name 설정 이름(key)
     * @param def 기본값
     * @return 정규화된 설정값, 설정값이 없으면 기본값
     * @see java.io.File#separatorChar
     */
    public static String getPath(String name, String def) {
        String value = getString(name, def);
        // The default passes through the same normalization as a configured value, so a default
        // with a trailing separator is also trimmed.
        return isEmpty(value) ? value : normalizePath(value);
    }

    /**
     * Runs once from the static initializer after the properties are loaded, so every cached field
     * reflects platform.properties. Settings changed in env later are not seen by the getters that
     * return these cached fields.
     */
    private static void init() {
        charset = findCharset();
        contentType = findContentType();
        compressionType = findCompressionType();
        streamVersion = findStreamVersion();
        // The key names duplicate permission, so the flag is inverted: checkDuplicatedColumnId is
        // true when duplicates are not allowed, which is the default because
        // DEFAULT_DUPLICATED_COLUMN_ID is false.
        checkDuplicatedColumnId = !findDuplicatedColumnId();
        isColumnIdCheck = findColumnIdCheck();
        isNullCharReplace = findNullCharReplace();
        nullCharReplaceChar = findNullCharReplaceChar();
        isDebug = findDebug();
    }

    /**
     * 문자셋을 반환한다.
     * @return 문자셋, 설정값이 없으면 System 문자셋
     */
    private static String findCharset() {
        String charset = getString(PROPERTY_CHARSET);
        return isEmpty(charset) ? getSystemCharset() : charset;
    }

    /**
     * 콘텐츠 타입을 반환한다. 이 값은 클라이언트와 서버의 데이터 전송 형식을 결정한다.
     *
     * @return 설정값, 설정값이 없으면 DEFAULT_CONTENT_TYPE
     */
    private static int findContentType() {
        String contentType = getString(PROPERTY_CONTENT_TYPE);
        if (isEmpty(contentType)) {
            return DEFAULT_CONTENT_TYPE;
        }
        // Matching ignores case, so "XML" and "Xml" both give 1; any unknown word silently falls
        // back to DEFAULT_CONTENT_TYPE, which is also 1.
        if ("xml".equalsIgnoreCase(contentType)) {
            return 1;
        }
        if ("bin".equalsIgnoreCase(contentType)) {
            return 2;
        }
        return DEFAULT_CONTENT_TYPE;
    }

    /**
     * 압축 설정값을 반환한다.
     *
     * @return 설정값, 설정값이 없거나 잘못된 이름은 DEFAULT_COMPRESSION_TYPE
     */
    private static int findCompressionType() {
        String str = getString(PROPERTY_COMPRESSION_TYPE);
        if (isEmpty(str)) {
            return DEFAULT_COMPRESSION_TYPE;
        }
        // Names map to 0 to 3 in this order; an unrecognized name like "bzip2" falls back to 0
        // without any warning.
        if ("none".equalsIgnoreCase(str)) {
            return 0;
        }
        if ("zlib".equalsIgnoreCase(str)) {
            return 1;
        }
        if ("gzip".equalsIgnoreCase(str)) {
            return 2;
        }
        if ("lzss".equalsIgnoreCase(str)) {
            return 3;
        }
        return DEFAULT_COMPRESSION_TYPE;
    }

    /**
     * 스트림 버전 정보를 반환한다.
     *
     * @return 설정값, 설정값이 없거나 음수이면 DEFAULT_STREAM_VERSION
     */
    private static short findStreamVersion() {
        // getShort already returns the default for missing or unparsable input, and values outside
        // the short range fail parsing; this step only replaces negative numbers, so "-1" becomes
        // 3100 while "0" stays 0.
        int value = getShort(PROPERTY_STREAM_VERSION, DEFAULT_STREAM_VERSION);
        return value < 0 ? DEFAULT_STREAM_VERSION : (short) value;
    }

    /**
     * DataSet에 중복 컬럼 ID 허용 여부를 반환한다
     * @return DataSet에 컬럼 ID 중복이 허용되지 않으면 false
     */
    private static boolean findDuplicatedColumnId() {
        return getBoolean(PROPERTY_DUPLICATED_COLUMN_ID, DEFAULT_DUPLICATED_COLUMN_ID);
    }

    /**
     * column id 체크 사용 여부를 반환한다.
     * @return column id 체크 수행할지 여부(기본값은 true)
     */
    private static boolean findColumnIdCheck() {
        return getBoolean(PROPERTY_COLUMN_ID_CHECK, DEFAULT_COLUMN_ID_CHECK);
    }
    
    /**
     * Binary 데이터의 null byte (0x00)을 replace 할지 여부.
     * @return Binary 데이터의 null byte (0x00)을 replace 할지 여부(기본값은 false).
     */
    private static boolean findNullCharReplace() {
        return getBoolean(PROPERTY_NULL_CHAR_REPLACE, DEFAULT_NULL_CHAR_REPLACE);
    }
    
    /**
     * @return isNullCharReplace의 값이 true인 경우 replace할 char 값.
     */
    private static char findNullCharReplaceChar() {
        return getChar(PROPERTY_NULL_CHAR_REPLACE_CHAR, DEFAULT_NULL_CHAR_REPLACE_CHAR);
    }

    /**
     * 디버그 모드 설정값을 반환한다.
     *
     * @return 설정값 디버그 모드이면 true, 운영 모드이면 false, 설정값이 없으면 DEFAULT_DEBUG
     */
    private static boolean findDebug() {
        return getBoolean(PROPERTY_DEBUG, DEFAULT_DEBUG);
    }

    private static String getSystemCharset() {
        // Reports the encoding an OutputStreamWriter picks when none is given, which is the JVM
        // default charset. Data written to the null stream is discarded, so nothing is output.
        OutputStreamWriter out = new OutputStreamWriter(new NullOutputStream());
        String charset = out.getEncoding();
        try {
            // A close failure only affects this throwaway writer, so it is logged at info level
            // and the charset already read is still returned.
            out.close();
        } catch(IOException e) {
            if(log.isInfoEnabled()) log.info("시스템 문자셋 확인 오류", e);
        }
        return charset;
    }

    /**
     * Path를 정규화된 문자열로 반환한다.
     *
     * @param path 정규화할 대상 문자열
     * @return 정규화된 문자열
     */
    private static String normalizePath(String path) {
        if (isEmpty(path)) {
            return path;
        }
        // Converts the separator of the other platform to the local one; for example on Unix
        // "a\b\" becomes "a/b/" and then "a/b".
        char unexpectedChar = File.separatorChar == '/' ? '\\' : '/';
        String normalized = path;
        if(normalized.indexOf(unexpectedChar) != -1) {
            normalized = path.replace(unexpectedChar, File.separatorChar);
        }
        // remove trailing separator character if any
        int lastPos = normalized.length() - 1;
        // Only one trailing separator is removed, so "a//" becomes "a/"; a path that is just "/"
        // becomes the empty string.
        if(normalized.charAt(lastPos) == File.separatorChar) {
            normalized = normalized.substring(0, lastPos);
        }
        return normalized;
    }

    private static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    static {
        // 경로를 클래스 패스에서 찾는다.
        InputStream in = Platform.class.getResourceAsStream(PLATFORM_PROPERTIES);
        try (InputStream closing = in) {
            // 없으면 기본값을 쓴다.
            if (in != null) env.load(in);
        } catch (IOException e) {
            if(log.isErrorEnabled()) log.error("환경파일 적재 오류, in=" + in, e);
        }
        // 초기화한다.
        init();
    }
}
