package com.beldetia.util.sizeinfo;

import beldetia.agent.NoSize;
import beldetia.agent.ObjectSizeInfo;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Sums the sizes of the objects reachable from a root, each counted once: headers, fields and
 * array elements by the sizes of {@link SizeConstants}. Static fields, fields marked
 * {@link NoSize}, classes and objects whose fields cannot be read (JDK internals) are not
 * followed; the latter count with their header only.
 */
public class DeepSizeWalker implements SizeInfo, ObjectSizeInfo {

    @Override
    public long deepSizeOf(Object root) {
        Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
        Deque<Object> todo = new ArrayDeque<Object>();
        if (root != null) {
            todo.push(root);
        }
        long total = 0;
        while (!todo.isEmpty()) {
            Object o = todo.pop();
            if (seen.put(o, Boolean.TRUE) != null || o instanceof Class) {
                continue;
            }
            Class<?> c = o.getClass();
            if (c.isArray()) {
                int n = Array.getLength(o);
                Class<?> e = c.getComponentType();
                total += SizeConstants.roundUp(SizeConstants.ARRAY_HEADER_SIZE + (long) n * sizeOf(e));
                if (!e.isPrimitive()) {
                    for (int i = 0; i < n; i++) {
                        Object v = Array.get(o, i);
                        if (v != null) {
                            todo.push(v);
                        }
                    }
                }
                continue;
            }
            long size = SizeConstants.OBJECT_HEADER_SIZE;
            for (; c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    size += sizeOf(f.getType());
                    if (f.getType().isPrimitive() || f.isAnnotationPresent(NoSize.class)) {
                        continue;
                    }
                    try {
                        f.setAccessible(true);
                        Object v = f.get(o);
                        if (v != null) {
                            todo.push(v);
                        }
                    } catch (RuntimeException | IllegalAccessException e) {
                        // not readable (a JDK internal): counted without what it holds
                    }
                }
            }
            total += SizeConstants.roundUp(size);
        }
        return total;
    }

    private static int sizeOf(Class<?> t) {
        if (t == long.class || t == double.class) {
            return 8;
        } else if (t == int.class || t == float.class) {
            return 4;
        } else if (t == short.class || t == char.class) {
            return 2;
        } else if (t == byte.class || t == boolean.class) {
            return 1;
        }
        return SizeConstants.REFERENCE_SIZE;
    }
}
