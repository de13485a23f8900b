/*
 * Exports the saved project to one HTML file through the PluginExportHTMLSingleFile plugin, with
 * the file chooser limited to .html. The written file is then opened with the desktop's default
 * application. The plugin gets the chapter template, the stylesheet with embedcss set, and the
 * export title read from Configuration.instance. A project with no saved data file is rejected
 * before any of this runs.
 */
package com.syrator.view.actions;

import com.syrator.controller.AppController;
import com.syrator.model.Configuration;
import com.syrator.model.StaticData;
import com.syrator.utils.DesktopApi;
import com.syrator.utils.Translator;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportHTMLSingleAction extends ThreadedAbstractAction {
	/* ********** SETTINGS ********** */
    private static final long serialVersionUID = 1L;

    /* ********** PROPERTIES ********** */
    private Logger log = LogManager.getLogger(this.getClass().getName());
    
    /* ********** CONSTRUCTORS ********** */
    public ExportHTMLSingleAction(AppController ac) {
    	super(ac);
    	
        // Set action name and icons
        this.putValue(NAME, Translator.gI().get("Export to a single HTML file"));
        this.putValue(SHORT_DESCRIPTION, Translator.gI().get("Export to a single HTML file"));
        this.putValue(SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_html_22x22.png")));
        this.putValue(LARGE_ICON_KEY, new ImageIcon(this.getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_html_32x32.png")));
    }

    /* ********** ACTIONS ********** */
	@Override
	public void actionBody(ActionEvent e) {
		log.trace("ACTION: " + this.getClass().getName());
		// A null or empty data file path means the project is unsaved. The action shows an error,
		// closes the waiting dialog and returns before any properties are built.
		if (controller.getUserDatafile() == null || controller.getUserDatafile().isEmpty()) {
			this.controller.showErrorMessage(Translator.gI().get("Save the file before exporting it in another format"), null);
			this.controller.closeViewWaitingDialog(); // close the waiting dialog
			return;
		}
		
		Properties pluginProperties = new Properties();
		// The embedcss flag is given as the string "true" because Properties stores string values.
		pluginProperties.setProperty("com.syrator.plugin.embedcss", "true");
		pluginProperties.setProperty("com.syrator.plugin.templatefile", Paths.get(StaticData.LGC_TEMPLATE_FOLDER, "chapterHTML.html").toString());
		pluginProperties.setProperty("com.syrator.plugin.cssfile", Paths.get(StaticData.LGC_TEMPLATE_FOLDER, "style.css").toString());
		// The export title is copied from the application configuration under the same key name.
		pluginProperties.setProperty("com.syrator.properties.exporttitle", Configuration.instance.getProperty("com.syrator.properties.exporttitle"));
		// The filter limits the chooser to *.html, and no preset filename is given. The path
		// returned here is the one opened after a successful export.
		String fileexported = ActionCommon.exportToFile(this.controller, "com.syrator.plugins.PluginExportHTMLSingleFile", new FileNameExtensionFilter(Translator.gI().get("HTML File") + " (*.html)", "html"), pluginProperties, null, ActionCommon.EXPORT_FILE);
		if(fileexported != null) {
			this.controller.setViewWaitingState(false);
			this.controller.resetViewState();
			this.controller.showMessage("", Translator.gI().get("Export completed!"));
			// The file is opened after the completion message, using the path that exportToFile
			// returned.
			DesktopApi.openApplicationFile(fileexported, Desktop.Action.OPEN);
		}
	}
}
