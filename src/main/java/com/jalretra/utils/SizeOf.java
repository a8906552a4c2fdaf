/*
 * Gives a rough byte count for everything reachable from an object, using fixed costs: 16 bytes
 * per object or array header, 8 per reference, plus primitive sizes by type. Maps and collections
 * are walked through their public iteration rather than their internal fields, strings are charged
 * two bytes per char, and other objects are walked field by field up their class chain.
 * humanReadable turns such a count into a short label.
 */
package com.jalretra.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Estimates how much memory an object graph holds, for the debug log of the caches.
 */
public class SizeOf {

    /**
     * Flat cost charged for every object, array and map entry, whatever the real JVM layout.
     */
    private static final int HEADER = 16;
    private static final int REFERENCE = 8;

    /**
     * Walks the graph reachable from root without recursion, counting each object once.
     */
    public static long iterativeSizeOf(Object root) throws IllegalAccessException {
        // Identity, not equals, decides whether an object was seen, so two equal but distinct
        // strings are both counted and a cycle ends on revisit.
        IdentityHashMap seen = new IdentityHashMap();
        List stack = new ArrayList();
        stack.add(root);
        long size = 0;
        while (!stack.isEmpty()) {
            // Pops from the end, so the walk is depth-first; a null element or field costs nothing
            // beyond the reference already charged for it.
            Object o = stack.remove(stack.size() - 1);
            if (o == null || seen.containsKey(o)) {
                continue;
            }
            seen.put(o, o);
            Class c = o.getClass();
            if (c.isArray()) {
                int length = Array.getLength(o);
                Class type = c.getComponentType();
                // Example: an int[10] costs 16 + 10*4 = 56; a String[10] costs 16 + 10*8 = 96,
                // plus its strings once they are popped.
                size += HEADER + (long) length * (type.isPrimitive() ? primitiveSize(type) : REFERENCE);
                if (!type.isPrimitive()) {
                    for (int i = 0; i < length; i++) {
                        stack.add(Array.get(o, i));
                    }
                }
                continue;
            }
            size += HEADER;
            if (o instanceof Map) {
                for (Iterator i = ((Map) o).entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    // Each entry is charged as a small object with two references, then its key
                    // and value are queued.
                    size += HEADER + 2 * REFERENCE;
                    stack.add(e.getKey());
                    stack.add(e.getValue());
                }
            } else if (o instanceof Collection) {
                for (Iterator i = ((Collection) o).iterator(); i.hasNext();) {
                    size += REFERENCE;
                    stack.add(i.next());
                }
            } else if (o instanceof String) {
                // Example: "abc" costs 16 + 2*3 = 22; the string's own fields are not walked.
                size += 2L * ((String) o).length();
            } else {
                // Walks the declared fields of the class and then of each superclass; statics are
                // skipped as they belong to no instance.
                for (; c != null; c = c.getSuperclass()) {
                    Field[] fields = c.getDeclaredFields();
                    for (int i = 0; i < fields.length; i++) {
                        Field f = fields[i];
                        if (Modifier.isStatic(f.getModifiers())) {
                            continue;
                        }
                        if (f.getType().isPrimitive()) {
                            size += primitiveSize(f.getType());
                        } else {
                            size += REFERENCE;
                            try {
                                f.setAccessible(true);
                            } catch (RuntimeException closed) {
                                // a field its module does not open (java.util.Date's): counted, not walked
                                continue;
                            }
                            stack.add(f.get(o));
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * long and double 8, int and float 4, short and char 2, anything else (byte, boolean) 1.
     */
    private static int primitiveSize(Class type) {
        if (type == long.class || type == double.class) {
            return 8;
        } else if (type == int.class || type == float.class) {
            return 4;
        } else if (type == short.class || type == char.class) {
            return 2;
        }
        return 1;
    }

    /**
     * Bytes as B, KB, MB or GB with one decimal.
     */
    public static String humanReadable(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = { "KB", "MB", "GB", "TB" };
        double value = bytes;
        int unit = -1;
        // Divides by 1024 until below 1024 or at TB: 1536 gives 1.5 KB, 5,242,880 gives 5.0 MB;
        // String.format uses the default locale's decimal mark.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format("%.1f %s", new Object[] { new Double(value), units[unit] });
    }
}
