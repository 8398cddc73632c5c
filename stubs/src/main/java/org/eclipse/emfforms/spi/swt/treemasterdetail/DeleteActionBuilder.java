/*
 * Stands in for EMF Forms' DeleteActionBuilder, which the menu listener takes unused.
 */
package org.eclipse.emfforms.spi.swt.treemasterdetail;

public interface DeleteActionBuilder {
}
