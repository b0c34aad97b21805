/*
 * Tests RuntimeAccess, which is built from a Properties profile. Keys are prefixed class., method.
 * or field. and values read owner|name|descriptor. Members are then reached by the short name
 * after the prefix. The tests cover binding, lookup of unknown names, how exceptions from called
 * methods come back, and members that fail to resolve.
 */
package com.raldebex.kindscrystaloptimizer.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RuntimeAccessTest {
	/**
	 * Reads the arguments as key, value pairs; an odd count would fail on the missing value.
	 */
	private static RuntimeAccess access(String... entries) throws ReflectiveOperationException {
		Properties profile = new Properties();
		for (int index = 0; index < entries.length; index += 2) {
			profile.setProperty(entries[index], entries[index + 1]);
		}
		return new RuntimeAccess(profile);
	}

	@Test
	void bindsClassesMethodsAndStaticAndInstanceFields() throws ReflectiveOperationException {
		RuntimeAccess access = access(
				"class.list", "java.util.ArrayList",
				"method.entry", "java.util.Map|entry|(Ljava/lang/Object;Ljava/lang/Object;)Ljava/util/Map$Entry;",
				"method.length", "java/lang/String|length|()I",
				"field.max", "java.lang.Integer|MAX_VALUE|I",
				"field.x", "java.awt.Point|x|I");
		assertEquals(ArrayList.class, access.type("list"));
		// Static members take null as their receiver, here for Map.entry and below for
		// Integer.MAX_VALUE.
		assertEquals(Map.entry("k", "v"), access.call("entry", null, "k", "v"));
		assertEquals(3, access.call("length", "abc"));
		assertEquals(Integer.MAX_VALUE, access.get("max", null));
		Point point = new Point();
		access.set("x", point, 5);
		assertEquals(5, access.get("x", point));
	}

	@Test
	void missingBindingThrowsIllegalArgumentException() throws ReflectiveOperationException {
		RuntimeAccess access = access();
		// Neither name was ever bound, so each lookup fails rather than returning null.
		assertThrows(IllegalArgumentException.class, () -> access.type("player"));
		assertThrows(IllegalArgumentException.class, () -> access.call("player.uuid", null));
	}

	@Test
	void callRethrowsARuntimeExceptionAndWrapsACheckedOne() throws ReflectiveOperationException {
		RuntimeAccess access = access(
				"method.parse", "java.lang.Integer|parseInt|(Ljava/lang/String;)I",
				"method.load", "java.lang.Class|forName|(Ljava/lang/String;)Ljava/lang/Class;");
		// An unchecked exception from the target comes out as it is, but a checked one arrives
		// wrapped in IllegalStateException with the original as its cause.
		assertThrows(NumberFormatException.class, () -> access.call("parse", null, "x"));
		IllegalStateException failure = assertThrows(IllegalStateException.class, () -> access.call("load", null, "no.Such"));
		assertInstanceOf(ClassNotFoundException.class, failure.getCause());
	}

	@Test
	void unresolvedMemberFailsTheConstruction() {
		// Members resolve while the constructor runs, so a bad entry fails construction with the
		// matching reflective exception.
		assertThrows(ClassNotFoundException.class, () -> access("class.x", "no.Such"));
		assertThrows(NoSuchMethodException.class, () -> access("method.x", "java.lang.String|noSuch|()V"));
		assertThrows(NoSuchFieldException.class, () -> access("field.x", "java.lang.String|noSuch|I"));
	}
}
