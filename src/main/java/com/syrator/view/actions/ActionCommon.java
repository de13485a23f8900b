package com.syrator.view.actions;

import com.syrator.controller.AppController;
import com.syrator.persistence.repository.Book;
import com.syrator.plugins.manager.PluginManager;
import com.syrator.plugins.manager.PluginThread;
import com.syrator.utils.Translator;

import java.io.File;
import java.util.Properties;

import javax.swing.filechooser.FileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared plugin runners: each loads a plugin, runs it on a PluginThread and polls until it
 * finishes.
 */
public class ActionCommon {
	private static final Logger log = LogManager.getLogger(ActionCommon.class.getName());
	public static final int EXPORT_FILE = 0;
	public static final int EXPORT_FOLDER = 1;

	/**
	 * Uses the filename exactly as given, with no chooser, and shows the completion message
	 * itself.
	 */
	public static void execPlugin(String pluginName, AppController appController, String filename) {
		PluginManager pm = new PluginManager(pluginName);
		try {
			pm.loadPlugin();
			Properties pluginProperties = new Properties();
			pluginProperties.setProperty("com.syrator.plugin.filename", filename);
			PluginThread pt = new PluginThread(pm, appController.getBook(), pluginProperties);
			pt.start();

			// Polls every millisecond on the calling thread and pushes progress to the view. It
			// leaves the loop only when the thread is completed and reports no progress.
			// Interrupts are ignored and the wait goes on.
			while (!pt.isCompleted() || pt.isProgress()) {
				// show waiting progress
				appController.setViewWaitingProgress(pt.getProgress());

				// sleep 1 ms
				try {
					Thread.sleep(1);
				} catch (InterruptedException ie) {
					// do nothing
				} // end catch

			} // end while

			// Errors raised inside the plugin thread are stored on the manager rather than
			// propagated. Rethrowing sends them to the catch block and logPluginError.
			if (pm.getLastError() != null) {
				// rethrow exception
				throw pm.getLastError();
			} // end if

			appController.setViewWaitingState(false);
			appController.resetViewState();

			appController.showMessage("", Translator.gI().get("Export completed!"));

		} catch (Throwable ex) {
			logPluginError(appController, ex, pm);
		} // end try/catch
	}

	/**
	 * Export the current book to a user selected file or folder
	 * 
	 * @param controller
	 * @param pluginName
	 * @param filter     file filter offered to the user when asking for the destination
	 * @param pluginProperties
	 * @param filename   destination; if null the user is asked for it
	 * @param exportType EXPORT_FILE or EXPORT_FOLDER
	 * @return the exported file name, or null on failure
	 */
	public static String exportToFile(AppController controller, String pluginName, FileFilter filter, Properties pluginProperties,
			String filename, int exportType) {
		log.debug("exportToFile - start - plugin file: " + pluginName);

		Book book = controller.getBook();
		PluginManager pm = new PluginManager(pluginName);
		String sourcefilename = filename;

		try {
			pm.loadPlugin();
			log.debug("plugin class: " + pm.getPluginName());
			log.debug("plugin version: " + pm.getPluginVersion());

			// ask the user for the destination
			if (filename == null) {
				// A cancelled chooser leaves sourcefilename null. The plugin is then skipped and
				// null is returned.
				sourcefilename = controller.saveToFileOrFolder(exportType, filter);
			}

			if (sourcefilename != null) {
				pluginProperties.setProperty("com.syrator.plugin.filename", sourcefilename);
				PluginThread pt = new PluginThread(pm, book, pluginProperties);
				pt.start();

				while (!pt.isCompleted() || pt.isProgress()) {
					// show waiting progress
					controller.setViewWaitingProgress(pt.getProgress());

					// sleep 1 ms
					try {
						Thread.sleep(1);
					} catch (InterruptedException ie) {
						// do nothing
					} // end catch

				} // end while

				if (pm.getLastError() != null) {
					// rethrow exception
					throw pm.getLastError();
				} // end if
			}
			controller.closeViewWaitingDialog();

		} catch (Throwable t) {
			// Any failure returns null, so callers can tell success from cancel or failure only by
			// a non-null result.
			sourcefilename = null;
			logPluginError(controller, t, pm);
		} // end try/catch

		// Runs after success, cancel and failure alike.
		controller.resetViewState();
		log.debug("exportToFile - end");
		return sourcefilename;
	} // end exportToFile

