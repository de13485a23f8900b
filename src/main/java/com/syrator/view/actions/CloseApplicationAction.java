package com.syrator.view.actions;

import com.syrator.controller.AppController;
import com.syrator.utils.Translator;
import com.syrator.view.components.dialog.LGCDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An {@link Action} to close the application.
 */
public class CloseApplicationAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final Logger log = LogManager.getLogger(this.getClass().getName());
	private final AppController controller;

	/**
	 * Constructor.
	 */
	public CloseApplicationAction(AppController ac) {
		controller = ac;
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
		// requireNonNull makes a missing icon resource fail here, at construction, with a
		// NullPointerException.
		putValue(Action.SMALL_ICON,
				new ImageIcon(Objects.requireNonNull(getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_close_22x22.png"))));
		putValue(Action.LARGE_ICON_KEY,
				new ImageIcon(Objects.requireNonNull(getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_close_32x32.png"))));
		putValue(Action.NAME, Translator.gI().get("Exit"));
		putValue(Action.SHORT_DESCRIPTION, Translator.gI().get("Exit application"));
	}

	/**
	 * Asks to save pending changes, then closes the application.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		log.trace("ACTION: " + this.getClass().getName());
		boolean exitApp = false;

		// With no loaded book, or no unsaved changes, the application exits without asking.
		if (controller.isLoaded()) {
			if (controller.isModified()) {
				int retval = controller.askConfirmAction(Translator.gI().get("labels.confirm_exit"),
						Translator.gI().get("labels.exit_save"), new String[] { Translator.gI().get("labels.save"),
								Translator.gI().get("labels.dont_save"), Translator.gI().get("labels.cancel") });
				// Yes means save and No means don't save. Any other result, including cancel, keeps
				// the application open.
				switch (retval) {
				case LGCDialog.RESULT_YES_OK: // save
					// actionPerformed returns nothing to check, so the exit follows only when the book
					// is no longer modified: a cancelled or failed save keeps the application open.
					SaveFileAction action = new SaveFileAction(controller);
					action.actionPerformed(new ActionEvent(this, 0, ""));
					exitApp = !controller.isModified();
					break;
				case LGCDialog.RESULT_NO: // don't save
					exitApp = true;
					break;
				default:
					break;
				}
			} else {
				exitApp = true;
			}
		} else {
			exitApp = true;
		}

		if (exitApp) {
			controller.closeAllAndExit();
		}
	} 
}
