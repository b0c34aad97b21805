/*
 * Resolves a Properties profile of string keys into reflective handles for classes, methods and
 * fields, made accessible once at construction, then serves them by short key. Keys prefixed
 * class., method. and field. fill three maps under the key with its prefix cut, and other keys are
 * skipped. Callers then read and write fields and invoke methods by those short keys, and a called
 * method's unchecked exception reaches them unwrapped.
 */
package com.raldebex.kindscrystaloptimizer.compat;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RuntimeAccess {
	/**
	 * Matches each object type inside a JVM descriptor, capturing the class name between L and the
	 * semicolon.
	 */
	private static final Pattern CLASS_DESCRIPTOR = Pattern.compile("L([^;]+);");

	private final Map<String, Class<?>> classes = new HashMap<>();
	private final Map<String, Method> methods = new HashMap<>();
	private final Map<String, Field> fields = new HashMap<>();
	private final boolean intermediary;

	/**
	 * Any class, method or field that cannot be resolved aborts construction with an exception, so
	 * a built instance holds every binding its profile listed.
	 */
	public RuntimeAccess(Properties profile) throws ReflectiveOperationException {
		intermediary = "intermediary".equals(profile.getProperty("namespace"));

		for (String key : profile.stringPropertyNames()) {
			String value = profile.getProperty(key);
			if (key.startsWith("class.")) {
				classes.put(key.substring("class.".length()), Class.forName(className(value)));
			} else if (key.startsWith("method.")) {
				String[] parts = value.split("\\|", -1);
				Class<?> owner = Class.forName(className(parts[0]));
				// Only the parameter types are used for the lookup, but every type in the
				// descriptor, the return type included, must load on this class loader or parsing
				// fails.
				MethodType type = MethodType.fromMethodDescriptorString(descriptor(parts[2]), getClass().getClassLoader());
				Method method = owner.getDeclaredMethod(parts[1], type.parameterArray());
				method.setAccessible(true);
				methods.put(key.substring("method.".length()), method);
			} else if (key.startsWith("field.")) {
				// Only the owner and name parts are read, so the type part is never checked
				// against the field.
				String[] parts = value.split("\\|", -1);
				Field field = Class.forName(className(parts[0])).getDeclaredField(parts[1]);
				field.setAccessible(true);
				fields.put(key.substring("field.".length()), field);
			}
		}
	}

	/**
	 * Turns a slashed name into the dotted form Class.forName takes, so net/a/B becomes net.a.B.
	 */
	private String className(String name) {
		return name.replace('/', '.');
	}

	/**
	 * Rewrites dotted class names inside a descriptor to the slashed form MethodType expects, so
	 * (Lnet.a.B;)V becomes (Lnet/a/B;)V; quoteReplacement stops a $ in a nested class name being
	 * read as a group reference.
	 */
	private String descriptor(String source) {
		Matcher matcher = CLASS_DESCRIPTOR.matcher(source);
		StringBuilder target = new StringBuilder();
		while (matcher.find()) {
			matcher.appendReplacement(target, Matcher.quoteReplacement("L" + matcher.group(1).replace('.', '/') + ";"));
		}
		return matcher.appendTail(target).toString();
	}

	public Class<?> type(String key) {
		Class<?> value = classes.get(key);
		if (value == null) {
			throw new IllegalArgumentException("Missing class binding: " + key);
		}
		return value;
	}

	public Method method(String key) {
		Method method = methods.get(key);
		if (method == null) {
			throw new IllegalArgumentException("Missing method binding: " + key);
		}
		return method;
	}

	/**
	 * Static methods are called with a null target, which Method.invoke ignores.
	 */
	public Object call(String key, Object target, Object... arguments) {
		return invoke(method(key), target, arguments);
	}

	public Object get(String key, Object target) {
		try {
			return fields.get(key).get(target);
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException("Could not read " + key, exception);
		}
	}

	public void set(String key, Object target, Object value) {
		try {
			fields.get(key).set(target, value);
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException("Could not write " + key, exception);
		}
	}

	/**
	 * An unchecked exception or Error thrown by the called method is rethrown as itself, so
	 * callers catching RuntimeException see the game's own exception; checked causes are wrapped
	 * in IllegalStateException.
	 */
	public static Object invoke(Method method, Object target, Object... arguments) {
		try {
			return method.invoke(target, arguments);
		} catch (InvocationTargetException exception) {
			Throwable cause = exception.getCause();
			if (cause instanceof RuntimeException runtime) {
				throw runtime;
			}
			if (cause instanceof Error error) {
				throw error;
			}
			throw new IllegalStateException("Call failed: " + method, cause);
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException("Call inaccessible: " + method, exception);
		}
	}
}
