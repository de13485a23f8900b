/*
 * Contract between the host and a plugin: metadata getters, a progress queue read through
 * getPluginProgression and isProgress, exec to run the plugin on a Book with Properties, and
 * getters for its last error, output and properties afterwards.
 */
package com.syrator.plugins.manager;

import com.syrator.persistence.repository.Book;
import com.syrator.view.actions.ActionProgress;

import java.util.Properties;

public interface PluginInterface {

	String getPluginName() throws Exception;

	String getPluginDescription() throws Exception;

	String getPluginAuthor() throws Exception;

	String getPluginVersion() throws Exception;
	
	ActionProgress getPluginProgression();
	
	boolean isProgress();

	Throwable getLastError() throws Exception;

	int getLastErrorEntity() throws Exception;

	void exec(Book book,Properties properties);

	Book getOutput() throws Exception;

	Properties getProperties() throws Exception;

	
}
