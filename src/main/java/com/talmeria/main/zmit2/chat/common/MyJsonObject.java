package com.talmeria.main.zmit2.chat.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fills a bean from a JSON object by field name: each key sets the field of the same name (in the
 * class or its superclasses). Keys without a field are ignored; values are converted to the
 * field's type, so "12" fills an int field.
 */
public class MyJsonObject {

	/**
	 * Builds an instance of clazz (which needs a public no-argument constructor) from json.
	 * Throws when the instance cannot be made or a value does not fit its field.
	 */
	public static Object toBean(JSONObject json, Class<?> clazz)
			throws InstantiationException, IllegalAccessException {
		Object bean = clazz.newInstance();
		if (json == null) {
			return bean;
		}
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Field field = findField(clazz, key);
			if (field == null) {
				continue;
			}
			Object value = json.opt(key);
			if (value == null || value == JSONObject.NULL) {
				continue;
			}
			field.setAccessible(true);
			setValue(bean, field, value);
		}
		return bean;
	}

	private static Field findField(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
					return field;
				}
				return null;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static void setValue(Object bean, Field field, Object value)
			throws IllegalAccessException {
		Class<?> type = field.getType();
		String text = value.toString();
		if (type == String.class) {
			field.set(bean, text);
		} else if (type == int.class || type == Integer.class) {
			field.set(bean, value instanceof Number ? ((Number) value).intValue()
					: Integer.parseInt(text.trim()));
		} else if (type == long.class || type == Long.class) {
			field.set(bean, value instanceof Number ? ((Number) value).longValue()
					: Long.parseLong(text.trim()));
		} else if (type == double.class || type == Double.class) {
			field.set(bean, value instanceof Number ? ((Number) value).doubleValue()
					: Double.parseDouble(text.trim()));
		} else if (type == float.class || type == Float.class) {
			field.set(bean, value instanceof Number ? ((Number) value).floatValue()
					: Float.parseFloat(text.trim()));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(bean, value instanceof Boolean ? (Boolean) value
					: ("1".equals(text) || "true".equalsIgnoreCase(text)));
		} else if (type.isInstance(value)) {
			field.set(bean, value);
		}
	}
}