	public static boolean importFromFile(AppController controller, String pluginName, Properties pluginProperties,
			FileFilter filter) {
		return importFromFile(controller, pluginName, pluginProperties, filter, true);
	} // end importFromFile

	public static boolean importFromFile(AppController controller, String pluginName, Properties pluginProperties,
			FileFilter filter, boolean importOutput) {
		log.debug("importFromFile - start - plugin file: " + pluginName);
		boolean retval = false;

		PluginManager pm = new PluginManager(pluginName);
		try {
			// Get the plugin objects loaded.
			pm.loadPlugin();
			log.debug("plugin class: " + pm.getPluginName());
			log.debug("plugin version: " + pm.getPluginVersion());

			// get the file to open from view
			File filetoopen = controller.askFileToLoad(filter, Translator.gI().get("Select file to open"));

			// On cancel, false is returned without running the plugin or touching the book.
			if (filetoopen == null) {
				controller.closeViewWaitingDialog();
				return false; // the user has pressed cancel
			}
			controller.setCurrentFolder(filetoopen.getPath());

			String filename = filetoopen.getCanonicalPath();
			pluginProperties.setProperty("com.syrator.plugin.filename", filename);

			// start a new thread for plugin
			PluginThread pt = new PluginThread(pm, controller.getBook(), pluginProperties);
			pt.start();

			while (!pt.isCompleted() || pt.isProgress()) {
				// show waiting progress
				controller.setViewWaitingProgress(pt.getProgress());

				// sleep 1 ms
				try {
					Thread.sleep(1);
				} catch (InterruptedException ie) {
					// do nothing
				} // end catch

			} // end while

			if (pm.getLastError() != null) {
				// rethrow exception
				throw pm.getLastError();
			} // end if

			// With importOutput false the plugin only runs, and the method returns false even when
			// it succeeds.
			if (importOutput) {
				Book outputList = pm.getOutput();

				controller.newData();
				Book newBook = new Book();
				newBook.rebuildStorage();
				// The file's entities replace the new book's; the new book's fill in what the file
				// lacks, as a whole entity or as single attributes.
				if (controller.addEntityList(outputList.getEntities().getAll(), true)
						&& controller.addEntityList(newBook.getEntities().getAll(), false)) {
					controller.resetTextEditor(true);
					controller.loadData(null);

					retval = true; // all done
				} else {
					// A rejected entity list becomes an exception, so the error path reports the
					// file name.
					throw new Exception(Translator.gI().get("Failed to import") + " " + filename);
				}
			}
			controller.closeViewWaitingDialog();

		} catch (Throwable t) {
			logPluginError(controller, t, pm);
		} // end try/catch

		log.debug("importFromFile - end");
		return retval;
	} // end importFromFile

	/**
	 * Prefers the manager's stored error over t. An entity id above -1 puts the chapter name in
	 * the message. If that lookup fails, it is only logged and the plain message is shown.
	 */
	public static void logPluginError(AppController controller, Throwable t, PluginManager pm) {
		Throwable source = null;
		int errorEntityID = -1;
		String errorEntityName = "";

		try {
			// get the error source to get your error entity (if present)
			source = pm.getLastError();
			errorEntityID = pm.getLastErrorEntity();

			log.error("error source entityId=" + errorEntityID + " exception=" + source);
		} catch (Exception ex2) {
			log.error("exception: " + ex2.getMessage(), ex2);
		} // end try/catch

		// convert error (if any) to GUI exception
		if (source == null)
			source = t;

		if (errorEntityID > (-1)) {
			try {
				errorEntityName = controller.getEntity(errorEntityID).getName();
			} catch (Exception x) {
				log.error(x);
			}
		}

		// show error
		if (!errorEntityName.isEmpty()) {
			controller.showErrorMessage(
					Translator.gI().get("Error in chapter") + " [" + errorEntityName + "] : " + source, null);
		} else {
			controller.showErrorMessage(Translator.gI().get("Error:") + " " + source, null);
		} // end if

	} // end logPluginError
}
