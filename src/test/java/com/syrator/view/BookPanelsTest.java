package com.syrator.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrator.model.StaticData;
import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.Hashtag;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.utils.LgcUtils;
import com.syrator.view.components.panel.DocumentInformationPanel;
import com.syrator.view.components.panel.GlobalAttributesPanel;
import com.syrator.view.components.panel.TodoListPanel;
import com.syrator.view.editor.components.JToggleButtonNoFocus;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookPanelsTest extends GuiTest {

	@TempDir
	Path dir;

	@BeforeEach
	void newBook() throws Exception {
		run("New");
	}

	/**
	 * The latch counts down once doClick returns, that is, once the modal dialog opened by the
	 * item has closed.
	 */
	private java.util.concurrent.CountDownLatch book(String item) {
		return later(() -> menuItem(4, item).doClick());
	}

	private Entity entity(String name) {
		// Returns whatever the controller finds; callers that chain getAttributeByName need the
		// entity to exist.
		return view.getController().findEntityByName(name);
	}

	@Test
	void documentInformationWritesTitleAuthorAndVersionBack() throws Exception {
		type("One two three");
		// Clearing the modified flag after typing means the isModified and " *" title checks below
		// can only pass if confirming the dialog set them again.
		edt(() -> {
			view.getController().forceModified(false);
			view.setViewState();
			return null;
		});
		var done = book("Document information");
		DocumentInformationPanel panel = find(DocumentInformationPanel.class, p -> true);
		// Takes the first text field inside the panel as the title field, so it depends on the
		// panel's component order.
		JTextField title = find(JTextField.class, f -> SwingUtilities.isDescendingFrom(f, panel));
		edt(() -> {
			title.setText("Dark Tower");
			return null;
		});
		click("OK");
		await(done);
		assertEquals("Dark Tower", entity("game").getAttributeByName(StandardAttributeName.anGameTitle).getValue());
		assertTrue(view.getController().isModified());
		// The trailing " *" in the window title marks unsaved changes.
		assertTrue(view.getTitle().endsWith(" *"));
	}

	/** Adds a macro in the macro list, each cell typed and ended with Enter, and confirms. */
	private void addMacro(String typedName, String value) throws Exception {
		var done = book("Macro list");
		GlobalAttributesPanel panel = find(GlobalAttributesPanel.class, p -> true);
		JTable table = find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, panel));
		// The add button is identified as a component whose grandparent is the panel itself.
		JButton add = find(JButton.class, b -> b.getParent().getParent() == panel);
		edt(() -> {
			add.doClick();
			String[] typed = { typedName, value };
			for (int column = 0; column < 2; column++) {
				// Edits row 0, the row the test takes the add button to have created.
				table.editCellAt(0, column);
				JTextField cell = (JTextField) table.getEditorComponent();
				// replaceSelection inserts through the cell editor's document as typing does,
				// instead of replacing the whole text.
				cell.replaceSelection(typed[column]);
				// Enter is sent straight to the cell editor to commit the cell; the isEditing
				// check that follows confirms both cells were committed before OK.
				cell.dispatchEvent(new KeyEvent(cell, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			}
			return null;
		});
		assertFalse(edt(table::isEditing));
		click("OK");
		await(done);
	}

	@Test
	void aMacroNameTakesNoSpaceTypedIntoItsCell() throws Exception {
		addMacro("odd one", "Anna");
		// The name typed as "odd one" is stored as "oddone": the space never reaches the attribute
		// name.
		assertEquals("Anna", entity("global_attributes").getAttributeByName("oddone").getValue());
	}

	@Test
	void theMacroListReplacesTheMacroAttributesAndExportsUseThem() throws Exception {
		type("Hello @hero, welcome");
		addMacro("hero", "Anna");
		assertEquals("Anna", entity("global_attributes").getAttributeByName("hero").getValue());
		// Renders chapter 1 through LgcUtils with the current entities, so @hero in its text must
		// come out as the macro value.
		assertTrue(LgcUtils.refactorDescription(entity("1"), "#ENTITY_NAME#", StaticData.LINK_TEMPLATE_HTML,
				view.getController().getEntities(), true).contains("Hello Anna, welcome"));
	}

	@Test
	void tableOfContentsTakesASectionDraggedIntoTheBookList() throws Exception {
		var done = book("Table of contents");
		// Both lists are located by their component names, not by their position in the dialog.
		JList<?> available = find(JList.class, l -> "availableTOCList".equals(l.getName()));
		JList<?> bookList = find(JList.class, l -> "bookTOCList".equals(l.getName()));
		edt(() -> {
			// without a window manager a dialog may not know where it is shown: place it
			SwingUtilities.getWindowAncestor(available).setLocation(100, 100);
			return null;
		});
		// Gives the moved window time to settle before its screen coordinates are read.
		Thread.sleep(500);
		Point from = edt(() -> {
			Point p = available.indexToLocation(0);
			// Converted to screen coordinates because xdotool moves the real pointer in screen
			// space.
			SwingUtilities.convertPointToScreen(p, available);
			return p;
		});
		Point to = edt(() -> {
			Point p = bookList.indexToLocation(0);
			SwingUtilities.convertPointToScreen(p, bookList);
			return p;
		});
		// a drag from outside the JVM: AWT's own Robot is held up while a drag runs
		String drag = "xdotool mousemove " + (from.x + 20) + " " + (from.y + 5) + " mousedown 1 sleep 0.3";
		// Ten moves slide the pointer horizontally at the source row's height. For example, with
		// from.x 100 and to.x 300, step 5 lands at 100 + 20 + 100 = 220.
		for (int step = 1; step <= 10; step++) drag += " mousemove " + (from.x + 20 + (to.x - from.x) * step / 10) + " " + (from.y + 5) + " sleep 0.1";
		// The command is split on spaces into arguments, so it needs xdotool on the path and a
		// display to act on.
		new ProcessBuilder((drag + " mouseup 1").split(" ")).inheritIO().start().waitFor();
		// Polls for up to 50 × 100 ms until the drop has added an entry to the book list.
		for (int wait = 0; wait < 50 && edt(() -> bookList.getModel().getSize()) < 2; wait++) Thread.sleep(100);
		assertEquals(2, (int) edt(() -> bookList.getModel().getSize()));
		click("OK");
		await(done);
		// Once confirmed, the controller holds the book list as this single string.
		assertEquals("intro§P(ALL)", view.getController().getTableOfContents());
	}

	@Test
	void todoListShowsEveryTodoGoesToItsChapterAndExportsAFile() throws Exception {
		type("Cross {todo check the bridge} it");
		edt(() -> {
			view.getController().addEntity("2", EntityType.chapter, "");
			view.refreshGUI();
			return null;
		});
		select("2");
		await(book("Todo list"));
		TodoListPanel todo = inView(TodoListPanel.class, p -> true);
		JTable table = inView(JTable.class, t -> SwingUtilities.isDescendingFrom(t, todo));
		assertEquals("check the bridge", table.getValueAt(0, 1));
		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			return null;
		});
		assertEquals("1", view.getController().getCurrentEntity().getName());

		JButton export = inView(JButton.class, b -> "Export".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, todo));
		// Export opens a modal file chooser, so it runs through later and choose answers it.
		var done = later(export::doClick);
		File file = dir.resolve("todo.txt").toFile();
		choose(file);
		await(done);
		assertEquals(" - 1 --> check the bridge\n", Files.readString(file.toPath()));
	}

	@Test
	void hashtagSearchListsTheChaptersCarryingAllChosenTagsAndGoesToOne() throws Exception {
		edt(() -> {
			Entity two = view.getController().addEntity("2", EntityType.chapter, "");
			view.getController().addHashtagToBook(new Hashtag("forest", Color.GREEN, 0));
			view.getController().addHashtagToBook(new Hashtag("night", Color.BLUE, 0));
			// Chapter 1 carries only forest while chapter 2 carries forest and night, so the two
			// cases differ.
			view.getController().addHashtagToEntity("forest", entity("1").getId());
			view.getController().addHashtagToEntity("forest", two.getId());
			view.getController().addHashtagToEntity("night", two.getId());
			view.refreshGUI();
			return null;
		});
		await(book("Search by hashtags"));
		JFrame frame = otherFrame();
		JTable table = edt(() -> {
			for (String tag : new String[] { "#forest", "#night" }) in(frame, JToggleButtonNoFocus.class, b -> tag.equals(b.getText())).doClick();
			// The search button is the one with empty text in the search frame.
			in(frame, JButton.class, b -> "".equals(b.getText())).doClick();
			return in(frame, JTable.class, t -> true);
		});
		// Only chapter 2 carries both chosen tags, so a single row means every chosen tag is
		// required; column 0 holds the chapter name.
		assertEquals(1, table.getRowCount());
		assertEquals("2", table.getValueAt(0, 0));
		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			return null;
		});
		assertEquals("2", view.getController().getCurrentEntity().getName());
	}

	@Test
	void aRepeatedHashtagSearchListsAllItsChaptersAgain() throws Exception {
		edt(() -> {
			Entity two = view.getController().addEntity("2", EntityType.chapter, "");
			view.getController().addHashtagToBook(new Hashtag("forest", Color.GREEN, 0));
			view.getController().addHashtagToEntity("forest", entity("1").getId());
			view.getController().addHashtagToEntity("forest", two.getId());
			return null;
		});
		await(book("Search by hashtags"));
		JFrame frame = otherFrame();
		JTable table = edt(() -> {
			in(frame, JToggleButtonNoFocus.class, b -> "#forest".equals(b.getText())).doClick();
			JButton search = in(frame, JButton.class, b -> "".equals(b.getText()));
			search.doClick();
			JTable result = in(frame, JTable.class, t -> true);
			// Selecting row 1 of the first result, which already lists both chapters, must not
			// narrow the repeated search.
			result.setRowSelectionInterval(1, 1);
			search.doClick();
			return result;
		});
		assertEquals(2, table.getRowCount());
	}
}
