package com.syrator.controller;

import com.syrator.model.AppModel;
import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityAttribute;
import com.syrator.persistence.model.EntityAttributeType;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.Hashtag;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.persistence.model.StandardEntityName;
import com.syrator.persistence.repository.Book;
import com.syrator.persistence.repository.EntityCollection;
import com.syrator.persistence.repository.HashtagCollection;
import com.syrator.view.AppView;
import com.syrator.view.actions.ActionProgress;
import com.syrator.view.components.dialog.LGCDialog;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Main Java class to handle all edited books with LGC and data processing.
 * 
 */
public class AppController implements ControllerInterface {
    private final Logger log = LogManager.getLogger(AppController.class.getName());

    private final AppView appView;
    private final AppModel appModel;

    /**
     * Class constructor.
     * @param ap Master Class view, this program is implementing MVC pattern.
     */
    public AppController(AppView ap)
    {
        log.trace("Controller creation");
        // The view is assigned before the model is built. The model receives this controller while
        // appModel is still null, so any callback the AppModel constructor makes that uses
        // appModel would fail.
        appView = ap;
        appModel = new AppModel(this);
    }
    
    /**
     * Return true if application is loaded, else returns false.
     * This parameter is set to true on method loadDataFromModel(String)
     * If function fails it return false.
     * @return true or false.
     */
    public boolean isLoaded()
    {
        return appModel.isLoaded();
    }

    /**
     * Return true if application data has been modified, else returns false.
     * @return true or false.
     */
    public boolean isModified()
    {
        return appModel.isModified();
    }

    /**
     * Return the application version.
     * @return The version string.
     */
    public String getVersion()
    {
        return appModel.getVersion();
    }

    /**
     * Return the application's build reference.
     * @return The build string.
     */
    public String getVersionBuild()
    {
        return appModel.getVersionBuild();
    }

    /**
     * Force the application modified state.
     * @param newval The new value of this state.
     */
    public void forceModified(boolean newval)
    {
        appModel.setModified(newval);
    }
    
    /**
     * Loads data from the given file; with a null name the model is marked as loaded and modified.
     * @return true if the data is loaded, otherwise false.
     */
    public boolean loadDataFromModel(String dataname) {
        // With a null name nothing is read. The model is still marked loaded, and also modified,
        // so the empty book counts as unsaved. On failure both flags are cleared and the view
        // state is reset. The return value is the model's loaded flag after either path.
        log.trace("loadData " + dataname); 
        try {
            if (dataname != null) {
                appModel.loadData(dataname);
            }
            appModel.setLoaded(true);
            appModel.setModified((dataname == null));
        } catch (Exception ex) {
			appModel.setLoaded(false);
			appModel.setModified(false);
			appView.setViewState();
			log.error("exception: " + ex.getMessage(), ex);
        }
        return appModel.isLoaded();
    }
    
    /**
     * Saves the current data to a file.
     * @param dataname		Filename to save data as.
	 * @param isTemporary	If set to true, file is marked as temp file, else file is saved and isModified is set to false.
     * @param fileFormat	File format version. Refer to  {@link com.syrator.persistence.repository.Book}
     * @throws Exception if saving fails.
     */
    public void saveData(String dataname, boolean changeUserDataFile, boolean isTemporary, int fileFormat) throws Exception {
        // The modified flag is cleared only after the model save returns. A failed save throws
        // first and leaves the flag set. A temporary save never clears it, so the real file still
        // counts as unsaved.
        log.trace("saveData " + dataname);
        appModel.saveData(dataname, changeUserDataFile, isTemporary, fileFormat);
		if (!isTemporary) {
			appModel.setModified(false);
		}
    } 
    
    /**
     *
     * @return true if a new data model has being successfully created, otherwise false.
     */
    public boolean newData() {
		log.trace("newData");  
        try {
            // A new book is marked modified, so it counts as unsaved until it is first written.
            appModel.newData();
            appModel.setLoaded(true);
            appModel.setModified(true);
            return true;
        } catch (Exception e) {
			log.error("exception: "+e.getMessage(), e);
            return false;
        }
    }

	/**
	 * Asks the model for its generic entities.
	 * @return the entities that are not chapters, or null when the model fails.
	 */
	public EntityCollection getGenericEntities() {
		log.trace("getGenericEntities");
		EntityCollection retval = null;
		
		try {
			retval = appModel.getGenericEntities();
		} catch (Exception ex) {
			log.error("exception: "+ex.getMessage(), ex);
		}
		return retval;
	}

