package aero.minova.rcp.perspectiveswitcher.commands;

/**
 * Constants for perspective and command ids. A perspective id is the prefix plus a name, e.g.
 * prefix + "main".
 */
@SuppressWarnings("restriction")
public interface E4WorkbenchCommandConstants {
    /** The prefix of the perspective ids */
	public final static String PERSPECTIVE_PREFIX =  "aero.minova.rcp.rcp.perspective."; //$NON-NLS-1$
	
	/** The main perspective 
	 */
	public final static String SNIPPET_PERSPECTIVE = PERSPECTIVE_PREFIX + "main"; //$NON-NLS-1$
	/**
	 * Close a perspective
	 */
	public final static String PERSPECTIVES_CLOSE = "org.eclipse.e4.ui.perspectives.close"; //$NON-NLS-1$
}
