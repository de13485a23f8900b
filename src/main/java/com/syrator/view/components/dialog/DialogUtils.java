/*
 * Wraps Swing file choosers and the confirm dialog in static helpers for the view. Each file
 * helper builds a new ExtJFileChooser and sets its title, mode and filters. It then shows the
 * chooser modally over the given frame and returns the chosen File or path, or null when the user
 * does not approve. The save helpers open in the AppController's current folder, or at a suggested
 * file name for an export with an extension filter. saveToFileOrFolder writes the chosen target's
 * folder back to the controller. getParentFrame resolves the owning window that LGCDialog uses to
 * pick its constructor.
 */
package com.syrator.view.components.dialog;

import com.syrator.controller.AppController;
import com.syrator.utils.ExtJFileChooser;
import com.syrator.utils.Translator;
import com.syrator.view.actions.ActionCommon;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogUtils
{
	private static final Logger log = LogManager.getLogger(DialogUtils.class.getName());

	/**
	 * Returns parent itself when it is already a window, and null when there is no owner. A plain
	 * component is resolved through SwingUtilities.windowForComponent, and the window found is
	 * passed back through this method, which returns it at once through one of the window
	 * branches.
	 */
	public static Window getParentFrame(Component parent)
	{
		if (parent == null)
			return null;
		else if (parent instanceof JFrame)
			return (JFrame) parent;
		else if (parent instanceof JDialog)
			return (JDialog) parent;
		else if (parent instanceof Window)
			return (Window) parent;

		Window parentWindow = null;

		// A failure here is only logged and is handled like a component that is not inside any
		// window, so the caller gets null rather than an exception.
		try
		{
			parentWindow = SwingUtilities.windowForComponent(parent);
		} catch (Exception ex)
		{
			log.error(ex, ex);
		}

		if (parentWindow == null)
			return null;

		return getParentFrame(parentWindow);
	}

	public static int confirmAction(JFrame frame, String title, String message)
	{
		return confirmAction(frame, title, message, null);
	}

	/**
	 * Non-empty labels switch to a three-button dialog whose labels fill OK/Yes, No and Cancel in
	 * that order, so the array needs at least three entries. With null, the Yes/No pair shows
	 * icons instead. The result is one of the LGCDialog RESULT_ constants, or 0 when the window is
	 * closed from its title bar, because no button or key has then set a result.
	 */
	public static int confirmAction(JFrame frame, String title, String message, String[] buttons)
	{
		int dialogType = buttons != null ? LGCDialog.YES_NO_CANCEL_DIALOG : LGCDialog.YES_NO_DIALOG;
		return LGCDialog.showConfirmDialog(frame, dialogType, title, message, buttons);
	}

	/**
	 * Displays a File Open dialog and returns the File object with the selected
	 * file/directory
	 *
	 * @return the File object with the selected file/directory
	 */
	public static File openFileDialog(JFrame frame, String currentFolder, FileFilter filter, String title)
	{
		// Stays null when the chooser is cancelled or closed, or when reading the selection fails;
		// in that last case the error is logged and also shown in a dialog.
		File fileToLoad = null;
		// Get the path of the data file.
		ExtJFileChooser fc = new ExtJFileChooser();
		fc.setDialogTitle(title);
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setFileFilter(filter);
		// The starting directory comes from the caller here, not from the controller, and nothing
		// is written back afterwards.
		fc.setCurrentDirectory(new File(currentFolder));
		int returnVal = fc.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				fileToLoad = fc.getSelectedFile();
			} catch (Exception ex)
			{
				log.error("exception: " + ex.getMessage(), ex);
				LGCDialog.showMessageDialog(frame,
						Translator.gI().get("Error:") + " " + ex,
						title,
						LGCDialog.DialogMessage.Error);
			}
		}
		return fileToLoad;
	}

	/**
	 * Asks the user for a file or a folder to save to
	 *
	 * @param exportType
	 *            if 1, asks for a folder instead of a file
	 * @return
	 *            the path of the selected file/folder
	 */
	public static String saveToFileOrFolder(JFrame frame, AppController controller, int exportType, FileFilter filter)
			throws IOException
	{
		// prepare the dialog to select the target
		ExtJFileChooser fc = new ExtJFileChooser();
		// Set by whichever branch shows the chooser: folder mode uses an open dialog, file mode a
		// save dialog.
		int returnVal;

		// Only EXPORT_FOLDER means folder mode; every other value asks for a file.
		if (exportType == ActionCommon.EXPORT_FOLDER)
		{
			fc.setCurrentDirectory(new File(controller.getCurrentFolder()));
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setDialogTitle(Translator.gI().get("labels.select_folder"));
			returnVal = fc.showOpenDialog(frame);
		}
		else
		{
			fc.setDialogTitle(Translator.gI().get("labels.select_file_to_save"));
			fc.setFileFilter(filter);
			fc.setDialogType(JFileChooser.SAVE_DIALOG);

			// let's suggest to the user the name of the source file
			if (filter instanceof FileNameExtensionFilter)
			{
				FileNameExtensionFilter extensionFilter = (FileNameExtensionFilter) filter;
				// Suggests the user's data file renamed to the filter's first extension. For
				// example "*.csv" becomes "csv" and then ".csv", so a data file "/work/plan.xlgc"
				// is suggested as "/work/plan.csv". The suggested file carries its own folder, so
				// this path does not set the current directory.
				if (extensionFilter.getExtensions().length > 0 && extensionFilter.getExtensions()[0] != null)
				{
					try
					{
						// get the extension
						String extension = extensionFilter.getExtensions()[0];
						if (extension.startsWith("*"))
							extension = extension.substring(1);
						if (!extension.startsWith("."))
							extension = "." + extension;
						// get the filename
						String fileToExport = controller.getUserDatafile();
						// String.replace swaps every ".xlgc" in the path, not only a trailing one,
						// and leaves a path that contains none unchanged.
						fileToExport = fileToExport.replace(".xlgc", extension);
						log.info("file to export: " + fileToExport);
						fc.setSelectedFile(new File(fileToExport));
					}
					catch (Exception ex)
					{
						// Any failure while building the suggestion falls back to opening in the
						// controller's current folder with no suggested name.
						fc.setCurrentDirectory(new File(controller.getCurrentFolder()));
						log.error("error setting selected file", ex);
					}
				}
			}
			else
			{
				fc.setCurrentDirectory(new File(controller.getCurrentFolder()));
			}
			returnVal = fc.showSaveDialog(frame);
		}

		// A cancelled or closed chooser returns null and leaves the controller's folder unchanged.
		// The canonical path taken next is resolved against the file system and is the source of
		// the IOException this method declares.
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return null;

		// get the filename
		String selectedPath = fc.getSelectedFile().getCanonicalPath();
		// Folder mode remembers the chosen folder itself, file mode the chosen file's parent, so
		// the next chooser opens beside the last export.
		if (exportType == ActionCommon.EXPORT_FOLDER)
			controller.setCurrentFolder(selectedPath);
		else
			controller.setCurrentFolder(fc.getSelectedFile().getParentFile().getAbsolutePath());
		return selectedPath;
	}

	/**
	 * Offers the xlgc filter alongside the all-files filter, which stays enabled, and returns the
	 * selected file unchanged, or null on cancel.
	 */
	public static File saveFileDialog(JFrame frame, AppController controller)
	{
		/** Get the path of the file */
		File fileToSave = null;
		JFileChooser fc = new ExtJFileChooser();
		fc.setDialogTitle(Translator.gI().get("labels.select_file_to_save"));
		fc.setDialogType(JFileChooser.SAVE_DIALOG);

		/** add filters */
		FileFilter filter = new FileNameExtensionFilter(Translator.gI().get("LGC3 File") + " (*.xlgc)", "xlgc");
		fc.setFileFilter(filter);

		fc.setCurrentDirectory(new File(controller.getCurrentFolder()));
		int returnVal = fc.showSaveDialog(frame);

		if (returnVal == JFileChooser.APPROVE_OPTION)
			fileToSave = fc.getSelectedFile();

		return fileToSave;
	}

	/**
	 * Puts the pattern into the description: ("LGC3", "xlgc") gives "LGC3 (*.xlgc)", matching
	 * names that end in xlgc.
	 */
	private static FileNameExtensionFilter getFileNameExtensionFilter(String name, String extension)
	{
		return new FileNameExtensionFilter(name + " (*." + extension + ")", extension);
	}

	public static File saveAsFileDialog(JFrame frame, AppController controller)
	{
		JFileChooser fc = new ExtJFileChooser();
		fc.setDialogTitle(Translator.gI().get("labels.select_file_to_save"));
		fc.setDialogType(JFileChooser.SAVE_DIALOG);

		FileFilter lgc3FileFilter = getFileNameExtensionFilter("LGC3", "xlgc");
		fc.addChoosableFileFilter(lgc3FileFilter);

		fc.setFileFilter(lgc3FileFilter);

		fc.setCurrentDirectory(new File(controller.getCurrentFolder()));
		// Turning off the all-files filter leaves LGC3 as the only filter on offer, unlike
		// saveFileDialog.
		fc.setAcceptAllFileFilterUsed(false);
		int returnVal = fc.showSaveDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION)
			return fc.getSelectedFile();
		return null;
	}
}
