package com.syrator.view.editor.toolbars.actions;

import javax.swing.text.html.HTML;

/**
 * What a toolbar button inserts: HTML and its outermost tag, kept by name.
 */
public class InsertHTMLAction {

	private final String html;
	private final String tag;

	public InsertHTMLAction(String html, HTML.Tag tag) {
		this.html = html;
		this.tag = tag.toString();
	}

	public String getHtml() {
		return html;
	}

	public HTML.Tag getTag() {
		return HTML.getTag(tag);
	}
}
