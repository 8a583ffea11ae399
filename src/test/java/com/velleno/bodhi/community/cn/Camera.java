/*
 * Empties FileProvider's private static root cache by reflection, holding the map's own lock while
 * clearing it, so the next FileProvider lookup reads its roots again for the current test's
 * folders.
 */
package com.velleno.bodhi.community.cn;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Each Robolectric test has its own external files folder, but FileProvider keeps the roots it
 * read first for the whole run: tests that take a photo let it read them again.
 */
public class Camera {

    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }
}
