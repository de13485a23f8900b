/*
 * Round-trips a small book through FileRepository's two XML save formats and its XML loader, and
 * checks that the binary loader throws on an XML file. sampleBook builds one chapter with a tricky
 * description and one coloured hashtag attached to it. Each test saves that book to a file in a
 * JUnit temporary folder, loads it back and compares the entities attribute by attribute. Format 2
 * is also given the chapter being edited, which comes back as an attribute of the "game" entity.
 * Format 1 is given null and carries none.
 */
package com.syrator.persistence.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityAttribute;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.Hashtag;
import com.syrator.persistence.model.StandardAttributeName;

import java.awt.Color;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRepositoryTest {

	@TempDir
	Path dir;

	private Book sampleBook() {
		Book book = new Book();
		book.rebuildStorage();
		Entity ch = book.addEntity("12", EntityType.chapter, "forest");
		// The description holds an accented letter, a {link} tag and runs of spaces, so the
		// equality checks after loading show that none of them is re-encoded, stripped or
		// collapsed.
		ch.getAttributeByName(StandardAttributeName.anDescription).setValue("<p>Città {link 3:north}</p>\n<p>  two  </p>");
		// The tag starts with count 0; after loading, both formats must report 1, matching the
		// single chapter that carries it.
		book.addHashtag(new Hashtag("cave", new Color(0x123456), 0));
		book.addHashtagToEntity("cave", ch.getId());
		return book;
	}

	/**
	 * Entities are matched by id, not by name, so ids must survive the round trip. Attributes are
	 * matched by id too, and only those of the expected entity are compared.
	 */
	private void assertSameEntities(Book expected, Book actual) {
		assertEquals(expected.getEntities().getAll().size(), actual.getEntities().getAll().size());
		for (Entity e : expected.getEntities().getAll()) {
			Entity a = actual.getEntities().getById(e.getId());
			assertEquals(e.getName(), a.getName());
			assertEquals(e.getType(), a.getType());
			assertEquals(e.getGroup(), a.getGroup());
			for (EntityAttribute att : e.getAllAttributes()) {
				EntityAttribute loaded = a.getAttribute(att.getId());
				assertEquals(att.getName(), loaded.getName());
				assertEquals(att.getType(), loaded.getType());
				assertEquals(att.getValue(), loaded.getValue());
			}
		}
	}

	@Test
	void format2KeepsEntitiesIdsTextsHashtagColoursAndTheEditedChapter() throws Exception {
		Book book = sampleBook();
		Entity current = book.getEntities().getByName("12");
		String file = dir.resolve("b.xlgc").toString();
		// The current entity passed here is what the loaded book reports as the editing chapter.
		new FileRepository().saveToXMLFormat2(book, current, "3.0.1", file);

		Book loaded = new FileRepository().loadFromXmlFile(file);
		assertSameEntities(book, loaded);
		// The edited chapter is stored by its name, "12", on the "game" entity.
		assertEquals("12", loaded.getEntities().getByName("game").getAttributeByName(StandardAttributeName.anEditingChapter).getValue());
		assertEquals(new Color(0x123456), loaded.getHashtags().find("cave").getBackgroundColor());
		assertEquals(1, loaded.getHashtags().find("cave").getCount());
		// iterator().next() takes the first label; with one tag attached it is the only one.
		assertEquals("cave", loaded.getEntityHashtag(current.getId()).getLabels().iterator().next());
	}

	@Test
	void format1KeepsEntitiesAndKnowsEveryUsedHashtag() throws Exception {
		Book book = sampleBook();
		String file = dir.resolve("b1.xlgc").toString();
		// There is no current entity here, so the loaded book must have no editing-chapter
		// attribute at all.
		new FileRepository().saveToXMLFormat1(book, null, "null.null", file);

		Book loaded = new FileRepository().loadFromXmlFile(file);
		assertSameEntities(book, loaded);
		assertNull(loaded.getEntities().getByName("game").getAttributeByName(StandardAttributeName.anEditingChapter));
		assertEquals(1, loaded.getHashtags().find("cave").getCount());
	}

	@Test
	void theBinaryReaderRefusesAnXmlBookSoThatTheXmlReaderTakesIt() throws Exception {
		String file = dir.resolve("b.xlgc").toString();
		new FileRepository().saveToXMLFormat2(sampleBook(), null, "3.0.1", file);
		// Any exception passes: the test pins only that the binary path fails on an XML file
		// instead of returning a book.
		assertThrows(Exception.class, () -> new FileRepository().loadFromBinary(file));
	}
}
