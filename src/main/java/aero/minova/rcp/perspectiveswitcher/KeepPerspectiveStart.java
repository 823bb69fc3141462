/*
 * Starts an OSGi framework through Atomos with a chosen instance area, then builds an application
 * model in memory: one window holding a perspective stack of three perspectives. It runs the
 * @Execute method of KeepPerspectiveHandler for a given perspective id and reads every key of the
 * kept-perspectives instance preference node back into a sorted map, which main prints before
 * stopping the framework. start has to run before keep and keptPerspectives, because
 * instance-scope preferences resolve against the instance area that start sets.
 */
package aero.minova.rcp.perspectiveswitcher;

import java.util.Map;
import java.util.TreeMap;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.internal.workbench.E4Workbench;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.osgi.framework.launch.Framework;
import org.osgi.service.prefs.Preferences;

import aero.minova.rcp.perspectiveswitcher.commands.E4WorkbenchCommandConstants;
import aero.minova.rcp.perspectiveswitcher.commands.E4WorkbenchParameterConstants;
import aero.minova.rcp.perspectiveswitcher.handler.KeepPerspectiveHandler;

/**
 * The plug-in's start: runs the Eclipse platform and executes the keep command as the workbench does.
 * Arguments: a perspective id, and optionally the instance area folder.
 */
@SuppressWarnings("restriction")
public class KeepPerspectiveStart {

	public static void main(String[] args) throws Exception {
		// With only one argument the instance area defaults to the relative folder "workspace";
		// args[0], the perspective id, is always required.
		Framework framework = start(args.length > 1 ? args[1] : "workspace"); //$NON-NLS-1$
		try {
			Map<String, String> entries = keep(args[0]);
			entries.forEach((key, value) -> System.out.println(key + "=" + value)); //$NON-NLS-1$
			System.out.println(entries.size() + " entries in " + keptPerspectives().absolutePath()); //$NON-NLS-1$
		} finally {
			// The finally block stops the framework even when keep throws, and waitForStop(0)
			// waits with no timeout, so main returns only after shutdown.
			framework.stop();
			framework.waitForStop(0);
		}
	}

	/** Starts Equinox with every bundle on the class path. */
	public static Framework start(String instanceArea) throws Exception {
		Framework framework = Atomos.newAtomos().newFramework(Map.of("osgi.instance.area", instanceArea)); //$NON-NLS-1$
		framework.start();
		return framework;
	}

	public static Preferences keptPerspectives() {
		return InstanceScope.INSTANCE.getNode("aero.minova.rcp.preferences.keptperspectives"); //$NON-NLS-1$
	}

	/** Executes KeepPerspectiveHandler for the perspective id and returns the node's entries. */
	public static Map<String, String> keep(String perspectiveId) throws Exception {
		// A child of the workbench service context lets the handler reach platform services while
		// the model objects set below stay local to this run.
		IEclipseContext applicationContext = E4Workbench.getServiceContext().createChild();
		EModelService modelService = new ModelServiceImpl(applicationContext);
		// EModelService and MApplication go into the context so that injection into the handler
		// can resolve them.
		applicationContext.set(EModelService.class, modelService);
		MApplication application = modelService.createModelElement(MApplication.class);
		application.setContext(applicationContext);
		applicationContext.set(MApplication.class, application);

		// The first perspective gets the snippet id and no label, tooltip, icon or persisted
		// state; the tests expect every attribute of this one as an empty string.
		MPerspectiveStack stack = modelService.createModelElement(MPerspectiveStack.class);
		stack.getChildren().add(modelService.createModelElement(MPerspective.class));
		stack.getChildren().get(0).setElementId(E4WorkbenchCommandConstants.SNIPPET_PERSPECTIVE);
		// For "Orders" the loop builds id PERSPECTIVE_PREFIX + "orders", label "Orders", tooltip
		// "Orders form", icon "icons/orders.png" and FORM_NAME "Orders.xml" in its persisted
		// state.
		for (String form : new String[] { "Orders", "Customers" }) { //$NON-NLS-1$ //$NON-NLS-2$
			MPerspective perspective = modelService.createModelElement(MPerspective.class);
			perspective.setElementId(E4WorkbenchCommandConstants.PERSPECTIVE_PREFIX + form.toLowerCase());
			perspective.setLabel(form);
			perspective.setTooltip(form + " form"); //$NON-NLS-1$
			perspective.setIconURI("icons/" + form.toLowerCase() + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
			perspective.getPersistedState().put(E4WorkbenchParameterConstants.FORM_NAME, form + ".xml"); //$NON-NLS-1$
			stack.getChildren().add(perspective);
		}
		MWindow window = modelService.createModelElement(MWindow.class);
		window.getChildren().add(stack);
		application.getChildren().add(window);
		// The window context is a child of the application context, so it also sees the MWindow
		// set in it as well as the services above.
		window.setContext(applicationContext.createChild());
		window.getContext().set(MWindow.class, window);

		// The perspective id goes under the FORM_NAME key in a separate child context, passed as
		// the local context to invoke, so only the @Execute call sees it.
		IEclipseContext parameters = window.getContext().createChild();
		parameters.set(E4WorkbenchParameterConstants.FORM_NAME, perspectiveId);
		Object handler = ContextInjectionFactory.make(KeepPerspectiveHandler.class, window.getContext());
		ContextInjectionFactory.invoke(handler, Execute.class, window.getContext(), parameters, null);

		// A TreeMap sorts the keys, so main prints them in a stable order.
		Map<String, String> entries = new TreeMap<>();
		for (String key : keptPerspectives().keys()) {
			entries.put(key, keptPerspectives().get(key, null));
		}
		return entries;
	}
}
