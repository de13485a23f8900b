/*
 * Runs a plugin's exec on its own thread with the given Book and Properties, while another thread
 * polls progress through the plugin and completion through a flag set once exec returns.
 */
package com.syrator.plugins.manager;

import com.syrator.persistence.repository.Book;
import com.syrator.view.actions.ActionProgress;

import java.util.Properties;

public class PluginThread extends Thread {


	PluginInterface pInterface ;
	/**
	 * Volatile so a polling thread sees the write made at the end of run.
	 */
	volatile boolean iscompleted = false;
	Book book;
	Properties pluginProperties;

	public PluginThread(PluginInterface pi,Book book,Properties properties) {
		
		pInterface = pi;
		this.book = book;
		pluginProperties = properties;
	}

	public void run()
    {

		pInterface.exec(book,pluginProperties);
		iscompleted = true;
	}

	
	public ActionProgress getProgress() {
		
		return pInterface.getPluginProgression();
		
	}
	
	public boolean isProgress() {
		
		return pInterface.isProgress();
		
	}
	
	public boolean isCompleted() {
		return this.iscompleted;
	}
	
}
