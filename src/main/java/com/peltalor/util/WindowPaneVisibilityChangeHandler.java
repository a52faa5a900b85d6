/*
 * Callbacks for window activation and deactivation, plus a settable active flag.
 */
package com.peltalor.util;

public interface WindowPaneVisibilityChangeHandler {

	public void windowActivated();

	public void windowDeactivated();

	public boolean isActive();

	public void setActive(boolean active);

}
