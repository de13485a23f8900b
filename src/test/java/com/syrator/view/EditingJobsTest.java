/*
 * Drives editing through the main window on a new book opened before each test: the Edit menu
 * (index 1), the View menu (index 2), the tree cell editor, the attribute table, the flag toggle
 * buttons and the hashtag chips. Actions that open a modal dialog start through later and are
 * answered with find, setText and click. The other actions run through edt and finish before it
 * returns. The results are checked on the controller's entities and on Swing state read on the
 * event thread.
 */
package com.syrator.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.Hashtag;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.view.components.panel.AttributePanel;
import com.syrator.view.components.panel.EntityPanel;
import com.syrator.view.components.panel.hashtags.HashtagPanel;
import com.syrator.view.components.panel.hashtags.NewHashtagPanel;
import com.syrator.view.components.tree.LgcTreeCellEditorPanel;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EditingJobsTest extends GuiTest {

	@BeforeEach
	void newBook() throws Exception {
		run("New");
	}

	private Entity entity(String name) {
		return view.getController().findEntityByName(name);
	}

	/**
	 * toString lets callers pass either a StandardAttributeName or a plain String; a missing
	 * entity or attribute throws NullPointerException.
	 */
	private String attribute(String name, Object attribute) {
		return entity(name).getAttributeByName(attribute.toString()).getValue();
	}

	/**
	 * Runs the item and waits for it, so it suits only items that open no modal dialog; a modal
	 * one would block the wait.
	 */
	private void edit(String item) throws Exception {
		edt(() -> {
			menuItem(1, item).doClick();
			return null;
		});
	}

	private void viewMenu(String item) throws Exception {
		edt(() -> {
			menuItem(2, item).doClick();
			return null;
		});
	}

	private static void setText(javax.swing.text.JTextComponent field, String text) throws Exception {
		edt(() -> {
			field.setText(text);
			return null;
		});
	}

	/**
	 * Goes straight through the controller and refreshes the view, so the tree shows the new
	 * chapter without any dialog.
	 */
	private void addChapter(String name) throws Exception {
		edt(() -> {
			view.getController().addEntity(name, EntityType.chapter, "");
			view.refreshGUI();
			return null;
		});
	}

	@Test
	void addChapterProposesTheFirstFreeNumberAndRefusesANameThatIsNoNumber() throws Exception {
		var done = later(() -> menuItem(1, "Add").doClick());
		EntityPanel panel = find(EntityPanel.class, p -> true);
		// A new book holds chapter 1, so the first free number offered is 2.
		assertEquals("2", panel.getEntityName());
		// The name field is identified by the number the dialog proposed.
		JTextField name = find(JTextField.class, f -> "2".equals(f.getText()));
		setText(name, "abc");
		click("OK");
		assertTrue(dismissMessage().contains("integer"));
		// Enter in the name field runs the same validation as OK and must raise the same message.
		later(() -> name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
		assertTrue(dismissMessage().contains("integer"));
		// Enter validates once: no second message follows the first
		assertEquals(1L, (long) edt(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof javax.swing.JDialog && w.isShowing()).count()));
		setText(name, "2");
		edt(() -> {
			panel.setEntityTitle("The bridge");
			return null;
		});
		click("OK");
		await(done);
		assertEquals("The bridge", attribute("2", StandardAttributeName.anChapterTitle));
		// The chapter just added becomes the current entity.
		assertEquals("2", view.getController().getCurrentEntity().getName());
	}

	@Test
	void editRenamesAChapterAndKeepsItsTextAndAttributes() throws Exception {
		type("By the river");
		var done = later(() -> menuItem(1, "Edit").doClick());
		setText(find(JTextField.class, f -> "1".equals(f.getText())), "9");
		click("OK");
		await(done);
		// The old name is gone, so renaming moves the chapter instead of copying it.
		assertNull(entity("1"));
		assertTrue(description("9").contains("By the river"));
		// The fixed flag keeps its default "false" through the rename.
		assertEquals("false", attribute("9", StandardAttributeName.anFlagFixed));
	}

	@Test
	void theControllerReadsAMissingChapterTextAsEmptyAndListsTheOtherEntities() throws Exception {
		Entity one = entity("1");
		one.removeAttribute(one.getAttributeByName(StandardAttributeName.anDescription.toString()).getId());
		int attributes = one.getAllAttributes().size();
		assertEquals("", view.getController().getChapterDescription(one.getId()));
		assertEquals("", view.getController().getChapterDescription(one.getId()));
		// Only the first call recreated the missing description attribute; the second found it, so
		// the count grows by one, not two.
		assertEquals(attributes + 1, one.getAllAttributes().size());
		assertEquals("", attribute("1", StandardAttributeName.anDescription));
		assertEquals("intro", view.getController().getGenericEntities().getByName("intro").getName());
	}

	@Test
	void deleteRemovesTheChapterAfterConfirmation() throws Exception {
		addChapter("2");
		select("2");
		var done = later(() -> menuItem(1, "Delete").doClick());
		click("Delete");
		await(done);
		assertNull(entity("2"));
		assertEquals("1", view.getController().getCurrentEntity().getName());
	}

	@Test
	void f2EditsTheChapterTitleInTheTree() throws Exception {
		edt(() -> {
			view.tree.startEditingAtPath(view.tree.getSelectionPath());
			return null;
		});
		// The cell editor panel's first child is its text field.
		JTextField field = (JTextField) inView(LgcTreeCellEditorPanel.class, p -> true).getComponent(0);
		edt(() -> {
			field.setText("Crossroads");
			// postActionEvent fires the field's action listeners as Enter would, which commits the
			// edit.
			field.postActionEvent();
			return null;
		});
		assertEquals("Crossroads", attribute("1", StandardAttributeName.anChapterTitle));
		assertFalse(view.tree.isEditing());
		assertTrue(view.getController().isModified());
	}

	@Test
	void attributesAreAddedEditedAndDeletedThroughTheTable() throws Exception {
		var done = press("Add attribute");
		AttributePanel panel = find(AttributePanel.class, p -> true);
		// The name field is the text field whose direct parent is the panel; the value goes to the
		// first text area found.
		setText(find(JTextField.class, f -> f.getParent() == panel), "gold");
		setText(find(JTextArea.class, a -> true), "12 coins");
		click("OK");
		await(done);
		assertEquals("12 coins", attribute("1", "gold"));

		int row = edt(() -> {
			for (int r = 0; r < view.attributeTable.getRowCount(); r++) {
				// Selects the row whose column 0 holds the attribute name; column 2 holds its
				// value.
				if ("gold".equals(view.attributeTable.getValueAt(r, 0))) view.attributeTable.setRowSelectionInterval(r, r);
			}
			return view.attributeTable.getSelectedRow();
		});
		assertEquals("12 coins", view.attributeTable.getValueAt(row, 2));
		done = press("Edit attribute");
		setText(find(JTextArea.class, a -> true), "15 coins");
		click("OK");
		await(done);
		assertEquals("15 coins", attribute("1", "gold"));

		edt(() -> {
			for (int r = 0; r < view.attributeTable.getRowCount(); r++) {
				if ("gold".equals(view.attributeTable.getValueAt(r, 0))) view.attributeTable.setRowSelectionInterval(r, r);
			}
			return null;
		});
		// Delete attribute finishes under await with no dialog answered by the test.
		await(press("Delete attribute"));
		assertNull(entity("1").getAttributeByName("gold"));
	}

	@Test
	void editingTheHashtagsRowOfTheAttributeTableKeepsTheTags() throws Exception {
		edt(() -> {
			view.getController().addHashtagToBook(new Hashtag("bat", Color.BLACK, 0));
			view.getController().addHashtagToEntity("bat", entity("1").getId());
			// Refreshing the attributes makes the table show a "hashtags" row for the chapter.
			view.refreshEntityAttribute(entity("1").getId());
			for (int r = 0; r < view.attributeTable.getRowCount(); r++) {
				if ("hashtags".equals(view.attributeTable.getValueAt(r, 0))) view.attributeTable.setRowSelectionInterval(r, r);
			}
			return null;
		});
		// Editing the hashtags row finishes with no dialog answered by the test, and must leave
		// the tag attached.
		await(press("Edit attribute"));
		assertTrue(entity("1").hasHashtag("bat"));
	}

	@Test
	void flagButtonsSwitchTheFixedAndExportFlags() throws Exception {
		// The fixed flag starts as "false" and the export flag ends as "false" after one press
		// each, so each press switches its flag.
		await(press("flag_fixed"));
		assertEquals("true", attribute("1", StandardAttributeName.anFlagFixed));
		await(press("flag_export"));
		assertEquals("false", attribute("1", StandardAttributeName.anFlagExport));
		assertTrue(inView(javax.swing.JToggleButton.class, b -> "flag_fixed".equals(b.getName())).isSelected());
		// With its export flag off, chapter 1 drops out of the exportable entities.
		assertFalse(view.getController().getEntities().getExportable().contains(entity("1")));
	}

	@Test
	void hashtagsAreAddedToTheChapterAndRemovedByRightClick() throws Exception {
		addChapter("2");
		// The first child of the hashtags panel is the add button; it opens a modal dialog, hence
		// later.
		var done = later(() -> ((javax.swing.AbstractButton) view.hashtagsPanel.getComponent(0)).doClick());
		NewHashtagPanel panel = find(NewHashtagPanel.class, p -> true);
		// The tag name field is a grandchild of the new-hashtag panel.
		setText(find(JTextField.class, f -> f.getParent().getParent() == panel), "cavern");
		click("ok");
		await(done);
		assertTrue(entity("1").hasHashtag("cavern"));
		// the row of chapter 1 grew to show its chip: the row of chapter 2 moved below it
		assertTrue(edt(() -> {
			int row = view.tree.getLeadSelectionRow();
			// A row exists below chapter 1 because chapter 2 was added first.
			return view.tree.getRowBounds(row + 1).y >= view.tree.getRowBounds(row).y + view.tree.getRowBounds(row).height;
		}));
		HashtagPanel chip = inView(HashtagPanel.class, c -> c.getParent() == view.hashtagsPanel);
		edt(() -> {
			// A right-button click is dispatched straight to the chip, with no real pointer
			// involved.
			chip.dispatchEvent(new MouseEvent(chip, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK, 1, 1, 1, false,
					MouseEvent.BUTTON3));
			return null;
		});
		assertFalse(entity("1").hasHashtag("cavern"));
		// After removal only the add button stays in the hashtags panel.
		assertEquals(0, view.hashtagsPanel.getComponentCount() - 1);
	}

	@Test
	void followingALinkGoesToItsChapterCreatingItAndBackReturns() throws Exception {
		type("Go {link 5:north} now");
		edt(() -> {
			// Places the caret inside the link markup typed above, which Follow link reads.
			view.editor.setCaretPosition(6);
			return null;
		});
		edit("Follow link");
		// Following link 5 creates chapter 5 and makes it current, while chapter 1 keeps the link
		// text.
		assertEquals("5", view.getController().getCurrentEntity().getName());
		assertTrue(description("1").contains("{link 5:north}"));
		edit("Back");
		assertEquals("1", view.getController().getCurrentEntity().getName());
	}

	@Test
	void cutAndPasteMoveTextThroughTheClipboard() throws Exception {
		type("abcdef");
		edt(() -> {
			view.editor.select(1, 4);
			return null;
		});
		String selected = edt(() -> view.editor.getSelectedText());
		edit("Cut");
		// Reads the system clipboard, so the test needs one to be available.
		assertEquals(selected, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		assertFalse(edt(() -> view.editor.getDocument().getText(0, view.editor.getDocument().getLength())).contains(selected));
		edit("Paste");
		assertTrue(edt(() -> view.editor.getDocument().getText(0, view.editor.getDocument().getLength())).contains(selected));
	}

	@Test
	void collapseAndExpandTheWholeTree() throws Exception {
		edt(() -> {
			// A third chapter gives the tree rows that collapsing can hide.
			view.getController().addEntity("3", EntityType.chapter, "caves");
			view.refreshGUI();
			return null;
		});
		int rows = edt(() -> view.tree.getRowCount());
		viewMenu("Collapse tree");
		assertTrue(edt(() -> view.tree.getRowCount()) < rows);
		viewMenu("Expand tree");
		// Expanding restores exactly the row count from before collapsing.
		assertEquals(rows, (int) edt(() -> view.tree.getRowCount()));
	}
}
