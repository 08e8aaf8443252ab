/*
 * Display target that Errors uses instead of stderr: HTML plus plain text, or text with title and
 * type.
 */
package com.telrenix.resources.errormessages;

public interface GUIErrorHandler {	
	public void showError(StringBuffer html,String text);
	public void showError(String text, String title, int type);
}
