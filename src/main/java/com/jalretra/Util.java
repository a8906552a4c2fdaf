/*
 * Walks a web application's WEB-INF directory, turns each class file and jar entry it finds into a
 * class name, and, for each such class that this class's loader has already loaded, sets its
 * static final reference fields to null. nullAllLoadedStaticFields checks the directories and
 * totals the counts, nullStaticFieldsIfLoaded does the lookup and the writes for one class, and
 * convertPathToClassName maps a path to a name. Classes not yet loaded are left alone rather than
 * loaded.
 */
package com.jalretra;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import sun.misc.Unsafe;

public class Util {
    /**
     * Matches a trailing .class, optionally followed by one CR or LF.
     */
    private static final Pattern dotClassSuffix = Pattern.compile("\\.class(\\r|\\n)?$");
    private static final Pattern slash = Pattern.compile("/");
    
    public static void nullAllLoadedStaticFields(File webinf) throws IOException {
        int count = 0; 
        // WEB-INF and its lib and classes subdirectories must all exist, or an
        // IllegalArgumentException naming the missing path is thrown.
        if (!webinf.isDirectory()){
            throw new IllegalArgumentException(webinf.getAbsolutePath());
        }
        File libdir = new File(webinf, "lib");
        if (!libdir.isDirectory()){
            throw new IllegalArgumentException(libdir.getAbsolutePath());
        }
        File classesDir = new File(webinf, "classes");
        if (!classesDir.isDirectory()){
            throw new IllegalArgumentException(classesDir.getAbsolutePath());
        }
        // Only files directly inside classes are listed, with no descent into subdirectories, so a
        // file Foo.class yields the name Foo.
        File[] files = classesDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".class");
            }
        });
        
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Makes the path relative to classes by cutting the classes path and the separator
            // after it off the front.
            String fullyQualifiedPath = file.getAbsolutePath().substring(classesDir.getAbsolutePath().length() + 1);
            count += nullStaticFieldsIfLoaded(fullyQualifiedPath);
        }
        
        files = libdir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar");
            }
        });
        
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            JarFile jar = new JarFile(file);
            try {
            Enumeration en = jar.entries();
            while (en.hasMoreElements()) {
                JarEntry entry = (JarEntry) en.nextElement();
                // Any entry whose name contains .class anywhere is taken; for example
                // com/x/Foo.class is looked up as com.x.Foo.
                if (entry.getName().indexOf(".class") != -1){
                    count += nullStaticFieldsIfLoaded(entry.getName());
                }
            }
            } finally {
                // The jar is closed even if reading its entries throws.
                jar.close();
            }
        }
        System.err.println("nulled " + count + " statics");
    }

    private static int nullStaticFieldsIfLoaded(String path) {
        String className = convertPathToClassName(path);
        // Logging classes are never touched, and among org.logicalcobwebs classes only
        // ReflectUtils is processed.
        if (className.startsWith("org.apache.log4j.") ||
            className.startsWith("org.apache.commons.logging.")){
            return 0;
        } 
        if (className.startsWith("org.logicalcobwebs.") && !className.equals("org.logicalcobwebs.cglib.core.ReflectUtils")){
            return 0;
        }
        try {
            ClassLoader classLoader = Util.class.getClassLoader();
            // findLoadedClass is protected, so it is called by reflection; it returns null for a
            // class this loader has not loaded, and the method then returns 0 without loading
            // anything.
            Method findLoadedClass = ClassLoader.class.getDeclaredMethod("findLoadedClass", new Class[] { String.class });
            findLoadedClass.setAccessible(true);
            Class clazz = (Class) findLoadedClass.invoke(classLoader, new Object[] { className });
            if (clazz == null) {
                return 0;
            }
            int count = 0;
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                int mods = field.getModifiers();
                
                // Only static final fields of reference type are nulled; primitive fields and
                // non-final statics are left as they are.
                if (Modifier.isStatic(mods) && Modifier.isFinal(mods) && !field.getType().isPrimitive()){
                    // skip synthetic fields
                    if (field.getName().indexOf("$") != -1){
                        continue;
                    }
                    // Field.set refuses a static final field even after setAccessible, so the
                    // write goes through Unsafe at the field's static base and offset. Any failure
                    // falls to the catch below, which reports 0 for the class even if earlier
                    // fields were already nulled.
                    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), null);
                    count++;
                }
            }
            System.err.println("Nulled " + count + " statics in: " + className);
            return count;
        } catch (Throwable e) {
            System.err.println(className + ": " + e.getMessage());
            return 0;
        }
    }

    private static String convertPathToClassName(String path) {
        // The suffix is removed before slashes become dots, so com/x/Foo.class becomes com.x.Foo.
        return slash.matcher(dotClassSuffix.matcher(path).replaceAll("")).replaceAll(".");
    }

}
