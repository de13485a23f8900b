package com.syrator.view.components.list;

import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityAttribute;
import com.syrator.persistence.model.EntityAttributeType;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.persistence.model.StandardEntityName;
import com.syrator.persistence.repository.EntityCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A class to return correct numbering for every game element in the Game. Needs
 * ToC to work correctly
 *
 */
public class LgcTocIterator implements Iterator<Integer> {

    private final Logger logger = LogManager.getLogger(this.getClass().getName());
    private final EntityCollection collection;
    /**
     * Non-null only while a P(ALL) entry is being expanded into chapters; hasNext() and next()
     * both branch on it.
     */
    private Iterator<Entity> chaptersIterator = null;
    /** The chapters P(ALL) stands for, in the mode given to the constructor. */
    private Collection<Entity> chapters;
    /**
     * Stays null when the ToC is empty, so hasNext() is false from the start.
     */
    private Iterator<String> tocIterator = null;
    private List<String> index = null;
    private final boolean onlyExportable;

    /**
     * Reads the ToC of the game entity, which must exist because its lookup result is dereferenced
     * directly. When the game has no ToC, a string attribute holding P(ALL) is added to the
     * collection, so this getter can modify the model and an absent ToC means all chapters.
     */
    public String getTableOfContents() {
        EntityAttribute toc = collection.getByName(StandardEntityName.enGame.toString()).getAttributeByName(
                StandardAttributeName.anToc.toString());
        if (toc == null) {
            toc = collection.getByName(StandardEntityName.enGame.toString()).addAttribute(
                    StandardAttributeName.anToc.toString(), EntityAttributeType.atString, "P(ALL)");
        }
        return toc.getValue();
    }

    public enum IterateOn {
        All, Exportable;
    }

    public LgcTocIterator(EntityCollection collection, IterateOn iterateOn) {
        logger.info("LgcTocIterator - start");
        this.collection = collection;
        this.onlyExportable = iterateOn == IterateOn.Exportable;

        String toc = getTableOfContents();
        logger.info("LgcTocIterator - toc: " + toc);
        if (null == toc || toc.isEmpty()) {
            return;
        }

        // Entries are separated by the section sign. For example "Intro§P(ALL)§End" with chapters
        // 4 and 7 yields the id of Intro, then 4, 7, and then the id of End.
        String[] parts = toc.split("\u00a7");
        index = new ArrayList<>(Arrays.asList(parts));
        // With no chapter to walk, P(ALL) stands for nothing, so hasNext() must not count it.
        chapters = onlyExportable ? collection.getEntitiesByType(EntityType.chapter, true).getExportable()
                : collection.getEntitiesByType(EntityType.chapter, true).getAll();
        if (chapters.isEmpty()) {
            index.removeIf("P(ALL)"::equals);
        }
        tocIterator = index.iterator();
    }

    @Override
    public boolean hasNext() {
        // if chaptersIterator is null can I try to get next page number
        // from TOC?
        if (null == chaptersIterator) {
            if (null != tocIterator) {
                return tocIterator.hasNext();
            } else {
                return false;
            }
        } else {
            // if chaptersIterator hasNext() return true else try to get next
            // page number
            // from TOC?
            if (chaptersIterator.hasNext()) {
                return true;
            } else {
                // Chapters are exhausted, but chaptersIterator is only cleared by the next call to
                // next(), so the answer comes from the remaining ToC entries.
                return tocIterator.hasNext();
            }
        }
    }

    @Override
    public Integer next() {

        // chaptersIterator == null means that we are not iterating on
        // Game Chapters
        if (null == chaptersIterator) {
            if (hasNext()) {
                // P(ALL) is a marker, not an entity name; every other entry is looked up by name.
                String entityName = tocIterator.next();
                int result;

                // we found P(ALL), now we need to start iterating Chapters
                if ("P(ALL)".equals(entityName)) {
                    // I initialize chaptersIterator with the chapters the constructor found
                    chaptersIterator = chapters.iterator();

                    // I always get first chapter if I started with P(ALL)
                    result = chaptersIterator.next().getId();
                } else {
                    // if I did not see a P(ALL) then I can just return the
                    // entity of current page number
                    try {
                        result = collection.getByName(entityName).getId();
                    } catch (Exception ex) {
                        // The missing name is logged and the exception is rethrown unchanged, so
                        // an entry without a matching entity ends iteration with that exception.
                        logger.error("LgcTocIterator - collection missing entity " + entityName);
                        throw ex;
                    }

                }

                return result;
            } else {
                throw new NoSuchElementException();
            }

        } else {
            // If chaptersIterator is not null I am iterating on Chapters
            // if next chapter exists then I return it
            int result;
            if (chaptersIterator.hasNext()) {
                result = chaptersIterator.next().getId();
            } else {
                // I finished iterating Chapters
                if (!index.iterator().hasNext()) {
                    throw new NoSuchElementException();
                } else {
                    // next time hasNext() will be called it will look at
                    // tocIterator.hasNext(), but now it is the time to
                    // exactly call tocIterator.next()
                    String entityName = tocIterator.next();
                    // Resolves the ToC entry that follows the expanded chapters.
                    result = collection.getByName(entityName).getId();
                    // Cleared only after the entry is consumed, so the following next() call goes
                    // back to plain ToC iteration.
                    chaptersIterator = null;
                }

            }
            return result;
        }

    }

    @Override
    public void remove() {
        // Iteration is read-only.
        throw new UnsupportedOperationException();
    }

}
