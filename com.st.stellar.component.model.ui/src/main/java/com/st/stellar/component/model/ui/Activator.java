/*
 * Manages the plug-in's start and stop. On start it publishes the shared instance and attaches an
 * ApplicationResourceChangeListener to the workspace for POST_CHANGE events. It then registers
 * itself as a debug-options listener for PLUGIN_ID and instantiates the "init" class of every
 * externalAPI element contributed to the externalAPI extension point. optionsChanged creates the
 * trace once and copies the debug flag into Utils on every change. Stop clears the shared instance
 * and detaches the same listener.
 */
package com.st.stellar.component.model.ui;

import com.st.stellar.component.API.Utils;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin implements DebugOptionsListener {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.st.stellar.component.model.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * Created in start and removed in stop, so it is null outside that window.
	 */
	private ApplicationResourceChangeListener listener = null;

	/**
	 * Option key PLUGIN_ID + "/debug", read in optionsChanged with false as the default.
	 */
	private static final String DEBUG_FLAG = PLUGIN_ID + "/debug"; //$NON-NLS-1$
	
	/**
	 * Stays null until the first options change, then keeps the same instance.
	 */
	public static DebugTrace trace;
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		// The base plug-in is started before the shared instance is published.
		super.start(context);
		plugin = this;
		// Only POST_CHANGE is requested, so the listener sees deltas after a workspace change has
		// completed.
		listener = new ApplicationResourceChangeListener();
	    ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
	    // A Hashtable is used because registerService takes a Dictionary.
	    Dictionary<String, String>properties = new Hashtable<>(4);
        // Changes of the options under PLUGIN_ID, such as DEBUG_FLAG, are delivered to this listener.
        properties.put(DebugOptions.LISTENER_SYMBOLICNAME, PLUGIN_ID);
        context.registerService(DebugOptionsListener.class.getName(), this, properties);
        // Runs last, so the shared instance and the workspace listener are already in place when
        // contributed initializers run.
        registerExternalAPIs();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// getDefault returns null from here on.
		plugin = null;
		// Removal needs the same instance that start added.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		listener = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	@Override
	public void optionsChanged(DebugOptions options) {
		// The trace is created only once; later calls just update the debug flag.
		if (trace == null) {
			trace = options.newDebugTrace(PLUGIN_ID);
		}
		// If the option is absent, debugging is turned off.
		Utils.setDebugOption(options.getBooleanOption(DEBUG_FLAG, false));        
	}
	
	/**
	 * Used to init external API activators if some exist.
	 */
	private void registerExternalAPIs() {
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		final IExtensionPoint extensionPoint = registry.getExtensionPoint(PLUGIN_ID + ".externalAPI");
		final IExtension[] extensions = extensionPoint.getExtensions();
		for (int j = 0; j < extensions.length; j++) {
			final IExtension ext = extensions[j];
			final IConfigurationElement[] elements = ext.getConfigurationElements();
			for (int i = 0; i < elements.length; i++) {
				// Other element names in the same extension are ignored.
				if ("externalAPI".equals(elements[i].getName())) {
					try {
						// The created object is not kept; only the act of creating it has an
						// effect here.
						elements[i].createExecutableExtension("init");
					} catch (final CoreException e) {
						// A failing contribution is only reported on stderr, and the loop
						// continues with the remaining ones.
						System.err.println(NLS.bind("External API registering failed. Error is: {0}", e.getMessage()));
					}
				}
			}
		}
	}
}
