/*
 * Stands in for EMF Forms' LabelDecoratorProvider: the owner of a tree's label decorator.
 */
package org.eclipse.emfforms.spi.swt.treemasterdetail;

public interface LabelDecoratorProvider {
	void dispose();
}
