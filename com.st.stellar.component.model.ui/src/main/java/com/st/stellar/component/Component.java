package com.st.stellar.component;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * A component of the model, an instance of the EClass Component of model/component.ecore.
 */
public class Component extends DynamicEObjectImpl {

	/**
	 * Package-private, so only the factory in ComponentPackage creates instances.
	 */
	Component(EClass eClass) {
		super(eClass);
	}
}