	public boolean updateChapterDescription(int id_entity, String text, boolean ismodified) {
		log.trace("updateChapterDescription");
		try {
			// The flags are OR'ed so that passing false never clears an earlier change. The flag
			// is set before the update, so it stays set even if the update throws.
			appModel.setModified(appModel.isModified()||ismodified);
			appModel.updateChapterDescription(id_entity, text);
			return true;
		} catch (Exception e) {
			log.error("exception: "+e.getMessage(), e);
			return false;
		}
	}

	public String getUserDatafile() {
		return appModel.getUserDatafile();
	}
	
    public String getUserMapDatafile()
    {
        return appModel.getUserMapDatafile();
    }

	public String getRecentFileList() {
		// The recent file list is kept as a single property string under this key. Its format is
		// left to the callers that split it.
		return appModel.getProperty("com.syrator.properties.recentfilelist");
	}

	/**
	 * On failure an empty string is returned rather than null, so callers can use the result
	 * directly.
	 */
	public String getChapterDescription(int entityId) {
		log.trace("getChapterDescription");
		String result = "";
		try {
			result = appModel.readChapterDescription(entityId);
		} catch (Exception ex) {
			log.error("exception: "+ex.getMessage(), ex);
		}
		return result;
	}

	/**
	 * Getters used to fetch current loaded book instance.
	 * @return
	 */
	public Book getBook() {
		return this.appModel.getBook();
	}
    
	/**
	 * Getters used to fetch current loaded book entity collection.
	 * @return
	 */
	public EntityCollection getEntities() {
		return this.appModel.getBook().getEntities();
	}
	
	public void setCurrentEntity(Entity ent) {
		this.appModel.setCurrentEntity(ent);
	}
	
	public Entity getCurrentEntity() {
		return this.appModel.getCurrentEntity();
	}

	public Integer getLastEntityId(boolean remove) {
		return this.appModel.getLastEntityId(remove);
	}

	public Entity addEntity(String entityName, EntityType entityType, String entityGroup) {
		log.trace("addEntity "+entityName+" "+entityGroup);
		try {
			// The book is marked modified only when the model returns without throwing. On failure
			// the caller gets null.
			Entity ent = this.appModel.addEntity(entityName, entityType, entityGroup);
			this.appModel.setModified(true);
			return ent;
		} catch (Exception e) {
			log.error("exception: "+e.getMessage(), e);
			return null;
		}
    }
  
	public boolean updateEntity(int entityId, String name, EntityType type, String group) {
		log.trace("updateEntity "+entityId);
        try {
			// The modified flag is set only after the model update succeeds. Failures are logged
			// and reported as false.
			appModel.updateEntity(entityId, name, type, group);
			appModel.setModified(true);
			return true;
        } catch (Exception e) {
			log.error("exception: "+e.getMessage(), e);
			return false;
        }
    }
	
	/**
	 * The throws clause is declared, but exceptions from the lookup are caught here. Callers get
	 * null both when the lookup fails and when it finds nothing.
	 */
	public Entity getEntity(int entityId) throws Exception {
		Entity result = null;
        try {
			result = appModel.findEntityById(entityId);
		} catch (Exception ex) {
			log.error("exception: "+ex.getMessage(), ex);
		}
		return result;
	}

	public Entity findEntityByName(String name) {
		return appModel.findEntityByName(name);
	}
	
	/**
	 * Returns null when the model throws, so callers must check before iterating.
	 */
	public Collection<EntityAttribute> getEntityAttributes(int entityId) {
		log.trace("getEntityAttributes");
		Collection<EntityAttribute> retval = null;
		try {
			retval = appModel.getEntityAttributes(entityId);
		} catch (Exception ex) {
			log.error("exception: "+ex.getMessage(), ex);
		}
		return retval;
    }

    /** 
     * Check whether an entity exist in Loaded Book.
     * @param entityName
     */	
	public boolean checkEntityExists(String entityName) {
		return appModel.checkEntityExists(entityName);
	}

    /** 
     * Check whether an entity group (identifier) exist in Loaded Book.
     * @param entityGroup
     */	
	public boolean checkEntityGroupExists(String entityGroup) {
		return appModel.checkEntityGroupExists(entityGroup);
	}

    /** 
     * Check whether an entity attribute exist for a given id_entity in Loaded Book.
     * @param entity_id
     * @param entityAttributeName
     */	
	public boolean checkEntityAttributeExists(int entity_id, String entityAttributeName) {
		return appModel.checkEntityAttributeExists(entity_id, entityAttributeName);
	}

