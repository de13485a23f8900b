package com.syrator.view.editor.toolbars;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom toolbar as kept in its config.json.
 */
public class ToolBar {

	private String name;
	private String title;
	private String type;
	private boolean visible = true;
	private String tooltip;
	private String fontName;
	private List<ToolBarItem> items = new ArrayList<>();
	/** The folder the toolbar was read from, with a trailing separator; not stored. */
	private transient String folder;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getFontName() {
		return fontName;
	}

	public List<ToolBarItem> getItems() {
		return items;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}
}
