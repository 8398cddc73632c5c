package com.st.stellar.component.API;

import com.st.stellar.component.Component;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * The editing domains of the open component editors, keyed by the URI of their component resource.
 */
public class ComponentAPI {

	/**
	 * Concurrent because editors register on the UI thread while addResources runs on the
	 * workspace job thread.
	 */
	private static final Map<String, EditingDomain> editingDomains = new ConcurrentHashMap<>();

	public static void addEditingDomain(String uri, EditingDomain editingDomain) {
		// A second editor on the same URI replaces the first entry, and removing either one
		// removes it.
		editingDomains.put(uri, editingDomain);
	}

	public static void removeEditingDomain(String uri) {
		editingDomains.remove(uri);
	}

	/**
	 * Resolves again the references of every editing domain. A file among the resources that failed
	 * to load before, because it did not exist, is read again.
	 */
	public static void addResources(Set<IResource> resources) {
		for (EditingDomain editingDomain : editingDomains.values()) {
			ResourceSet resourceSet = editingDomain.getResourceSet();
			for (IResource added : resources) {
				Resource resource = resourceSet
						.getResource(URI.createPlatformResourceURI(added.getFullPath().toString(), true), false);
				// An empty resource at that URI is what a failed load left. Unloading it lets the
				// resolve below load the file again.
				if (resource != null && resource.getContents().isEmpty()) {
					resource.unload();
				}
			}
			EcoreUtil.resolveAll(resourceSet);
		}
	}

	/**
	 * Resolves the references of the domain's first resource into other component files.
	 *
	 * @return the root Component of that resource, null when it has none
	 */
	public static EObject analyzeDependencies(EditingDomain editingDomain) {
		// Throws when the resource set holds no resource.
		Resource resource = editingDomain.getResourceSet().getResources().get(0);
		EcoreUtil.resolveAll(resource);
		// Only a root that is a Component counts; other roots are skipped.
		return resource.getContents().stream().filter(Component.class::isInstance).findFirst().orElse(null);
	}
}
