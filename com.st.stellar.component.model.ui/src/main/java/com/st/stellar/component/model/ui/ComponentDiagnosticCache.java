package com.st.stellar.component.model.ui;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecp.common.spi.cachetree.CachedTreeNode;
import org.eclipse.emfforms.spi.swt.treemasterdetail.diagnostic.DiagnosticCache;

public class ComponentDiagnosticCache extends DiagnosticCache {
	
	/**
	 * The constructor only passes input to DiagnosticCache.
	 */
	public ComponentDiagnosticCache (Notifier input) {
		super(input);
	}

	public void updateCache(EObject comp) {	
		// We add all the children of the component and we update the cache for each of them
		if (comp != null && comp.eResource() != null) {
			LinkedHashSet<EObject> updates = new LinkedHashSet<>();
			// Every object in the whole resource is collected, not only the descendants of comp.
			comp.eResource().getAllContents().forEachRemaining(t -> updates.add(t));
			for (EObject element : updates) {
				Diagnostic diagnostic = getDiagnostic(element);
				Set<EObject> update = this.update(element, diagnostic);
				// Adding to the set while the enhanced for loop iterates over it can throw
				// ConcurrentModificationException when the update returns objects not already
				// present.
				updates.addAll(update);
			}
			// Listeners receive every collected object in one notification.
			notifyValidationListeners(updates,true);
		}
	}

	/**
	 * Recursively refreshes the cached diagnostics of the children of the given object.
	 */
	@SuppressWarnings("unchecked")
	public Diagnostic cacheUpdate(EObject root) {
		// The lookup happens before the null check, so treeNode may be null for roots that have no
		// cached node.
		CachedTreeNode<Diagnostic> treeNode =  (CachedTreeNode<Diagnostic>) getNodes().get(root);

		if (root == null) {
			return this.getDefaultValue();
		}

		// Depth first: each child's display value is computed before it is stored in this node's
		// cache.
		root.eContents().stream().forEach( t-> treeNode.putIntoCache(t, this.cacheUpdate(t)) );

		return treeNode.getDisplayValue();
	}
}
