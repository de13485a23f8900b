package com.syrator.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.StandardAttributeName;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the program as its main does (user.home points under target/) and drives its window.
 */
public abstract class GuiTest {

	/** The main window; exiting is recorded instead of ending the test JVM. */
	public static class TestView extends AppView {
		private static final long serialVersionUID = 1L;
		public volatile boolean exited = false;

		@Override
		public void closeAllAndExit() {
			exited = true;
		}
	}

	protected TestView view;

	@BeforeAll
	static void startProgram() throws Exception {
		AppView.start();
	}

	@BeforeEach
	void openWindow() throws Exception {
		view = edt(() -> {
			TestView v = new TestView();
			v.setVisible(true);
			return v;
		});
	}

	@AfterEach
	void closeWindows() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}

	protected static <T> T edt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception ex) {
				error.set(ex);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	/** Runs the job on the event thread without waiting, for jobs that open modal dialogs. */
	protected static CountDownLatch later(Runnable job) {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				job.run();
			} finally {
				done.countDown();
			}
		});
		return done;
	}

	/** Waits for the job and for the worker of a threaded action. */
	protected void await(CountDownLatch done) throws Exception {
		if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("job did not finish");
		for (int wait = 0; wait < 200 && view.getViewWaitingState(); wait++) Thread.sleep(100);
		edt(() -> null);
	}

	/** Waits for a visible dialog holding a component that the test accepts. */
	protected static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			T found = edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						T c = in(w, type, test);
						if (c != null) return c;
					}
				}
				return null;
			});
			if (found != null) return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	/** A component of the main window. */
	protected <T extends Component> T inView(Class<T> type, Predicate<T> test) throws Exception {
		T found = edt(() -> in(view, type, test));
		if (found == null) throw new AssertionError("no " + type.getSimpleName() + " in the window");
		return found;
	}

	/** Clicks the button of the main window with this tooltip, or this name. */
	protected CountDownLatch press(String tooltipOrName) throws Exception {
		AbstractButton button = inView(AbstractButton.class,
				b -> tooltipOrName.equals(b.getToolTipText()) || tooltipOrName.equals(b.getName()));
		return later(button::doClick);
	}

	/** The first component of this type under c that the test accepts, or null; on the event thread. */
	protected static <T extends Component> T in(Component c, Class<T> type, Predicate<T> test) {
		if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = in(child, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits for a frame of the program other than the main window. */
	protected JFrame otherFrame() throws Exception {
		for (int wait = 0; wait < 100; wait++) {
			JFrame frame = edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JFrame && w != view && w.isShowing()) return (JFrame) w;
				}
				return null;
			});
			if (frame != null) return frame;
			Thread.sleep(100);
		}
		throw new AssertionError("no frame");
	}

	/** Clicks the dialog button with this text; a dialog that the click opens stays open. */
	protected static void click(String text) throws Exception {
		AbstractButton button = find(AbstractButton.class, b -> text.equals(b.getText()));
		later(button::doClick);
		edt(() -> null);
	}

	/** Answers the open file chooser with this file. */
	protected static void choose(File file) throws Exception {
		JFileChooser chooser = find(JFileChooser.class, c -> true);
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/** Closes the open message dialog and returns its title and text. */
	protected static String dismissMessage() throws Exception {
		javax.swing.JLabel label = find(javax.swing.JLabel.class, l -> l.getText() != null && l.getText().startsWith("<html>"));
		return edt(() -> {
			JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(label);
			dialog.dispose();
			return dialog.getTitle() + ": " + label.getText();
		});
	}

	protected JMenuItem fileItem(String text) {
		return menuItem(0, text);
	}

	/** The item with this text in the menu at this index of the menu bar. */
	protected JMenuItem menuItem(int menu, String text) {
		JMenu file = view.getJMenuBar().getMenu(menu);
		for (int i = 0; i < file.getItemCount(); i++) {
			if (file.getItem(i) != null && text.equals(file.getItem(i).getText())) return file.getItem(i);
		}
		throw new AssertionError("no menu item " + text);
	}

	protected void run(String menuItem) throws Exception {
		JMenuItem item = fileItem(menuItem);
		edt(() -> {
			item.doClick();
			return null;
		});
	}

	protected void select(String name) throws Exception {
		edt(() -> {
			for (int row = 0; row < view.tree.getRowCount(); row++) {
				TreePath path = view.tree.getPathForRow(row);
				Entity ent = (Entity) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				if (ent.getName().equals(name)) {
					view.tree.setSelectionPath(path);
					return null;
				}
			}
			throw new AssertionError("no node " + name);
		});
	}

	protected void type(String text) throws Exception {
		edt(() -> {
			view.editor.replaceSelection(text);
			return null;
		});
	}

	protected String description(String name) {
		return view.getController().findEntityByName(name).getAttributeByName(StandardAttributeName.anDescription).getValue();
	}

}
