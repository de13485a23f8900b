/*
 * Abstract base for plugins. It holds the metadata strings, last error, working entity, output
 * Book and properties that subclasses fill in, and returns them through the interface getters.
 * Progress is a thread-safe FIFO of ActionProgress items: setPluginProgression appends to the tail
 * and getPluginProgression removes the head, so each update is handed out once. Subclasses supply
 * exec.
 */
package com.syrator.plugins.manager;

import com.syrator.persistence.repository.Book;
import com.syrator.view.actions.ActionProgress;

import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedDeque;

public abstract class PluginBase implements PluginInterface {

	/**
	 * Shared between the thread running exec, which adds updates, and a polling thread, which
	 * removes them; the concurrent deque lets both touch it without locking.
	 */
	private ConcurrentLinkedDeque<ActionProgress> actionProgressQueue = null;
	
	protected String PLUGIN_NAME = null;
	protected String PLUGIN_DESCRIPTION = null;
	protected String PLUGIN_AUTHOR = null;
	protected String PLUGIN_VERSION = null;
	
	protected Throwable lastexception = null;
	/**
	 * Stays -1 until a subclass sets it; getLastErrorEntity reports it.
	 */
	protected int workingEntityID = -1;
	protected String workingEntityName = "";
	
	protected Properties pluginProperties;

	protected Book output;

	public PluginBase() {
		actionProgressQueue = new ConcurrentLinkedDeque<ActionProgress>();
		// The seeded entry makes isProgress start as true and gives the first poll an initial
		// ActionProgress.
		actionProgressQueue.add(new ActionProgress());
		
	}

	@Override
	public String getPluginName() throws Exception {
		return PLUGIN_NAME;

	}

	@Override
	public String getPluginDescription() throws Exception {
		return PLUGIN_DESCRIPTION;
	}

	@Override
	public String getPluginAuthor() throws Exception {
		return PLUGIN_AUTHOR;
	}

	@Override
	public String getPluginVersion() throws Exception {
		return PLUGIN_VERSION;
	}

	@Override
	public ActionProgress getPluginProgression() {
		ActionProgress result = null;
		try {
			// Returns null when the queue is empty; the catch also turns a head already taken
			// between the size check and removeFirst into null.
			if (actionProgressQueue.size() > 0)
				result = actionProgressQueue.removeFirst();
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean isProgress() {
		return actionProgressQueue.size() > 0;
	}

	public void setPluginProgression(ActionProgress progress) {
		try {
			actionProgressQueue.add(progress);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Throwable getLastError() {
		return lastexception;
	}

	@Override
	public int getLastErrorEntity() {
		return workingEntityID;
	}

	@Override
	public abstract void exec(Book book,Properties properties);

	@Override
	public Book getOutput() {
		return output;
	}

	@Override
	public Properties getProperties() {
		return pluginProperties;
	}

}
