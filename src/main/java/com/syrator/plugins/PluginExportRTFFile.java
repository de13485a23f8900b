package com.syrator.plugins;

import com.syrator.persistence.repository.Book;
import com.syrator.plugins.manager.PluginBase;
import com.syrator.view.actions.ActionProgress;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads an HTML file into a Swing HTML document and writes the resulting document to the target file
 * as RTF.
 * Progress jumps from 0 straight to the final event.
 */
public class PluginExportRTFFile extends PluginBase {

	private Logger log = LogManager.getLogger(this.getClass().getName());

	public PluginExportRTFFile() {
		PLUGIN_NAME = "Export to a RTF file";
		PLUGIN_DESCRIPTION = "Export to a RTF file";
		PLUGIN_AUTHOR = "Paolo Verdi";
		PLUGIN_VERSION = "1.3";
	}

	@Override
	public void exec(Book book, Properties properties) {

		log.info("Executing PluginExportRTFFile");

		String filename = properties.getProperty("com.syrator.plugin.filename");
		String htmlfilename = properties.getProperty("com.syrator.plugin.htmlfilename");

		try {

			// initialize the plugin progression
			this.setPluginProgression(new ActionProgress(1, 0));

			log.debug("create document");
			// a document without an editor: this runs off the event thread, where no Swing
			// component may be built
			HTMLEditorKit htmlkit = new HTMLEditorKit();

			log.debug("read input file " + htmlfilename);

			FileInputStream fi = new FileInputStream(htmlfilename);
			HTMLDocument doc = (HTMLDocument) htmlkit.createDefaultDocument();

			// Without this, HTMLEditorKit stops reading with a ChangedCharSetException when the
			// file declares a charset in a meta tag. The bytes are decoded as UTF-8, the charset
			// the HTML export writes.
			doc.putProperty("IgnoreCharsetDirective", new Boolean(true));

			try {
				htmlkit.read(new InputStreamReader(fi, Charset.forName("UTF-8")), doc, 0);
			} finally {
				fi.close();
			}

			log.debug("write rtf file " + filename);

			// write the loaded document to the output file as RTF. The RTF writer takes the root's
			// children as the paragraphs, and here they lie under html and body, so the text of each
			// leaf of the body is copied with its character attributes into a flat document first.
			StyledDocument sdoc = new DefaultStyledDocument();
			ElementIterator leaves = new ElementIterator(doc.getElement(doc.getDefaultRootElement(), StyleConstants.NameAttribute, HTML.Tag.BODY));
			for (Element leaf = leaves.first(); leaf != null; leaf = leaves.next()) {
				if (leaf.isLeaf()) {
					SimpleAttributeSet attributes = new SimpleAttributeSet();
					StyleConstants.setBold(attributes, StyleConstants.isBold(leaf.getAttributes()));
					StyleConstants.setItalic(attributes, StyleConstants.isItalic(leaf.getAttributes()));
					StyleConstants.setUnderline(attributes, StyleConstants.isUnderline(leaf.getAttributes()));
					sdoc.insertString(sdoc.getLength(), doc.getText(leaf.getStartOffset(), leaf.getEndOffset() - leaf.getStartOffset()), attributes);
				}
			}
			RTFEditorKit kit = new RTFEditorKit();

			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(filename));
			try {
				// The start offset is 0, so the whole document is written.
				kit.write(out, sdoc, sdoc.getStartPosition().getOffset(), sdoc.getLength());
			} finally {
				out.close();
			}

			// completed the plugin progression
			this.setPluginProgression(new ActionProgress(3, 100));

			log.debug("completed");

		} catch (Exception ex) {
			log.error("exception: " + ex.getMessage(), ex);
			this.lastexception = ex;

			// raise the progression event
			this.setPluginProgression(new ActionProgress(4, 100, ex.getMessage(), ex));
		}
	}
}