	public boolean removeEntity(int id) {
		// The modified flag is set before the removal is tried, so it stays true even when removal
		// fails and false is returned.
		appModel.setModified(true);
		try {
			appModel.removeEntity(id);
			return true;
		} catch (Exception ex) {
			log.error("exception: "+ex.getMessage(), ex);
			return false;
		}
    }

	/**
	 * 
	 * @param id_entity
	 * @param name
	 * @param type
	 * @param value
	 * @return	-1 if an error occured, else the value returned by the model.
	 */
	public int addAttribute(int id_entity, String name, EntityAttributeType type, String value) {
		int retval = -1;		
		try {
			// The flag is set only when the model call succeeds, so a -1 return leaves the
			// modified state unchanged.
			retval = appModel.addAttribute(id_entity, name, type, value);
			appModel.setModified(true);
		} catch (Exception ex) {
			log.error("exception: "+ex.getMessage(), ex);
			retval = -1;
		}
		return retval;
    }

	public boolean removeAttribute(int id_entity, int id_attribute) {
		boolean retval = false;
		try {
			appModel.removeAttribute(id_entity, id_attribute);
			appModel.setModified(true);
			retval = true;
		} catch (Exception ex) {
			log.error("exception: "+ex.getMessage(), ex);
		}
		return retval;
    }

	public boolean updateAttribute(int id_entity, int id_attribute, String name, EntityAttributeType type, String value) {
		boolean retval = false;
		try {
			// The view is refreshed only after the model update and flag change succeed. A failure
			// skips the refresh and returns false.
			appModel.updateAttribute(id_entity, id_attribute, name, type, value);
			appModel.setModified(true);
			appView.refreshEntityAttribute(id_entity);
			retval = true;
		} catch (Exception ex) {
			log.error("exception: "+ex.getMessage(), ex);
			retval = false;
		}
		return retval;
    }

	public boolean addEntityList(Collection<Entity> list, boolean deletePreviousData) {
		try {
			// This path does not set the modified flag itself; the model's boolean result is
			// passed straight back.
			return appModel.addEntityList(list, deletePreviousData);
		} catch (Exception ex) {
			log.error("exception: "+ex.getMessage(), ex);
			return false;
		}
    }

	public String[] getEntityGroupsList() {
		return appModel.getEntityGroupsList();
	}

	/**
	 * Calls view toggleImmersiveMode.
	 */
	public void toggleImmersiveMode() {
		appView.toggleImmersiveMode();
	}
	
	/**
	 * Calls view toggleDarkMode.
	 */
	public void toggleDarkMode() {
		appView.toggleDarkMode();
	}

	public void updateProgressMonitor(int value) {
		appView.updateProgressMonitor(value);
	}

	public void showErrorMessage(Object message, Exception ex) {
		appView.showErrorMessage(message, ex);
	}

	public void showMessage(String message, String title) {
		appView.showMessage(message, title, LGCDialog.DialogMessage.Info);
	}

	public String saveToFileOrFolder(int exportType, FileFilter filter) throws IOException {
		return appView.saveToFileOrFolder(exportType, filter);
	}

	public void resetViewState() {
		appView.setViewState();
	}
	
	public void resetTextEditor(boolean resetTree) {
		appView.resetTextEditor(resetTree);
	}

	public void updateTreeNode(Entity ent) {
		appView.updateTreeNode(ent);
	}

    public void refreshGUI() {
        appView.refreshGUI();
    }

    public void setViewWaitingState (boolean state) {
        appView.setViewWaitingState(state);
    }

    public boolean getViewWaitingState() {
        return appView.getViewWaitingState();
    }

    public void closeViewWaitingDialog() {
        appView.closeViewWaitingDialog();
    }
    
    @Override
    public void setViewWaitingProgress(ActionProgress progress) {
        appView.setViewWaitingProgress(progress);
    }

	public int askConfirmAction(String title, String message, String[] buttons) {
		return appView.askConfirmAction(title, message, buttons);
    }
    
    public int showConfirmDialog(String title, int type, JComponent body) {
		return appView.showConfirmDialog(title, type, body);
    }

    public File askFileToLoad(FileFilter filter, String title) {
        return appView.askFileToLoad(filter, title);
    }

    public void loadData(String fileToLoad) {
		appView.loadData(fileToLoad);
    }

    public void setCurrentFolder(String currentFolder) {
        appModel.setCurrentFolder(currentFolder);
    }

    public String getCurrentFolder() {
        return appModel.getCurrentFolder();
    }
    
    public void saveFile(boolean toNewFile) {
        appView.saveFile(toNewFile);
    }

    public void saveAsFile() {
        appView.saveAsFile();
    }

    public void confirmModification() {
        appView.confirmModification();
    }

