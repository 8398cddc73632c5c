package com.st.stellar.component;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * An adapter that callers attach to model objects; a component editor detaches it on close.
 */
public class DerivedAttributesNotifier extends AdapterImpl {

	/**
	 * Detaches every DerivedAttributesNotifier from the object.
	 */
	public static void remove(EObject object) {
		// Removes every such adapter, not only the first, and does nothing when none is attached.
		object.eAdapters().removeIf(DerivedAttributesNotifier.class::isInstance);
	}
}
