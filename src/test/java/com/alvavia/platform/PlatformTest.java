package com.alvavia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class PlatformTest {

    @Test
    public void settingsComeFromPlatformPropertiesWithDefaultsWhereSilent() {
        assertEquals("utf-8", Platform.getCharset());
        assertEquals(3100, Platform.getInt("platform.streamVersion"));
        assertEquals(3100, Platform.getStreamVersion());
        assertFalse(Platform.getBoolean("platform.debug", true));
        assertEquals(File.separator + "WEB-INF" + File.separator + "template", Platform.getPath("bsbuilder.templatePath"));
        assertEquals("", Platform.getString("bsbuilder.password"));

        // silent or unreadable settings give the default
        assertEquals(7, Platform.getInt("platform.missing", 7));
        assertEquals(7, Platform.getInt("bsbuilder.user", 7));
        assertTrue(Platform.getBoolean("platform.missing", true));
        assertNull(Platform.getPath("platform.missing"));
        assertTrue(Platform.checkDuplicatedColumnId());
    }
}
