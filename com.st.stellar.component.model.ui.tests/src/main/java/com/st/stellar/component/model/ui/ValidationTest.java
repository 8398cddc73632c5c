/*
 * Tests the diagnostic cache and the label decorator on a model built in memory. The model is a
 * root Component holding a valid sub-component and a Dependency with no component, placed in a
 * plain ResourceImpl. The cache test checks that revalidating one object notifies listeners with
 * all three objects and that the root shows its worst child's severity. The decorator test checks
 * the text marks and that disposing the provider stops change events.
 */
package com.st.stellar.component.model.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.st.stellar.component.ComponentPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

class ValidationTest {

	private final Resource resource = new ResourceImpl();
	private final EObject root = create("Component");
	private final EObject valid = create("Component");
	private final EObject dependency = create("Dependency");

	/**
	 * A root with a valid sub-component and a dependency on no component.
	 */
	@SuppressWarnings("unchecked")
	ValidationTest() {
		((List<EObject>) root.eGet(root.eClass().getEStructuralFeature("components"))).add(valid);
		((List<EObject>) root.eGet(root.eClass().getEStructuralFeature("dependencies"))).add(dependency);
		resource.getContents().add(root);
	}

	private static EObject create(String eClass) {
		// Creates instances through the package's factory, so "Component" yields a Component
		// object.
		return EcoreUtil.create((EClass) ComponentPackage.eINSTANCE.getEClassifier(eClass));
	}

	@Test
	void updateCacheRevalidatesTheResourceAndCacheUpdateShowsTheWorst() {
		ComponentDiagnosticCache cache = new ComponentDiagnosticCache(resource);
		List<Set<EObject>> notified = new ArrayList<>();
		cache.registerValidationListener((objects, structural) -> notified.add(Set.copyOf(objects)));
		cache.updateCache(valid);
		// Revalidating the sub-component reports all three objects in one notification.
		assertEquals(List.of(Set.of(root, valid, dependency)), notified);
		// The root shows ERROR only because its dependency has no component. The valid child stays
		// OK.
		assertEquals(Diagnostic.ERROR, cache.cacheUpdate(root).getSeverity());
		assertEquals(Diagnostic.OK, cache.cacheUpdate(valid).getSeverity());
		// Pointing the dependency at a component and revalidating clears the error up to the root.
		dependency.eSet(dependency.eClass().getEStructuralFeature("component"), valid);
		cache.updateCache(valid);
		assertEquals(Diagnostic.OK, cache.cacheUpdate(root).getSeverity());
	}

	@Test
	void theDecoratorMarksInvalidLabelsUntilDisposed() {
		ComponentValidationLabelDecoratorProvider provider = new ComponentValidationLabelDecoratorProvider(resource) {
			{
				// The instance initializer replaces the provider's decorator with one reading the
				// provider's cache.
				decorator = new ComponentValidationServiceLabelDecorator(cache);
			}
		};
		ComponentValidationServiceLabelDecorator decorator = provider.decorator;
		// An ERROR appends " (error)". An OK element gets null, so the label stays unchanged.
		assertEquals("Dependency (error)", decorator.decorateText("Dependency", dependency));
		assertNull(decorator.decorateText("Component", valid));
		List<Object> changed = new ArrayList<>();
		decorator.addListener(changed::add);
		decorator.revalidationOccurred(Set.of(dependency), false);
		provider.dispose();
		decorator.revalidationOccurred(Set.of(dependency), false);
		// The first revalidation fires one event. After dispose the second fires none, so exactly
		// one was received.
		assertEquals(1, changed.size());
	}
}
