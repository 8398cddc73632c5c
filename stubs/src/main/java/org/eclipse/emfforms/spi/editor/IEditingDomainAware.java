/*
 * Stands in for EMF Forms' IEditingDomainAware: a toolbar action that is given the editor's domain.
 */
package org.eclipse.emfforms.spi.editor;

import org.eclipse.emf.edit.domain.EditingDomain;

public interface IEditingDomainAware {
	void setEditingDomain(EditingDomain editingDomain);
}
