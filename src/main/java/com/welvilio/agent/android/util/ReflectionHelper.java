/*
 * Reads hidden fields and calls hidden methods by name through reflection. field, method and
 * inClass only record settings and return the same helper. get and invoke then do the lookup,
 * starting at the chosen class and walking up through its superclasses, make the member accessible
 * and cast the result.
 */
package com.welvilio.agent.android.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Small fluent access to hidden fields and methods:
 * new ReflectionHelper(obj).field("name").inClass(C.class).get(T.class) and
 * new ReflectionHelper(obj).method("name", types...).invoke(R.class, args...).
 */
public final class ReflectionHelper {
    private final Object target;
    private String fieldName;
    private Class<?> owner;
    private String methodName;
    private Class<?>[] parameterTypes;

    public ReflectionHelper(Object target) {
        this.target = target;
        // A null target leaves no start class, so get and invoke fail with NoSuchFieldException or
        // NoSuchMethodException unless inClass names one; a static member can be reached that way.
        this.owner = target == null ? null : target.getClass();
    }

    public ReflectionHelper field(String name) {
        this.fieldName = name;
        return this;
    }

    /**
     * The class declaring the field or method, when it is a superclass of the target's class.
     */
    public ReflectionHelper inClass(Class<?> cls) {
        this.owner = cls;
        return this;
    }

    public ReflectionHelper method(String name, Class<?>... types) {
        this.methodName = name;
        this.parameterTypes = types;
        return this;
    }

    public <T> T get(Class<T> type) throws Exception {
        Field f = findField(owner, fieldName);
        f.setAccessible(true);
        // Class.cast returns null for a null value and throws ClassCastException on a mismatch.
        // For a primitive field, pass the wrapper class, because Field.get returns the value
        // boxed.
        return type.cast(f.get(target));
    }

    public <T> T invoke(Class<T> type, Object... args) throws Exception {
        Method m = findMethod(owner, methodName, parameterTypes);
        m.setAccessible(true);
        return type.cast(m.invoke(target, args));
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // The first class on the way up that declares the name wins, so a subclass field hides a
        // superclass field with the same name.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
