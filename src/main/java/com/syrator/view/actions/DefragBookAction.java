package com.syrator.view.actions;

import com.syrator.controller.AppController;
import com.syrator.persistence.repository.Book;
import com.syrator.plugins.manager.PluginManager;
import com.syrator.plugins.manager.PluginThread;
import com.syrator.utils.Translator;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An <code>Action</code> to run the defrag plugin on the current book.
 */
public class DefragBookAction extends ThreadedAbstractAction {
	private static final long serialVersionUID = 2118033768858172475L;
	private Logger log = LogManager.getLogger(this.getClass().getName());

	/**
	 * Constructor.
	 */
	public DefragBookAction(AppController ac) {
		super(ac);
		putValue(Action.NAME, Translator.gI().get("labels.defrag_book"));
		putValue(Action.SHORT_DESCRIPTION, Translator.gI().get("labels.defrag_book"));
		putValue(Action.SMALL_ICON,
				new ImageIcon(
						getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_defrag_book_22x22.png")));
		putValue(Action.LARGE_ICON_KEY,
				new ImageIcon(
						getClass().getResource("/com/syrator/resources/icons/toolbar/large/toolbar_defrag_book_32x32.png")));
		this.closeOnCompleted = true;
	}

	@Override
	public void actionBody(ActionEvent event) {
		this.log.info("action body - start");
		// The defrag plugin gets empty properties. After the wait, a "modified" property on the
		// plugin means the book changed: the GUI is refreshed and the book is marked modified.
		PluginManager pm = new PluginManager("com.syrator.plugins.PluginDefrag");
		
		try {
			pm.loadPlugin();

			this.log.debug("plugin class: " + pm.getPluginName());
			this.log.debug("plugin version: " + pm.getPluginVersion());

			Properties pluginProperties = new Properties();
			Book book = this.controller.getBook();
			
			// start a new thread for plugin
			PluginThread pt = new PluginThread(pm, book, pluginProperties);
			pt.start();
			
			// Same polling as in ActionCommon, but with a 10 ms sleep. Interrupts are ignored and
			// the wait goes on.
			while (!pt.isCompleted() || pt.isProgress()) {
				// show waiting progress
				this.controller.setViewWaitingProgress(pt.getProgress());
				
				// sleep 10 ms
				try {
					Thread.sleep(10);
				} catch (InterruptedException ie) {
					// do nothing
				} // end catch

			} // end while

			// if that property exists, then plugin has modified book
			// so refresh gui
			if (pm.getProperties().getProperty("modified") != null) {
				// ask GUI to refresh
				this.controller.refreshGUI();
				
				// set book as modified
				this.controller.forceModified(true);
				this.controller.resetViewState();
			} // end if

		} catch (Exception ex) {
			// Only Exception is caught here. An Error thrown while loading or polling propagates
			// to the caller.
			ActionCommon.logPluginError(controller, ex, pm);
		} // end try/catch
		
		this.log.info("action body - end");
	}
}
