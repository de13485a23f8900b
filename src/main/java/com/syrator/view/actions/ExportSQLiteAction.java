/*
 * Exports the saved project to an SQLite database file through the PluginExportSQLiteFile plugin,
 * with the file chooser limited to *.db. The plugin gets an empty Properties set, so it receives
 * no template or stylesheet settings. The saved-file check and the success steps run in the same
 * order as in the other export actions, but the resulting file is not opened afterwards.
 */
package com.syrator.view.actions;

import com.syrator.controller.AppController;
import com.syrator.utils.Translator;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportSQLiteAction extends ThreadedAbstractAction {
	/* ********** SETTINGS ********** */
    private static final long serialVersionUID = 1L;

    /* ********** PROPERTIES ********** */
    private Logger log = LogManager.getLogger(this.getClass().getName());
    
    /* ********** CONSTRUCTORS ********** */
    public ExportSQLiteAction(AppController ac) {
    	super(ac);
    	
        // Set action name and icons
        this.putValue(NAME, Translator.gI().get("Export to SQLite database"));
        this.putValue(SHORT_DESCRIPTION, Translator.gI().get("Export to SQLite database"));
        this.putValue(SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_export_sqlite_22x22.png")));
        this.putValue(LARGE_ICON_KEY, new ImageIcon(this.getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_export_sqlite_32x32.png")));
    }

    /* ********** ACTIONS ********** */
	@Override
	public void actionBody(ActionEvent e) {
		log.trace("ACTION: " + this.getClass().getName());
		// A null or empty data file path means the project has not been saved. The waiting dialog
		// is closed here because the action returns before any export starts.
		if (controller.getUserDatafile() == null || controller.getUserDatafile().isEmpty()) {
			this.controller.showErrorMessage(Translator.gI().get("Save the file before exporting it in another format"), null);
			this.controller.closeViewWaitingDialog(); // close the waiting dialog
			return;
		}
		
		// No preset filename is given, and the mode is ActionCommon.EXPORT_FILE. A null return is
		// treated as no export, so the completion message is skipped.
		String fileexported = ActionCommon.exportToFile(this.controller, "com.syrator.plugins.PluginExportSQLiteFile", new FileNameExtensionFilter(Translator.gI().get("SQLite database File") + " (*.db)", "db"), new Properties(), null, ActionCommon.EXPORT_FILE);
		if(fileexported != null) {
			// The waiting state is cleared and the view reset before the completion message is
			// shown.
			this.controller.setViewWaitingState(false);
			this.controller.resetViewState();
			this.controller.showMessage("", Translator.gI().get("Export completed!"));
		}
	}
}
