/*
 * Abstract base for validation label-decorator providers. It keeps the tree input, a diagnostic
 * cache and a decorator for subclasses. The one-argument constructor builds a
 * ComponentDiagnosticCache for the same input.
 */
package com.st.stellar.component.model.ui;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emfforms.spi.swt.treemasterdetail.LabelDecoratorProvider;
import org.eclipse.emfforms.spi.swt.treemasterdetail.diagnostic.DiagnosticCache;

public abstract class ComponentValidationLabelDecoratorProvider implements LabelDecoratorProvider {

    protected final Notifier input;
    protected ComponentValidationServiceLabelDecorator decorator;
    /**
     * Final, so the cache set by the constructor cannot be replaced.
     */
    protected final DiagnosticCache cache;

    public ComponentValidationLabelDecoratorProvider(Notifier input) {
        this(input, new ComponentDiagnosticCache(input));
    }
    
    /**
     * When the static type of the argument is ComponentDiagnosticCache, this more specific
     * overload is chosen.
     */
    public ComponentValidationLabelDecoratorProvider(Notifier input, ComponentDiagnosticCache cache) {
        this.input = input;
        this.cache = cache;
    }
    
    public ComponentValidationLabelDecoratorProvider(Notifier input, DiagnosticCache cache) {
        this.input = input;
        this.cache = cache;
    }


    @Override
    public void dispose() {
            // Only the decorator is disposed here; the cache and the input are left as they are.
            decorator.dispose();
    }

}