	public void closeAllAndExit() {
		appView.closeAllAndExit();
	}

	public void showSVGViewer(String svgFilename) throws Exception {
		appView.showSVGViewer(svgFilename);
	}

	/**
	 * The game title is read before and after the dialog because the dialog may change it. The
	 * book is marked modified only when both readings are non-null and differ. getEntities() is
	 * called without a check, so a book must be loaded first.
	 */
	public void showDocumentInfo(Properties documentInfo)
	{
        String title = null;
	    Entity game = getEntities().getByName(StandardEntityName.enGame.toString());
	    if (game != null) {
	        EntityAttribute gametitle = game.getAttributeByName(StandardAttributeName.anGameTitle.toString());
	        if (gametitle != null) { title = gametitle.getValue(); }
        }
	    appView.showDocumentInformation(documentInfo);
	    // The attribute is looked up again rather than reused, so a title attribute replaced
	    // during the dialog is still seen.
	    if (game != null) {
	        EntityAttribute gametitle = game.getAttributeByName(StandardAttributeName.anGameTitle.toString());
            if (gametitle != null) {
	            String newtitle = gametitle.getValue();
	            if (title != null && newtitle != null && !newtitle.equals(title)) { forceModified(true); resetViewState(); }
	        }
	    }
	}

    /**
     * Chapter names are read as integers, so a chapter whose name is not a whole number makes
     * parseInt throw NumberFormatException out of this method. The result is the lowest gap below
     * the highest chapter number, or one past the highest if there is no gap. For chapters 1, 2
     * and 4 it returns 3; for 1, 2 and 3 it returns 4; with no chapters maxnum stays -1, the gap
     * loop is skipped and it returns 0.
     */
    public int getFirstAvailable() {
        int maxnum = -1;
        for (Entity ent : appModel.getBook().getEntities().getEntitiesByType(EntityType.chapter, true).getAll()) {
	        int num = Integer.parseInt(ent.getName());
	        if (num > maxnum) { maxnum = num; }
        }
        int emptyslot = -1;
        // The loop stops before maxnum because that number is known to be taken. The lookup
        // searches all entities by name, not only chapters, so any entity named "2" also fills
        // slot 2.
        for (int i=1; i<maxnum; i++) {
	        Entity ent = appModel.getBook().getEntities().getByName(Integer.toString(i));
	        if (ent == null) { emptyslot = i; break; }
        }
        if (emptyslot == -1) { emptyslot = maxnum+1; }
        return emptyslot;
    }
	
    /**
     * Asks the view to add a tree node for the given entity.
     * @param id The entity identifier
	 */
    public void newEntityToTreeNode( String id ) {
        appView.newEntityToTreeNode(id);
    }

    public void selectFirstChapter() {
        appView.selectFirstChapter();
    }

	public void showValidateBookPanel(boolean value) {
		appView.showValidateBookPanel(value);
	}
	
	/**
	* 
	* @param level
	* @param identifier
	* @param description
	*/
	public void addRowToValidationPanel(int level, String identifier, String description) {
		appView.addRowToValidationPanel(level, identifier, description);
	}

    public void goToEntity(String name, boolean createIfNotExist) {
        appView.goToEntity(name, createIfNotExist);
    }

    public void showToolbarManager(boolean refresh) {
        appView.showToolbarManager(refresh);
    }

    public void showGlobalAttributesPanel() {
		appView.showGlobalAttributesPanel();
    }

    public String getTableOfContents() {
        return appModel.getBook().getTableOfContents();
    }

    public void setTableOfContents(String toc) {
        appModel.getBook().setTableOfContents(toc);
    }

    public HashtagCollection getBookHashtags() {
        return appModel.getBook().getHashtags();
    }

    public HashtagCollection getEntityHashtags(int id) {
        return appModel.getBook().getEntityHashtag(id);
    }

    public Hashtag findHashtag(String label) {
        return appModel.getBook().getHashtags().find(label);
    }

    public void addHashtagToEntity(String hashtag, int id) {
        appModel.getBook().addHashtagToEntity(hashtag, id);
    }

    public void removeHashtagFromEntity(String hashtag, int id) {
        appModel.getBook().removeHashtagFromEntity(hashtag, id);
    }

    public void addHashtagToBook(Hashtag ht) {
        appModel.getBook().addHashtag(ht);
    }

    public void toggleExpandItemTree(boolean expand) {
        appView.toggleExpandItemTree(expand);
    }
    
    public HashMap<String, Object> showGraphvizExportPanel() {
		return appView.showGraphvizExportPanel();
	}
}
