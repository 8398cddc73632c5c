/*
 * Stands in for EMF Forms' DiagnosticCache: the validation result of each object under an input,
 * kept in a tree whose nodes show the worst of themselves and their children.
 */
package org.eclipse.emfforms.spi.swt.treemasterdetail.diagnostic;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecp.common.spi.cachetree.CachedTreeNode;

public class DiagnosticCache {

	/**
	 * Told which objects were revalidated.
	 */
	public interface ValidationListener {
		void revalidationOccurred(Collection<EObject> objects, boolean potentialStructuralChange);
	}

	/**
	 * Validates an object alone; its children have nodes of their own.
	 */
	private static final Diagnostician DIAGNOSTICIAN = new Diagnostician() {
		@Override
		protected boolean doValidateContents(EObject eObject, DiagnosticChain diagnostics, Map<Object, Object> context) {
			return true;
		}
	};

	private final Map<EObject, CachedTreeNode<Diagnostic>> nodes = new HashMap<>();
	private final List<ValidationListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Validates every object under the input, a resource set, a resource or an object.
	 */
	public DiagnosticCache(Notifier input) {
		// This stub validates only here, unlike EMF Forms, which also revalidates on model changes
		// and tells its listeners; here listeners hear only through notifyValidationListeners.
		EcoreUtil.<Object> getAllContents(List.of(input), false).forEachRemaining(object -> {
			if (object instanceof EObject eObject) {
				update(eObject, getDiagnostic(eObject));
			}
		});
	}

	protected Diagnostic getDiagnostic(Object object) {
		return object instanceof EObject eObject ? DIAGNOSTICIAN.validate(eObject) : getDefaultValue();
	}

	public Diagnostic getDefaultValue() {
		return Diagnostic.OK_INSTANCE;
	}

	public Map<EObject, CachedTreeNode<Diagnostic>> getNodes() {
		return nodes;
	}

	/**
	 * The worst diagnostic of the object and its children, OK for an object with none.
	 */
	public Diagnostic getCachedValue(Object object) {
		CachedTreeNode<Diagnostic> node = nodes.get(object);
		return node == null ? getDefaultValue() : node.getDisplayValue();
	}

	/**
	 * Stores the object's own diagnostic and hands its display value up to its containers.
	 *
	 * @return the object and the containers whose display severity changed
	 */
	public Set<EObject> update(EObject object, Diagnostic value) {
		Set<EObject> changed = new LinkedHashSet<>();
		CachedTreeNode<Diagnostic> node = node(object);
		int before = node.getDisplayValue().getSeverity();
		node.setValue(value);
		for (EObject child = object; child != null; child = child.eContainer()) {
			if (node.getDisplayValue().getSeverity() != before) {
				changed.add(child);
			}
			if (child.eContainer() != null) {
				CachedTreeNode<Diagnostic> parent = node(child.eContainer());
				before = parent.getDisplayValue().getSeverity();
				parent.putIntoCache(child, node.getDisplayValue());
				node = parent;
			}
		}
		return changed;
	}

	private CachedTreeNode<Diagnostic> node(EObject object) {
		return nodes.computeIfAbsent(object, key -> new CachedTreeNode<>(getDefaultValue(),
				(first, second) -> first.getSeverity() >= second.getSeverity() ? first : second));
	}

	public void registerValidationListener(ValidationListener listener) {
		listeners.add(listener);
	}

	public void notifyValidationListeners(Set<EObject> objects, boolean potentialStructuralChange) {
		listeners.forEach(listener -> listener.revalidationOccurred(objects, potentialStructuralChange));
	}
}
