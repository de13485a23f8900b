/*
 * Exports the saved project to HTML through the PluginExportHTMLFile plugin. The plugin gets the
 * chapter template, the stylesheet and a base name derived from the project's data file.
 * actionBody overrides the ThreadedAbstractAction hook. It stops early with an error when the
 * project has no saved file. After a non-null export result it clears the controller's waiting
 * state, resets the view and reports completion.
 */
package com.syrator.view.actions;

import com.syrator.controller.AppController;
import com.syrator.model.StaticData;
import com.syrator.utils.Translator;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportHTMLMultiAction extends ThreadedAbstractAction {
	/* ********** SETTINGS ********** */
    private static final long serialVersionUID = 1L;

    /* ********** PROPERTIES ********** */
    private Logger log = LogManager.getLogger(this.getClass().getName());
    
    /* ********** CONSTRUCTORS ********** */
    public ExportHTMLMultiAction(AppController ac) {
    	super(ac);
    	
        // Set action name and icons
        this.putValue(NAME, Translator.gI().get("Export to multiple HTML files"));
        this.putValue(SHORT_DESCRIPTION, Translator.gI().get("Export to multiple HTML files"));
        this.putValue(SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_multihtml_22x22.png")));
        this.putValue(LARGE_ICON_KEY, new ImageIcon(this.getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_multihtml_32x32.png")));
    }

    /* ********** ACTIONS ********** */
	@Override
	public void actionBody(ActionEvent e) {
		log.trace("ACTION: " + this.getClass().getName());
		// An unsaved project has no data file path to derive the base name from. Both null and an
		// empty path stop here, before any plugin properties are built.
		if (controller.getUserDatafile() == null || controller.getUserDatafile().isEmpty()) {
			this.controller.showErrorMessage(Translator.gI().get("Save the file before exporting it in another format"), null);
			this.controller.closeViewWaitingDialog(); // close the waiting dialog
			return;
		}

		// Both the template and the CSS paths are resolved under StaticData.LGC_TEMPLATE_FOLDER.
		// Unlike the single-file export, no embedcss flag is set here.
		Properties pluginProperties = new Properties();
        pluginProperties.setProperty("com.syrator.plugin.templatefile", Paths.get(StaticData.LGC_TEMPLATE_FOLDER, "chapterHTML.html").toString());
        pluginProperties.setProperty("com.syrator.plugin.cssfile", Paths.get(StaticData.LGC_TEMPLATE_FOLDER, "style.css").toString());
		// The base name keeps only the bare file name, without directory or extension. For
		// example, books/novel.lgc becomes novel.lgc after getName and then novel after
		// removeExtension.
		String basefilename = this.controller.getUserDatafile();
		basefilename = new File(basefilename).getName();
		basefilename = FilenameUtils.removeExtension(basefilename);
		pluginProperties.setProperty("com.syrator.plugin.basefilename", basefilename);
		// No file filter and no preset filename are passed, and the mode is
		// ActionCommon.EXPORT_FOLDER. A null return is treated as no export, so the success steps
		// below are skipped.
		String fileexported = ActionCommon.exportToFile(this.controller, "com.syrator.plugins.PluginExportHTMLFile", null, pluginProperties, null, ActionCommon.EXPORT_FOLDER);
		if(fileexported != null) {
			// These steps run only for a non-null result. The waiting state is cleared and the
			// view reset before the completion message. Unlike the single-file and RTF exports,
			// nothing is opened afterwards.
			this.controller.setViewWaitingState(false);
			this.controller.resetViewState();
			this.controller.showMessage("", Translator.gI().get("Export completed!"));
		}
	}
}
