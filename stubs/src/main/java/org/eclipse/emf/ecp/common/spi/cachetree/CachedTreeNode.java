/*
 * Stands in for ECP's CachedTreeNode: a node's own value and the cached values of its children.
 */
package org.eclipse.emf.ecp.common.spi.cachetree;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BinaryOperator;

public class CachedTreeNode<T> {

	private T value;
	private final Map<Object, T> cache = new HashMap<>();
	private final BinaryOperator<T> worst;

	/**
	 * The display value is the worst, as the given operator picks it, of the own value and the
	 * children's.
	 */
	public CachedTreeNode(T value, BinaryOperator<T> worst) {
		this.value = value;
		this.worst = worst;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public void putIntoCache(Object key, T value) {
		cache.put(key, value);
	}

	public T getDisplayValue() {
		return cache.values().stream().reduce(value, worst);
	}
}
