/*
 * Toggles whether a perspective counts as kept by writing or removing its descriptive attributes
 * in an instance-scope preference node. The perspective id arrives as the optional form-name
 * command parameter. If no form id is stored yet, the handler finds that perspective in the given
 * window and saves six entries under the id. Otherwise it removes those six entries. The node is
 * flushed after either branch.
 */
package aero.minova.rcp.perspectiveswitcher.handler;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import aero.minova.rcp.perspectiveswitcher.commands.E4WorkbenchParameterConstants;

@SuppressWarnings("restriction")
public class KeepPerspectiveHandler {

    @Inject
    MApplication application;

    @Inject
    EModelService modelService;

    @Inject
    EPartService partService;

    ILog logger = Platform.getLog(getClass());

    /**
     * Keys have the form "<perspectiveId>.<suffix>". For example, the id
     * "aero.minova.rcp.rcp.perspective.main" gives "aero.minova.rcp.rcp.perspective.main.FormId".
     */
    Preferences prefs = InstanceScope.INSTANCE.getNode("aero.minova.rcp.preferences.keptperspectives"); //$NON-NLS-1$

    @Execute
    public void execute(MWindow window,
        @Optional @Named(E4WorkbenchParameterConstants.FORM_NAME) String perspectiveId) {

        // A stored form id, which is the perspective's id and never blank, marks the perspective as
        // kept. A missing entry counts as not kept.
        String keptPerspective = prefs.get(perspectiveId + ".FormId", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (keptPerspective.isBlank()) {
            // The perspective must exist inside the given window; an empty result makes get(0)
            // throw before anything is stored.
            List<MPerspective> perspectives = modelService.findElements(window, perspectiveId, MPerspective.class);
            MPerspective perspective = perspectives.get(0);
            // A null attribute is stored as "" because Preferences.put does not accept null
            // values.
            prefs.put(perspectiveId + ".FormId", //$NON-NLS-1$ //$NON-NLS-2$
                perspective.getElementId() == null ? "" : perspective.getElementId()); //$NON-NLS-1$
            // The form name comes from the perspective's persisted state, under the same key used
            // as the command parameter name.
            prefs.put(perspectiveId + ".FormName", //$NON-NLS-1$ //$NON-NLS-2$
                perspective.getPersistedState().get(E4WorkbenchParameterConstants.FORM_NAME) == null ? "" //$NON-NLS-1$
                    : perspective.getPersistedState().get(E4WorkbenchParameterConstants.FORM_NAME));
            prefs.put(perspectiveId + ".FormLabel", perspective.getLabel() == null ? "" : perspective.getLabel()); //$NON-NLS-1$ //$NON-NLS-2$
            prefs.put(perspectiveId + ".IconURI", perspective.getIconURI() == null ? "" : perspective.getIconURI()); //$NON-NLS-1$ //$NON-NLS-2$
            prefs.put(perspectiveId + ".LocalizedLabel", //$NON-NLS-1$
                perspective.getLocalizedLabel() == null ? "" : perspective.getLocalizedLabel()); //$NON-NLS-1$
            prefs.put(perspectiveId + ".LocalizedToolTip", perspective.getLocalizedTooltip() == null ? "" //$NON-NLS-1$ //$NON-NLS-2$
                : perspective.getLocalizedTooltip());

        } else {
            // All six keys are removed, so the next keep writes fresh values instead of mixing in
            // stale ones.
            prefs.remove(perspectiveId + ".FormId"); //$NON-NLS-1$
            prefs.remove(perspectiveId + ".FormName"); //$NON-NLS-1$
            prefs.remove(perspectiveId + ".FormLabel"); //$NON-NLS-1$
            prefs.remove(perspectiveId + ".IconURI"); //$NON-NLS-1$
            prefs.remove(perspectiveId + ".LocalizedLabel"); //$NON-NLS-1$
            prefs.remove(perspectiveId + ".LocalizedToolTip"); //$NON-NLS-1$
        }

        try {
            // Flush writes the node to its backing store; on failure the error is only logged, and
            // the in-memory change stays.
            prefs.flush();
        } catch (BackingStoreException e) {
            logger.error(e.getMessage(), e);
        }
    }

}
