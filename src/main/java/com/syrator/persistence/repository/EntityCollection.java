/*
 * Stores entities by integer id and keeps a second map from name to id for lookups by name, with a
 * counter that hands out ids. Both add overloads, remove and update change both maps together;
 * when several entities share a name, the index points at the one added or renamed last. getAll
 * and getExportable return lists in a numeric-then-text name order. getEntitiesByType builds a
 * separate collection of new Entity objects with the same ids.
 */
package com.syrator.persistence.repository;

import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityAttribute;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.persistence.model.StandardEntityName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EntityCollection implements Serializable {
	private static final long serialVersionUID = 3826442594503493484L;
	/**
	 * This is the highest id handed out so far; add pre-increments it, so the first generated id
	 * is 1.
	 */
	private int nextEntityId = 0;
	private final HashMap<Integer, Entity> entitiesMap = new HashMap<>();
	private final HashMap<String, Integer> indexByName = new HashMap<>();

	public EntityCollection(){
		
	}
	
	public Entity add(String name, EntityType type, String group) {
		nextEntityId++;
		Entity nent = new Entity(nextEntityId, name, type, group);
		entitiesMap.put(nextEntityId, nent);
		// A name already in the index is remapped to this entity; the older entity stays in
		// entitiesMap but can then be found only by id.
		indexByName.put(name, nextEntityId);
		return nent;
	}

	public Entity add(int id, String name, EntityType type, String group) {
		// For example, counter 5 with id 3 gives 6, and counter 2 with id 7 gives 7; whenever the
		// counter is above id, it still grows by one.
		nextEntityId = (nextEntityId > id) ? nextEntityId + 1 : id; // check if id exists?
		Entity nent = new Entity(id, name, type, group);
		entitiesMap.put(id, nent);
		indexByName.put(name, id);
		return nent;
	}

	public void remove(int id) {
		// Expects an existing id. The two-argument remove drops the name only while it still maps
		// to this id, so an entity that took the name later stays indexed.
		Entity ent = entitiesMap.get(id);
		entitiesMap.remove(id);
		indexByName.remove(ent.getName(), id);
	}
	
	public void update(int id, String name, EntityType type, String group) {
		// The old name is dropped only while it still points at this entity: after a swap of two
		// names it already belongs to the other one.
		indexByName.remove(entitiesMap.get(id).getName(), id);
		entitiesMap.get(id).setValue(name, type, group);
		indexByName.put(name, id);
	}

	public Entity getById(int id) {
		return entitiesMap.get(id);
	}

	public void clear() {
		// Each entity is cleared before the maps drop it, and resetting the counter makes the next
		// generated id 1 again.
		for (Entity ent : entitiesMap.values()) {
			ent.clear();
		}
		entitiesMap.clear();
		indexByName.clear();
		nextEntityId = 0;
	}

	// TODO: ottimizzare per trovare per nome con match esatto?  Forse non ve ne è bisogno xché ID è sempre rintracciato subito.
	// query null
	public Entity getByName(StandardEntityName name) { return getByName(name.toString()); }
	public Entity getByName(String name) {
		if (indexByName.containsKey(name))
			return entitiesMap.get(indexByName.get(name));
		return null;
	}	
	public Entity getByName(int name) {
		// Looks up the decimal form of the number, so 12 finds the entity named 12.
		String sname = Integer.toString(name);
		if (indexByName.containsKey(sname))
			return entitiesMap.get(indexByName.get(sname));
		return null;
	}	

	public Entity getEntityByGroup(String group) {
		// Returns the first match in HashMap order, which is not defined, so when a group holds
		// several entities any one of them may come back; returns null when nothing matches.
		Entity retval = null;
		for (Entity ent : entitiesMap.values()) {
			if (ent.getGroup().equals(group)) {
				retval = ent;
				break;
			}
		}
		return retval;
	}
	
	public EntityCollection getEntitiesByType(EntityType entityType, boolean matchIfEqual) {
		// The result holds new Entity objects with the same ids, names, types and groups, each
		// given attributes through addAttribute with the source's ids and values.
		EntityCollection temp = new EntityCollection();
		for (Entity ent : entitiesMap.values()) {
			// With matchIfEqual true, entities of entityType are kept; with false, entities of
			// every other type are kept.
			boolean res = (matchIfEqual && ent.getType().equals(entityType)) ||
						  (!matchIfEqual && !ent.getType().equals(entityType));
			if (res) {
				Entity entity = temp.add(ent.getId(), ent.getName(), ent.getType(), ent.getGroup());
				for (EntityAttribute att: ent.getAllAttributes()) {
					entity.addAttribute(att.getId(), att.getName(), att.getType(), att.getValue());
				}
			}
		}
		return temp;
	}

	public EntityAttribute getEntityAttributeByName(int entityId, String attributeName) {
		// A linear scan that returns the first attribute with that name, or null; the entity must
		// exist.
		EntityAttribute attribute = null;
		for (EntityAttribute att : getById(entityId).getAllAttributes()) {
			if (att.getName().equals(attributeName)) {
				attribute = att;
				break;
			}
		}
		return attribute;
	}
	

	public Collection<Entity> getAll() { return getAll(true); }

	public Collection<Entity> getExportable() {
		return getAll(false);
	}
		
	public Collection<Entity> getAll(boolean includeNonExportable) {
		// Works on a new list, so sorting never reorders the maps.
		List<Entity> list = new ArrayList<>();
		if (includeNonExportable) {
			list.addAll(entitiesMap.values());
		} else {
			for (Entity ent : entitiesMap.values()) {
				// Entities without an export flag, such as those that Book.addEntity creates with
				// a type other than chapter or section, are left out.
				EntityAttribute exportable = getEntityAttributeByName(ent.getId(), StandardAttributeName.anFlagExport.toString());
				if (exportable != null && exportable.isTrue()) {
					list.add(ent);
				}
			}
		}
		// Names that both parse as integers sort numerically, so "2" comes before "10". A number
		// comes before any other name, and other names keep plain string order.
		Collections.sort(list, (o1, o2) -> {
			// When either name fails to parse, the catch block decides: for 5 against abc,
			// Boolean.compare(false, true) is -1, so 5 sorts first.
			int retval;
			try {
				int i1 = Integer.parseInt(o1.getName());
				int i2 = Integer.parseInt(o2.getName());
				retval = Integer.compare(i1,i2);
			} catch (Exception e) {
				String str1 = o1.getName();
				String str2 = o2.getName();
				retval = Boolean.compare(!isInteger(str1), !isInteger(str2));
				if (retval == 0) retval = str1.compareTo(str2);
			}
			return retval;
		});
		return list;
	}

	private static boolean isInteger(String name) {
		// A value outside the int range, such as 99999999999, fails to parse, so it sorts as text
		// after every number.
		try {
			Integer.parseInt(name);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
