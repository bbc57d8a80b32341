package com.mimerio.util;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.mimerio.annotations.Scriptable;

/**
 * Class and reflection helpers: the caller's place in the stack, the class loader for resources,
 * and options objects filled from script key/value pairs.
 */
public final class ClassUtil
{
	private static ClassLoader classLoader = null;

	private ClassUtil()
	{
	}

	/**
	 * @param depth 0 for the method calling this one, 1 for its caller, and so on.
	 * @return That method as "a.b.C.m(C.java:12)".
	 */
	public static String getCallingMethod(int depth)
	{
		return new Throwable().getStackTrace()[depth + 1].toString();
	}

	/**
	 * Chooses the class loader for resources: the thread's context loader under Web Start, else the
	 * loader of these classes.
	 */
	public static void initClassLoaderStrategy()
	{
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		classLoader = (Environment.isWebStartApp() && context != null) ? context : ClassUtil.class.getClassLoader();
	}

	public static ClassLoader getClassLoader()
	{
		return (classLoader == null) ? ClassUtil.class.getClassLoader() : classLoader;
	}

	/**
	 * @return The public {@link Scriptable} field of the class with that name (case ignored), or null.
	 */
	private static Field getScriptable(Class<?> optionsClass, String key)
	{
		for (Field field : optionsClass.getFields()) {
			if (field.getName().equalsIgnoreCase(key) && field.isAnnotationPresent(Scriptable.class)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * @return Whether the class has a public {@link Scriptable} field named <code>key</code> (case ignored).
	 */
	public static boolean findScriptable(Class<?> optionsClass, String key)
	{
		return getScriptable(optionsClass, key) != null;
	}

	/**
	 * Makes an object of the class with its no-argument constructor and sets the Scriptable field
	 * named by each key to the value at the same index, converted to the field's type (String,
	 * String[], int, boolean, byte[] as UTF-8, or an enum by its name).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object createAndSetValues(Class<?> optionsClass, List<String> keys, List<Object> values) throws Exception
	{
		Object options = optionsClass.getDeclaredConstructor().newInstance();
		for (int i = 0; i < keys.size(); i++) {
			Field field = getScriptable(optionsClass, keys.get(i));
			if (field == null) {
				throw new NoSuchFieldException(keys.get(i));
			}
			Object value = values.get(i);
			Class<?> type = field.getType();
			if (value == null || type.isInstance(value)) {
				field.set(options, value);
			} else if (type == String.class) {
				field.set(options, value.toString());
			} else if (type == String[].class) {
				field.set(options, new String[] { value.toString() });
			} else if (type == int.class) {
				field.setInt(options, (value instanceof Number) ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim()));
			} else if (type == boolean.class) {
				field.setBoolean(options, (value instanceof Number) ? ((Number) value).intValue() != 0 : Boolean.parseBoolean(value.toString().trim()));
			} else if (type == byte[].class) {
				field.set(options, value.toString().getBytes(StandardCharsets.UTF_8));
			} else if (type.isEnum()) {
				String name = value.toString().trim();
				try {
					field.set(options, Enum.valueOf((Class<Enum>) type, name));
				} catch (IllegalArgumentException ex) {
					field.set(options, Enum.valueOf((Class<Enum>) type, name.toUpperCase()));
				}
			} else {
				field.set(options, value);
			}
		}
		return options;
	}
}
