package aero.minova.rcp.perspectiveswitcher.commands;

/**
 * Parameter names. FORM_NAME is also the persisted-state key under which a perspective holds its
 * form name.
 */
@SuppressWarnings("restriction")
public class E4WorkbenchParameterConstants {

	/** 
	 * Eine einfache Definition für den Namen eines Formulars
	 */
	public static final String FORM_NAME = "aero.minova.rcp.perspectiveswitcher.parameters.formName"; //$NON-NLS-1$

	/**
	 * Parameter für das Öffnen einer Perspektive in einem neuen Fenster
	 */
	public static final String COMMAND_PERSPECTIVE_NEW_WINDOW = "org.eclipse.e4.ui.perspectives.parameters.newWindow"; //$NON-NLS-1$
}
