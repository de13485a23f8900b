/*
 * Converts the saved project to RTF in two stages. First, the single-file HTML plugin writes
 * "<data file without extension>_temp.html" using the RTF chapter template. That HTML is then
 * reworked and handed to PluginExportRTFFile. Between the stages, the temp file is read into
 * memory and the div.chapternumber and p rules from style.css are copied into inline style
 * attributes. The file is then rewritten in place. The waiting dialog's progress is advanced at
 * each stage, and on success the RTF file is opened in the default application.
 */
package com.syrator.view.actions;

import com.syrator.controller.AppController;
import com.syrator.model.StaticData;
import com.syrator.utils.DesktopApi;
import com.syrator.utils.Translator;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportRTFAction extends ThreadedAbstractAction {
	/* ********** SETTINGS ********** */
    private static final long serialVersionUID = 1L;

    /* ********** PROPERTIES ********** */
    private Logger log = LogManager.getLogger(this.getClass().getName());
    
    /* ********** CONSTRUCTORS ********** */
    public ExportRTFAction(AppController ac) {
    	super(ac);
    	
        // Set action name and icons
        this.putValue(NAME, Translator.gI().get("Export to RTF"));
        this.putValue(SHORT_DESCRIPTION, Translator.gI().get("Export to RTF"));
        this.putValue(SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_rtf_22x22.png")));
        this.putValue(LARGE_ICON_KEY, new ImageIcon(this.getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_rtf_32x32.png")));
    }

    /* ********** ACTIONS ********** */
	@Override
	public void actionBody(ActionEvent e) {
		// Progress is set before the saved-file check, so the dialog shows step 1 at 0% even when
		// the action stops right after.
		this.controller.setViewWaitingProgress(new ActionProgress(1, Integer.valueOf(0)));
		log.trace("ACTION: " + this.getClass().getName());
		if (controller.getUserDatafile() == null || controller.getUserDatafile().isEmpty()) {
			this.controller.showErrorMessage(Translator.gI().get("Save the file before exporting it in another format"), null);
			this.controller.closeViewWaitingDialog(); // close the waiting dialog
			return;
		}
		
		Properties pluginProperties;
		
		pluginProperties = new Properties();
		pluginProperties.setProperty("com.syrator.plugin.embedcss", "true");
		pluginProperties.setProperty("com.syrator.plugin.templatefile", Paths.get(StaticData.LGC_TEMPLATE_FOLDER, "chapterRTF.html").toString());
		pluginProperties.setProperty("com.syrator.plugin.cssfile", Paths.get(StaticData.LGC_TEMPLATE_FOLDER, "style.css").toString());
		String lgcFilename = this.controller.getUserDatafile();
		// removeExtension keeps the directory part, so the temp file sits beside the data file.
		// For example, books/novel.lgc gives books/novel_temp.html.
		lgcFilename = FilenameUtils.removeExtension(lgcFilename);
		// This call passes the temp path as the target name, with no file filter. A null result
		// closes the waiting dialog and ends the action.
		String result = ActionCommon.exportToFile(this.controller, "com.syrator.plugins.PluginExportHTMLSingleFile", null, pluginProperties, lgcFilename + "_temp.html", ActionCommon.EXPORT_FILE);
		if(result == null) {
			this.controller.closeViewWaitingDialog();
			return;
		}
		
		// read file .html
		this.controller.setViewWaitingProgress(new ActionProgress(2, Integer.valueOf(33)));
		// Each line gets "\n" appended because readLine strips line endings. The file is read as
		// UTF-8 to match the charset used when it is written back below.
		String htmltext = "";
		try {
			BufferedReader htmlfile = new BufferedReader(new FileReader(lgcFilename + "_temp.html", Charset.forName("UTF-8")));
			String line;
			while((line = htmlfile.readLine()) != null) {
				htmltext += line + "\n";
			}
			htmlfile.close();
		} catch (Exception ex) {
			this.controller.showErrorMessage(Translator.gI().get("Error:"), null);
			return;
		}
		
		// read file .css
		try (BufferedReader cssfile = new BufferedReader(new FileReader(Paths.get(StaticData.LGC_TEMPLATE_FOLDER, "style.css").toString(), Charset.forName("UTF-8")))) {
			String line;
			while((line = cssfile.readLine()) != null) {
				// Only single-line rules are handled. The text between "{" and "}" is kept,
				// trimmed, so "p { margin: 0; }" gives "margin: 0;". If "}" is not on the same
				// line, substring throws and the catch below handles it.
				if(line.trim().startsWith("div.chapternumber")) {
					int p = line.indexOf("{");
					line = line.substring(p + 1);
					line = line.substring(0, line.indexOf("}")).trim();
					htmltext = htmltext.replace("<p class=\"chapternumber\">", "<p style=\"" + line + "\">");
				}
				else if(line.trim().startsWith("p {")) {
					int p = line.indexOf("{");
					line = line.substring(p + 1);
					line = line.substring(0, line.indexOf("}")).trim();
					htmltext = htmltext.replace("<p>", "<p style=\"" + line + "\">");
				}
			}
		} catch (Exception ex) {
			this.controller.setViewWaitingProgress(new ActionProgress(4, Integer.valueOf(100)));
			this.controller.showErrorMessage(Translator.gI().get("Error:") + ex.getMessage(), ex);
			return;
		}
		
		// save file .html
		try {
			// The temp file is overwritten with the inlined HTML, so the RTF plugin reads the
			// styled version.
			PrintWriter out = new PrintWriter(lgcFilename + "_temp.html", Charset.forName("UTF-8"));
			out.write(htmltext);
			out.flush();
			out.close();
		} catch (Exception ex) {
			this.controller.showErrorMessage(Translator.gI().get("Error:") + ex.getMessage(), ex);
			return;
		}
		
		this.controller.setViewWaitingProgress(new ActionProgress(2, Integer.valueOf(66)));
		// A fresh Properties replaces the first-stage set, so the RTF plugin receives only the
		// temp HTML path.
		pluginProperties = new Properties();
		pluginProperties.setProperty("com.syrator.plugin.htmlfilename", lgcFilename + "_temp.html");
		// This second export uses the *.rtf filter and no preset name. Its non-null result is the
		// RTF path that is opened below.
		String fileexported = ActionCommon.exportToFile(controller, "com.syrator.plugins.PluginExportRTFFile", new FileNameExtensionFilter(Translator.gI().get("RTF file") + " (*.rtf)", "rtf"), pluginProperties, null, ActionCommon.EXPORT_FILE);
		if(fileexported != null) {
			this.controller.setViewWaitingState(false);
			this.controller.resetViewState();
			this.controller.showMessage("", Translator.gI().get("Export completed!"));
			DesktopApi.openApplicationFile(fileexported, Desktop.Action.OPEN);
		}
	}
}
