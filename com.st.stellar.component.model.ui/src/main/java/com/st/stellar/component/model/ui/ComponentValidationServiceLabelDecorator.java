package com.st.stellar.component.model.ui;

import java.util.Collection;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emfforms.spi.swt.treemasterdetail.diagnostic.DiagnosticCache;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Marks the label of each element whose cached diagnostic is a warning or an error. As a validation
 * listener of the cache, it tells its viewers which labels changed.
 */
public class ComponentValidationServiceLabelDecorator extends BaseLabelProvider
		implements ILabelDecorator, DiagnosticCache.ValidationListener {

	private final DiagnosticCache cache;

	public ComponentValidationServiceLabelDecorator(DiagnosticCache cache) {
		this.cache = cache;
	}

	@Override
	public Image decorateImage(Image image, Object element) {
		// Null leaves the image undecorated.
		return null;
	}

	@Override
	public String decorateText(String text, Object element) {
		// Only ERROR and WARNING mark the text; any other severity returns null, so the viewer
		// keeps the text as it is.
		switch (cache.getCachedValue(element).getSeverity()) {
		case Diagnostic.ERROR:
			return text + " (error)";
		case Diagnostic.WARNING:
			return text + " (warning)";
		default:
			return null;
		}
	}

	@Override
	public void revalidationOccurred(Collection<EObject> objects, boolean potentialStructuralChange) {
		// Refreshes the labels of just the revalidated objects; the structural-change flag is not
		// used.
		fireLabelProviderChanged(new LabelProviderChangedEvent(this, objects.toArray()));
	}
}
