package com.st.stellar.component;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * The component package, read from model/component.ecore and registered with EMF under its nsURI.
 */
public final class ComponentPackage {

	/**
	 * Its factory creates a {@link Component} for the EClass Component.
	 */
	public static final EPackage eINSTANCE = (EPackage) new ResourceSetImpl()
			.getResource(URI.createPlatformPluginURI("com.st.stellar.component.model.ui/model/component.ecore", true), true)
			.getContents().get(0);

	static {
		// Set in the static block, after eINSTANCE is loaded, so every object created through the
		// package uses this factory.
		eINSTANCE.setEFactoryInstance(new EFactoryImpl() {
			@Override
			protected EObject basicCreate(EClass eClass) {
				// Matched by class name; every other EClass still gets a plain dynamic object.
				return "Component".equals(eClass.getName()) ? new Component(eClass) : super.basicCreate(eClass);
			}
		});
	}

	/**
	 * Holds only static members and is never instantiated.
	 */
	private ComponentPackage() {
	}
}
