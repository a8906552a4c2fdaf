/*
 * Builds a temporary WEB-INF with classes and lib folders, and puts an empty jar entry whose path
 * names the nested Holder class into lib/app.jar. It then runs Util.nullAllLoadedStaticFields and
 * reads Holder.VALUE back by reflection.
 */
package com.jalretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/**
 * Util.nullAllLoadedStaticFields: the static final reference fields of the loaded classes that a
 * webapp's WEB-INF lists are set to null.
 */
public class UtilTest {

    static class Holder {
        static final Object VALUE = new Object();
    }

    @Test
    public void staticFinalFieldsOfLoadedClassesAreNulled() throws Exception {
        // Reading VALUE first makes Holder loaded and initialised before the call, with a real
        // object in the field.
        assertEquals(Object.class, Holder.VALUE.getClass());
        File webinf = Files.createTempDirectory("webinf").toFile();
        new File(webinf, "classes").mkdir();
        new File(webinf, "lib").mkdir();
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(webinf, "lib/app.jar")));
        jar.putNextEntry(new JarEntry("com/jalretra/UtilTest$Holder.class"));
        jar.close();
        Util.nullAllLoadedStaticFields(webinf);
        assertNull(Holder.class.getDeclaredField("VALUE").get(null));
    }
}
