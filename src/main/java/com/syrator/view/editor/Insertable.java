package com.syrator.view.editor;

import javax.swing.text.html.HTML;

/**
 * The chapter editor as the custom toolbars see it: their buttons insert HTML into it, and a
 * newly loaded font makes it draw its toolbars again.
 */
public interface Insertable {

	/**
	 * Inserts the HTML at the caret; tag is the outermost tag of the HTML.
	 */
	void insertHTML(String html, HTML.Tag tag);

	void refreshToolbars();
}
