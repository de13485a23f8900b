/*
 * Drives the File menu (menu index 0): start-up seeding, new, save with backup rotation and the
 * recent list, open (including a hashtag colour, the edited chapter and the old binary format),
 * the error path for a file that is not a book, and the unsaved-changes prompt on exit. File
 * choosers are answered through choose with files in a JUnit temporary folder. Actions that may
 * open modal dialogs start through later and are waited on with await.
 */
package com.syrator.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrator.model.Configuration;
import com.syrator.model.StaticData;
import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.Hashtag;
import com.syrator.persistence.model.StandardAttributeName;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileJobsTest extends GuiTest {

	@TempDir
	Path dir;

	/**
	 * A book without a file makes Save open a chooser. The program appends ".xlgc" to the chosen
	 * name, so "book" is written as ".../book.xlgc", which is what this returns.
	 */
	private File saveNewBook(String name) throws Exception {
		var done = later(() -> fileItem("Save").doClick());
		File file = dir.resolve(name).toFile();
		choose(file);
		await(done);
		return new File(file.getPath() + ".xlgc");
	}

	@Test
	void startSeedsTheConfigurationFolderAndOpensTheWindow() throws Exception {
		// AppView.start, run once before the tests, must have created these files and folders.
		assertTrue(new File(StaticData.LGC_PROPERTIES_FILENAME).isFile());
		assertTrue(new File(StaticData.LGC_TEMPLATE_FOLDER + "style.css").isFile());
		assertTrue(new File(StaticData.LGC_TOOLBAR_FOLDER).isDirectory());
		assertEquals("false", Configuration.instance.getProperty(Configuration.PROP_FIRST_RUN));
		assertTrue(view.isShowing());
		for (String item : new String[] { "New", "Open", "Save", "Save As", "Exit" }) assertNotNull(fileItem(item));
	}

	@Test
	void newBookKeepsTypedTextWhenSwitchingNodes() throws Exception {
		run("New");
		assertNotNull(view.getController().findEntityByName("intro"));
		assertEquals("1", view.getController().getCurrentEntity().getName());
		type("Dark forest");
		select("intro");
		// Switching to another node stores the typed text into chapter 1's description.
		assertTrue(description("1").contains("Dark forest"));
		select("1");
		assertTrue(edt(() -> view.editor.getText()).contains("Dark forest"));
		assertTrue(view.getController().isModified());
	}

	@Test
	void saveWritesTheBookRotatesBackupsAndListsItAsRecent() throws Exception {
		run("New");
		type("First version");
		File book = saveNewBook("book");
		assertTrue(Files.readString(book.toPath()).contains("First version"));
		assertFalse(view.getController().isModified());
		type("Second ");
		// A second save to the same file keeps the previous content as ".bak1".
		run("Save");
		assertTrue(new File(book.getPath() + ".bak1").isFile());
		// The second text lands right after the first, so the caret stayed at the end of the saved
		// text.
		assertTrue(Files.readString(book.toPath()).contains("First versionSecond"));
		assertTrue(view.getController().getRecentFileList().startsWith(book.getAbsolutePath()));

		var done = later(() -> fileItem("Save As").doClick());
		choose(dir.resolve("copy.xlgc").toFile());
		await(done);
		// A name that already ends in ".xlgc" is used as given, with no second extension appended.
		assertEquals(dir.resolve("copy.xlgc").toString(), view.getController().getUserDatafile());
	}

	@Test
	void openBringsBackTextsHashtagsAndTheEditedChapter() throws Exception {
		run("New");
		type("Start here");
		edt(() -> {
			Entity two = view.getController().addEntity("2", EntityType.chapter, "");
			view.getController().addHashtagToBook(new Hashtag("cave", new Color(0x336699), 0));
			view.getController().addHashtagToEntity("cave", two.getId());
			view.newEntityToTreeNode(Integer.toString(two.getId()));
			return null;
		});
		File book = saveNewBook("tagged");
		run("New");
		assertEquals(null, view.getController().findEntityByName("2"));

		var done = later(() -> fileItem("Open").doClick());
		// Opening first asks about the current book; the answer given declines saving it.
		click("Don't save");
		choose(book);
		await(done);
		// Chapter 2 comes back as the current entity, so the save recorded it as the chapter being
		// edited.
		assertEquals("2", view.getController().getCurrentEntity().getName());
		assertTrue(description("1").contains("Start here"));
		Entity two = view.getController().findEntityByName("2");
		assertEquals(new Color(0x336699), view.getController().getEntityHashtags(two.getId()).find("cave").getBackgroundColor());

		run("New");
		// The first entry of Open recent is the book just opened.
		JMenuItem recent = edt(() -> ((JMenu) fileItem("Open recent")).getItem(0));
		assertEquals(book.getAbsolutePath(), recent.getText());
		done = later(recent::doClick);
		click("Don't save");
		await(done);
		assertEquals(book.getAbsolutePath(), view.getController().getUserDatafile());
	}

	@Test
	void openingAFileThatIsNoBookShowsAnErrorAndTheProgramGoesOn() throws Exception {
		File junk = dir.resolve("junk.xlgc").toFile();
		Files.writeString(junk.toPath(), "not a book");
		var done = later(() -> fileItem("Open").doClick());
		choose(junk);
		// The message's title, returned before the colon, starts with "Error".
		assertTrue(dismissMessage().startsWith("Error"));
		await(done);
		// A failed open leaves no book loaded, and New afterwards loads one.
		assertFalse(view.getController().isLoaded());
		run("New");
		assertTrue(view.getController().isLoaded());
	}

	@Test
	void aBookInTheOldBinaryFormatOpens() throws Exception {
		com.syrator.datastorage.EntityCollection old = new com.syrator.datastorage.EntityCollection();
		old.addEntity("game", "entity", "setup");
		old.addEntity("7", "chapter", "").addAttribute("description", "string", "<p>Old text</p>");
		File file = dir.resolve("old.lgc3").toFile();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			// The legacy EntityCollection is written with plain Java serialization, which is what
			// loadData has to recognise.
			out.writeObject(old);
		}
		edt(() -> {
			// Loads directly, with no file chooser, so the program has to pick the binary reader
			// from the file itself.
			view.loadData(file.getPath());
			return null;
		});
		// The only chapter, 7, becomes current and its old text appears in the editor.
		assertEquals("7", view.getController().getCurrentEntity().getName());
		assertTrue(edt(() -> view.editor.getText()).contains("Old text"));
	}

	/**
	 * Answers the unsaved-changes prompt with Save, then cancels the chooser that follows; the
	 * menu action must end without exiting and without discarding the book.
	 */
	private void saveButCancelTheFileChooser(String menuItem) throws Exception {
		var done = later(() -> fileItem(menuItem).doClick());
		click("Save");
		JFileChooser chooser = find(JFileChooser.class, c -> true);
		edt(() -> {
			chooser.cancelSelection();
			return null;
		});
		await(done);
	}

	@Test
	void exitWithUnsavedChangesAsksAndCancelKeepsTheWindowOpen() throws Exception {
		run("New");
		type("Dark forest");
		var done = later(() -> fileItem("Exit").doClick());
		click("Cancel");
		await(done);
		assertFalse(view.exited);
		assertTrue(view.isShowing());

		saveButCancelTheFileChooser("Exit");
		assertFalse(view.exited);
		saveButCancelTheFileChooser("New");
		// The cancelled New kept the typed text in chapter 1.
		assertTrue(description("1").contains("Dark forest"));

		done = later(() -> fileItem("Exit").doClick());
		click("Don't save");
		await(done);
		// TestView records the exit in a flag instead of ending the JVM.
		assertTrue(view.exited);
	}
}
