/*
 * Collects workspace resource deltas into three sets (removed, added, changed) and handles them
 * later in one Job. Each delta reschedules the job DELAY ms ahead, so deltas that arrive close
 * together are usually handled in one run. The job works inside a workspace operation. If any set
 * is non-empty, it passes a snapshot of the added resources to ComponentAPI.addResources and asks
 * open ComponentEditors to refresh on the UI thread. It then clears the sets. Each set is locked
 * on itself because the visitor and the job run on different threads.
 */
package com.st.stellar.component.model.ui;

import com.st.stellar.component.API.ComponentAPI;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ApplicationResourceChangeListener implements IResourceChangeListener {

	
	/**
	 * Delay in milliseconds passed to every job.schedule call from the visitor.
	 */
	static long DELAY = 5000; //ms
	/**
	 * Only the sizes of this set and toBeChanged are used, as a reason to refresh; their contents
	 * are never passed on.
	 */
	Set<IResource>resourcesToBeRemoved = new HashSet<>();
	Set<IResource>toBeAdded = new HashSet<>();
	Set<IResource>toBeChanged = new HashSet<>();
	/**
	 * One job is reused for every delta, so scheduling it again does not create parallel runs.
	 */
	private Job job;
public ApplicationResourceChangeListener() {
	job = new Job("Modify Resources") {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// workspace.run defers resource notifications until the runnable ends. Changes
				// made by addResources therefore come back to this listener as a single delta,
				// which schedules another run.
				ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
					@Override
					public void run(IProgressMonitor monitor) throws CoreException {
						// Any non-empty set triggers one refresh.
						boolean mustRefresh = false;
						System.out.println(resourcesToBeRemoved.size() + " resources to be removed");
						synchronized (resourcesToBeRemoved) {
							mustRefresh = resourcesToBeRemoved.size() > 0;
						}
						System.out.println(toBeChanged.size() + " resources to be changed");
						synchronized (toBeChanged) {
							mustRefresh = mustRefresh || toBeChanged.size() > 0;
						}
						System.out.println(toBeAdded.size() + " resources to be added");
						final Set<IResource> added;
						synchronized (toBeAdded) {
							mustRefresh = mustRefresh || toBeAdded.size() > 0;
							added = new HashSet<>(toBeAdded);
						}
						if (mustRefresh) {
							// Runs on a copy of toBeAdded, so the visitor can add resources during
							// this call. Only the copied ones are removed below; the others are
							// left for the next run.
							ComponentAPI.addResources(added);
							refreshEditors();
						}
						// The sets are cleared even when nothing was refreshed.
						synchronized (resourcesToBeRemoved) {
							resourcesToBeRemoved.clear();
						}
						synchronized (toBeChanged) {
							toBeChanged.clear();
						}
						synchronized (toBeAdded) {
							toBeAdded.removeAll(added);
						}
					}
				}, monitor);
			} catch (CoreException e) {
				// A failure of the workspace operation becomes the job's result status.
				return e.getStatus();
			}
			return Status.OK_STATUS;
		}
	};
	// The workspace-root rule keeps the job from running alongside other jobs that hold
	// conflicting rules.
	job.setRule(ResourcesPlugin.getWorkspace().getRoot());
}

public void resourceChanged(IResourceChangeEvent event) {
	try {
		// Returning true makes the visitor descend into the whole tree. Parent folders and the
		// project of a changed file arrive with kind CHANGED, so they are recorded in toBeChanged
		// as well.
		event.getDelta().accept(new IResourceDeltaVisitor() {
			public boolean visit(IResourceDelta delta) {
				// Other delta kinds are neither recorded nor scheduled.
				if (delta.getKind() == IResourceDelta.REMOVED) {
					IResource resource = delta.getResource();
					synchronized (resourcesToBeRemoved) {
						resourcesToBeRemoved.add(resource);
					}
					job.schedule(DELAY);
				} else if (delta.getKind() == IResourceDelta.ADDED) {
					IResource resource = delta.getResource();
					synchronized (toBeAdded) {
						toBeAdded.add(resource);
					}
					job.schedule(DELAY);
				} else if (delta.getKind() == IResourceDelta.CHANGED) {
					IResource resource = delta.getResource();
					synchronized (toBeChanged) {
						toBeChanged.add(resource);
					}
					job.schedule(DELAY);
				}
				return true;
			}
		});
	} catch (CoreException e) {
		// A visiting error is only printed; resources recorded before it are still handled by the
		// job that was already scheduled.
		e.printStackTrace();
	}
}



/**
 * Can be called from any thread; the work is posted to the UI thread.
 */
public void refreshEditors() {
	System.out.println("Refreshing editors...");
	// asyncExec lets the job's thread continue without waiting for the UI.
	Display.getDefault().asyncExec(new Runnable() {

		@Override
		public void run() {
			final IWorkbench workbench = PlatformUI.getWorkbench();		
			// The method returns silently when there is no workbench, active window or active
			// page. Editors in other windows are not refreshed.
			if (workbench == null) {
				return;
			}

			final IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			if (workbenchWindow == null) {
				return;
			}
			final IWorkbenchPage page = workbenchWindow.getActivePage();
			if (page == null) {
				return;
			}

			for (final IEditorReference ed : page.getEditorReferences()) {
				// Passing true restores editors that have not been instantiated yet, so a refresh
				// can create them.
				IEditorPart editor = ed.getEditor(true);
				if (editor instanceof ComponentEditor) {
					((ComponentEditor) editor).refresh();
				}
			}
				
		}
	});
}
}
