/*
 * Resolves which class a subclass's hierarchy passes to one type parameter of a generic ancestor,
 * following type variables through intermediate generic classes.
 */
package org.evtara.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for classes.
 */
public class ClassUtils {

    /**
     * The class that a subclass gives for a type parameter of a generic base class, e.g. the DTO
     * class of TemplateIdentifierMGR for BaseModule's first parameter.
     */
    public static Class<?> getTypeArgument(Class<?> clazz, Class<?> genericBase, int index) {
        // Maps each superclass's type variable to what its subclass passed, already resolved to a
        // concrete type where one is known.
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> current = clazz;
        while (current != null && current != genericBase) {
            Type superType = current.getGenericSuperclass();
            // current moves up first, so parameters belong to the superclass that receives the
            // arguments.
            current = current.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] parameters = current.getTypeParameters();
                for (int i = 0; i < arguments.length; i++) {
                    Type argument = arguments[i];
                    // Example: A extends B<Foo>, B<T> extends Base<T>; B's T binds to Foo, then
                    // Base's parameter, given T, resolves to Foo.
                    while (argument instanceof TypeVariable && bindings.containsKey(argument)) {
                        argument = bindings.get(argument);
                    }
                    bindings.put(parameters[i], argument);
                }
            }
        }
        // An ancestor that is not reached, or clazz equal to genericBase, yields null.
        Type result = current == null ? null : bindings.get(genericBase.getTypeParameters()[index]);
        // A parameterized argument such as List<String> gives its raw class List.
        if (result instanceof ParameterizedType) {
            result = ((ParameterizedType) result).getRawType();
        }
        return result instanceof Class ? (Class<?>) result : null;
    }
}
