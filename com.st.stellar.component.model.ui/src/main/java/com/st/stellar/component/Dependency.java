package com.st.stellar.component;

/**
 * A dependency that a component editor declares for its root component; disposed when the editor
 * refreshes or closes.
 */
public interface Dependency {
	/**
	 * Called once before the editor clears its set at refresh or close.
	 */
	void dispose();
}
