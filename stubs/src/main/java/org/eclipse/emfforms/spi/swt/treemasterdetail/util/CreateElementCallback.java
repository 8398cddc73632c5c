/*
 * Stands in for EMF Forms' CreateElementCallback, which the editor hands on unused.
 */
package org.eclipse.emfforms.spi.swt.treemasterdetail.util;

public interface CreateElementCallback {
}
