/*
 * Checks how Platform reads its settings. One test reads the values from platform.properties on
 * the test classpath and confirms that settings which are absent or do not parse fall back to the
 * given default. The other loads a second copy of the platform classes that cannot see the
 * properties file, to show that defaults alone still serve.
 */
package com.alvavia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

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
        // This setting exists but does not read as an int, so the default 7 is returned.
        assertEquals(7, Platform.getInt("bsbuilder.user", 7));
        assertTrue(Platform.getBoolean("platform.missing", true));
        assertNull(Platform.getPath("platform.missing"));
        // With no such setting in the file, the duplicated-column-id check stays on.
        assertTrue(Platform.checkDuplicatedColumnId());
    }

    @Test
    public void withoutPlatformPropertiesTheDefaultsServe() throws Exception {
        // The folder or jar that Platform itself was loaded from.
        URL classes = Platform.class.getProtectionDomain().getCodeSource().getLocation();
        // loads the platform classes anew, with platform.properties out of sight
        ClassLoader loader = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
            // Loads classes under com.alvavia.platform. from this loader first, so their static
            // settings are initialised again. Every other class is delegated to the parent as
            // usual.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("com.alvavia.platform."))
                    return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }

            // Hides only the properties resource. Every other resource lookup still goes to the
            // normal search.
            public URL getResource(String name) {
                return name.endsWith(Platform.PLATFORM_PROPERTIES) ? null : super.getResource(name);
            }
        };
        // Methods are called by reflection because this Platform is a different class from the one
        // compiled into the test. Without the file, getString gives null and getInt falls back to
        // 7.
        Class<?> platform = loader.loadClass(Platform.class.getName());
        assertNull(platform.getMethod("getString", String.class).invoke(null, "bsbuilder.url"));
        assertEquals(7, platform.getMethod("getInt", String.class, int.class).invoke(null, "platform.streamVersion", 7));
    }
}
