/*
 * Keeps one instance per class in a static map. get builds it on first request through the class's
 * no-arg constructor, made accessible so private ones work, and casts it to the requested type.
 */
package cn.brivovia.game9.model.db;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance per DAO class, built on first request through its private no-arg constructor.
 */
public class ServiceLocator {
	private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	protected ServiceLocator() {
	}

	/**
	 * synchronized, so concurrent first calls create only one instance; on failure nothing is
	 * cached and a later call tries again.
	 */
	public static synchronized <T> T get(Class<T> type) {
		Object instance = instances.get(type);
		if (instance == null) {
			try {
				Constructor<T> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				instance = constructor.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot create " + type.getName(), e);
			}
			instances.put(type, instance);
		}
		return type.cast(instance);
	}
}
