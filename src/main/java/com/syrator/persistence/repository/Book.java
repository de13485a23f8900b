/*
 * Holds a book's content in memory as one entity collection and one hashtag collection, and
 * builds, clones and tags entities on top of them. rebuildStorage resets both to a starting book
 * of a game setup entity plus intro and rules sections. The name-based addEntity overloads give
 * new entities their standard attributes, while addEntityEmpty and the id-based overload add them
 * bare. Hashtags are kept in two places that these methods keep in step: an array attribute on
 * each entity, which getEntityHashtag splits on semicolons, and the shared HashtagCollection,
 * whose counts addHashtagToEntity and removeHashtagFromEntity raise and lower.
 */
package com.syrator.persistence.repository;

import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityAttribute;
import com.syrator.persistence.model.EntityAttributeType;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.Hashtag;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.persistence.model.StandardEntityName;
import com.syrator.persistence.model.StandardHashtagName;
import com.syrator.utils.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Book {
	private static final Logger log = LogManager.getLogger(Book.class.getName());
	private final EntityCollection entities = new EntityCollection();
	private final HashtagCollection hashtags = new HashtagCollection();

	public Book() {
		
	}
	
	public void rebuildStorage() {
		log.info("rebuild storage - start");
		// Clearing resets the id counter, so game, intro and rules get ids 1, 2 and 3 in that
		// order.
		entities.clear();
		// This goes through addEntity, so the game entity also gets the description, chapter title
		// and hashtags attributes; it gets no export flag, so getExportable leaves it out.
		Entity game = addEntity(StandardEntityName.enGame.toString(), EntityType.entity, "setup");
		game.addAttribute("lgc_version", EntityAttributeType.atString,"");
		game.addAttribute("title", EntityAttributeType.atString,"");
		game.addAttribute("author", EntityAttributeType.atString,"");
		game.addAttribute("version", EntityAttributeType.atString,"");
		game.addAttribute(StandardAttributeName.anGameRevision.toString(), EntityAttributeType.atInteger, "1");
		game.addAttribute(StandardAttributeName.anEditingAction.toString(), EntityAttributeType.atString, "WRITING");
		game.addAttribute(StandardAttributeName.anToc.toString(), EntityAttributeType.atString, "P(ALL)");
		Entity intro = addEntity("intro", EntityType.section, "");
		// The chapter title attribute exists only because addEntity added it just above; with
		// addEntityEmpty, getAttributeByName would find nothing here and the call would fail.
		intro.getAttributeByName(StandardAttributeName.anChapterTitle.toString()).setValue(Translator.gI().get("Introduction"));
		Entity rules = addEntity("rules", EntityType.section, "");
		rules.getAttributeByName(StandardAttributeName.anChapterTitle.toString()).setValue(Translator.gI().get("Rules"));

		// The hashtag counts refer to the entities just dropped, so they are emptied too.
		hashtags.clear();
		log.info("rebuild storage - end");
	}

	public Entity addEntity(StandardEntityName entityName, EntityType entityType, String entityGroup) {
		return addEntity(entityName.toString(),entityType,entityGroup);
	}
	/**
	 * Adds the entity through addEntityEmpty and then its standard attributes: a chapter gets both
	 * the export flag (true) and the fixed flag (false), a section gets only the export flag, and
	 * any other type gets neither.
	 */
	public Entity addEntity(String entityName, EntityType entityType, String entityGroup) {
		Entity ent = addEntityEmpty(entityName, entityType, entityGroup);
		ent.addAttribute(StandardAttributeName.anDescription,EntityAttributeType.atString,"<p></p>");
		ent.addAttribute(StandardAttributeName.anChapterTitle,EntityAttributeType.atString, "");
		ent.addAttribute(StandardAttributeName.anHashtags,EntityAttributeType.atArray,"");
		if (entityType.equals(EntityType.chapter) || entityType.equals(EntityType.section))
			ent.addAttribute(StandardAttributeName.anFlagExport, EntityAttributeType.atBoolean, "true");
		if (entityType.equals(EntityType.chapter)) 
			ent.addAttribute(StandardAttributeName.anFlagFixed, EntityAttributeType.atBoolean, "false");
		return ent;
	}

	/**
	 * Adds an entity with no attributes and the next generated id; if the name is reused, later
	 * lookups by name find this entity.
	 */
	public Entity addEntityEmpty(String entityName, EntityType entityType, String entityGroup) {
		return entities.add(entityName, entityType, entityGroup);
	}


	/* *** CLONE: Entity Attributes ************************************************ */
	
	private EntityAttribute checkAndCloneAttribute(Entity ent, String attributeName, EntityAttributeType attributeType, String value) {
		// A fresh attribute object is built with id 0 rather than reusing the source's object.
		EntityAttribute att;
		// Uses the source's current value if the attribute exists there, otherwise the given
		// default. The source itself is left as it is.
		if (ent.getAttributeByName(attributeName)  == null) {
			att = new EntityAttribute(ent.getId(), 0, attributeName,attributeType,value);
		} else 
			att = new EntityAttribute(ent.getId(), 0, attributeName,attributeType,ent.getAttributeByName(attributeName).getValue());
		return att;
	}
	
	public Entity cloneEntity(Entity ent) {
		Entity newent;
		// The clone gets a new id but keeps the same name, so a lookup by name now finds the
		// clone. Only the description, the hashtags, the flags and, for chapters, the chapter title
		// are carried over.
		newent = entities.add(ent.getName(), ent.getType(), ent.getGroup());
		// att desc
		newent.addAttribute(checkAndCloneAttribute(ent, StandardAttributeName.anDescription.toString(), 
				EntityAttributeType.atString, Translator.gI().get("empty description")));
		// An absent hashtags attribute becomes an empty array, and the hashtag counts are not
		// raised for the tags copied here.
		newent.addAttribute(checkAndCloneAttribute(ent, StandardAttributeName.anHashtags.toString(), EntityAttributeType.atArray, ""));
		// att export
		if (ent.getType().equals(EntityType.chapter) || ent.getType().equals(EntityType.section))
			newent.addAttribute(checkAndCloneAttribute(ent, StandardAttributeName.anFlagExport.toString(),
					EntityAttributeType.atBoolean, "true"));
		// Because the title is copied only in this branch, a cloned section has no chapter title
		// attribute, and getAttributeByName on it returns nothing.
		if (ent.getType().equals(EntityType.chapter)) {
			newent.addAttribute(checkAndCloneAttribute(ent, StandardAttributeName.anFlagFixed.toString(),
					EntityAttributeType.atBoolean, "false"));
			newent.addAttribute(checkAndCloneAttribute(ent, StandardAttributeName.anChapterTitle.toString(),
					EntityAttributeType.atString, ""));
		}
		return newent;
	}
		
	/* *** ADD ONLY ************************************************ */

	//  Like for Key-Value: adds an Entity
	public Entity addEntity(int id, String name, EntityType type, String group) {
		// Keeps the caller's id and adds no attributes; see EntityCollection.add for how the id
		// counter moves.
		return entities.add(id, name, type, group);
	}

	/* *** RETURN DATA ********************************************* */

	public String[] getGroupList() {
		// Collects each distinct group of the entities for which isEntityType(EntityType.entity)
		// is false, then sorts them in string order; for example, groups b, a, b give a and b.
		List<String> groupList = new ArrayList<>();
		for (Entity ent : entities.getAll()) {
			if (!(ent.isEntityType(EntityType.entity))) {
				if (!groupList.contains(ent.getGroup())) groupList.add(ent.getGroup());
			}
		}
		Collections.sort(groupList);
		String[] groupArray = new String[groupList.size()];
		groupList.toArray(groupArray);
		return groupArray;
	}

	public String getTableOfContents() {
		// If the game entity lacks the table of contents attribute, it is first added with the
		// default P(ALL), so even a read can change the book.
		EntityAttribute toc = entities.getByName(StandardEntityName.enGame.toString()).getAttributeByName(
				StandardAttributeName.anToc.toString());
		if (toc == null) {
			toc = entities.getByName(StandardEntityName.enGame.toString()).addAttribute(StandardAttributeName.anToc.toString(), 
					EntityAttributeType.atString, "P(ALL)");
		}
		return toc.getValue();
	}

	public void setTableOfContents(String tocString) {
		EntityAttribute toc = entities.getByName(StandardEntityName.enGame.toString()).getAttributeByName(
				StandardAttributeName.anToc.toString());
		// This uses the same lazy creation as the getter, and the default is overwritten at once
		// by tocString.
		if (toc == null) {
			toc = entities.getByName(StandardEntityName.enGame.toString()).addAttribute(StandardAttributeName.anToc.toString(), 
					EntityAttributeType.atString, "P(ALL)");
		}
		toc.setValue(tocString);
	}

	public void addHashtag(Hashtag ht) {
		// A hashtag whose label is already present is ignored, so the first one added under a
		// label stays.
		if (hashtags.find(ht.getLabel()) == null) {
			hashtags.add(ht);
		}		
	}
	
	public HashtagCollection getEntityHashtag(int id) {
		HashtagCollection result = new HashtagCollection();
		try { 
			Entity ent = entities.getById(id);
			EntityAttribute attrHashtags = ent.getAttributeByName(StandardAttributeName.anHashtags);
			if (attrHashtags != null) {
				// create hashtag collection
				String[] htNames = attrHashtags.getValue().split(";");
				if (htNames.length > 0) {
					for (String n : htNames) {
						Hashtag ht = hashtags.find(n);
						if (ht != null) {
							result.add(ht);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as an id with no entity, is logged, and the tags gathered so far
			// are returned.
			log.error(e, e);
		}
		return result;
	}
	
	public void addHashtagToEntity(StandardHashtagName hashtag, int id) {
		addHashtagToEntity(hashtag.toString(),id);
	}
	public void addHashtagToEntity(String hashtag, int id) {
		// Expects the entity to exist and to hold the hashtags attribute that addEntity gives it.
		// The shared count rises by one on each call, even if the entity already had the tag.
		Entity ent = entities.getById(id);
		EntityAttribute attrHashtags = ent.getAttributeByName(StandardAttributeName.anHashtags);
		attrHashtags.addToArray(hashtag);
		hashtags.inc(hashtag);
	}

	public void removeHashtagFromEntity(String hashtag, int id) {
		// The shared count falls by one on each call, whether or not the entity held the tag.
		Entity ent = entities.getById(id);
		EntityAttribute attrHashtags = ent.getAttributeByName(StandardAttributeName.anHashtags);
		attrHashtags.removeFromArray(hashtag);
		hashtags.dec(hashtag);
	}
	
	public void removeHashtagFromAllEntities(String hashtag) {
		// Calls removeHashtagFromEntity on every entity, so the count is lowered once per entity
		// before the hashtag is dropped from the shared collection. Each entity must have the
		// hashtags attribute.
		for (Entity entity : entities.getAll() ) {
			removeHashtagFromEntity(hashtag, entity.getId());
		}
		hashtags.remove(hashtag);
	}
	
	public EntityCollection getEntities() {
		// Returns the live collection, not a copy, so changes made by callers apply to this book.
		return entities;
	}

	public HashtagCollection getHashtags() {
		return hashtags;
	}

}
