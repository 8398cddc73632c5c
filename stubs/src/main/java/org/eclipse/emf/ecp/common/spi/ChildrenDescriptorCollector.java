/*
 * Stands in for ECP's ChildrenDescriptorCollector: the new child descriptors of an object.
 */
package org.eclipse.emf.ecp.common.spi;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;

public class ChildrenDescriptorCollector {
	public Collection<?> getDescriptors(EObject eObject) {
		return AdapterFactoryEditingDomain.getEditingDomainFor(eObject).getNewChildDescriptors(eObject, null);
	}
}
