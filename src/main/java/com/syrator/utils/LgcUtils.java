/*
 * Text helpers for chapter descriptions: they find numeric chapter links, rewrite them into
 * templated anchors, fill a chapter template, strip or normalize HTML, and validate chapters,
 * entity names and attribute names. The link syntax is either "{link N:text}" or "[N]", chosen by
 * Configuration.instance.isStandardLinkFormat on each call. Validators return either a
 * ValidationResult list or a translated message, where null means valid.
 */
package com.syrator.utils;

import com.syrator.controller.AppController;
import com.syrator.model.Configuration;
import com.syrator.model.EntityLink;
import com.syrator.model.ValidationResult;
import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityAttribute;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.persistence.model.StandardEntityName;
import com.syrator.persistence.model.StandardHashtagName;
import com.syrator.persistence.repository.EntityCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;

public class LgcUtils {


	private static final Logger log = LogManager.getLogger(LgcUtils.class);

	

	/**
	 * Returns the distinct targets in order of first appearance: in the bracket syntax, "[3] go
	 * [5] or [3]" gives [3, 5]. A digit run too large for an int fails parseInt and is skipped.
	 */
	public static List<Integer> extractLinkNames(String text) {
		List<Integer> links = new ArrayList<>();
		String regexp = Configuration.instance.isStandardLinkFormat() ? "\\{link (?<dest>\\d+):(?<text>.*?)\\}"
				: "\\[(?<dest>\\d+)\\]";
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(text);

		while (matcher.find()) {
			String linkTo = matcher.group("dest");
			linkTo = linkTo.trim();

			try {
				int newLinkTo = Integer.parseInt(linkTo);
				if (!links.contains(newLinkTo))
					links.add(newLinkTo);
			} catch (NumberFormatException nfe) {
				// Do nothing
			}
			
		}

		return links;
	}

	/**
	 * Keeps duplicates and pairs each target with its shown text: "{link 4:Go north}" gives (4,
	 * "Go north"), because the lazy text group stops at the first "}". An out-of-range number is
	 * not caught here, so the NumberFormatException propagates.
	 */
	public static List<EntityLink> getLinksText(String text) {
		List<EntityLink> links = new ArrayList<>();
		String regexp = Configuration.instance.isStandardLinkFormat() ? "\\{link (?<dest>\\d+):(?<text>.*?)\\}"
				: "\\[(?<dest>\\d+)\\]";
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(text);

		while (matcher.find()) {
			String linkTo = matcher.group("dest");
			// "[12]" links have no text
			String linkText = Configuration.instance.isStandardLinkFormat() ? matcher.group("text") : null;

			linkTo = linkTo.trim();
			int newLinkTo = Integer.parseInt(linkTo);

			EntityLink el = new EntityLink(newLinkTo, linkText);

			links.add(el);
		}

		return links;
	}

	/**
	 * Returns an empty string when the entity has no description attribute; format is passed to
	 * refactorDescription to turn a chapter number into an anchor target.
	 */
	public static String fillChapterTemplateWithData(String chapterTemplate, String format, Entity ent,
			EntityCollection entities) {
		log.debug("fillChapterTemplateWithData - start - " + ent.getName());

		String text2write = "";

		EntityAttribute att = ent.getAttributeByName(StandardAttributeName.anDescription.toString());

		if (att != null) {

			String text = "";

			text = refactorDescription(ent, format, "<a class=\"chapterlink\" href=\"#LINK_TARGET#\">#LINK_TEXT#</a>",
					entities, true);
			text = refactorHTMLDescription(text);
			String symbol = "";

			// one empty box symbol per check
			EntityAttribute checks = ent.getAttributeByName("checks");
			if (checks != null) {
				try {
					// A "checks" value of 3 yields " &#9633;&#9633;&#9633; " with the surrounding
					// spaces; a non-numeric value is logged and leaves no symbols.
					int checknum = Integer.parseInt(checks.getValue());

					for (int i = 0; i < checknum; i++)
						symbol = symbol + "&#9633;";

					symbol = " " + symbol + " ";
				} catch (Exception ex) {
					log.error("exception: " + ex.getMessage(), ex);
				}
			}

			text2write = chapterTemplate;

			String entityNameFormatted = null;
			String title = "";

			EntityAttribute titleAttribute = ent.getAttributeByName(StandardAttributeName.anChapterTitle.toString());
			if (titleAttribute != null && !titleAttribute.getValue().isEmpty())
				title = titleAttribute.getValue();

			// && binds tighter than ||, so sections always use their title, and chapters use it
			// only when the exporttitle property is "true".
			boolean useChapterTitle = ent.isEntityType(EntityType.section)
					|| ent.isEntityType(EntityType.chapter)
							&& Configuration.instance.getProperty("com.syrator.properties.exporttitle").equals("true");

			if (useChapterTitle && titleAttribute != null && !titleAttribute.getValue().isEmpty()) {
				entityNameFormatted = titleAttribute.getValue();
			}

			if (entityNameFormatted == null) {
				entityNameFormatted = ent.getName();

			}

			text2write = text2write.replace("#NAME#", entityNameFormatted);
			// #TITLE# gets the title attribute whatever useChapterTitle says, while #NUMBER# and
			// #ANCHOR# always get the name.
			text2write = text2write.replace("#NUMBER#", ent.getName());
			text2write = text2write.replace("#TITLE#", title);
			text2write = text2write.replace("#SYMBOLS#", symbol);
			text2write = text2write.replace("#ANCHOR#", ent.getName());
			// #TEXT# is replaced last, so placeholder-like strings inside the description stay as
			// written.
			text2write = text2write.replace("#TEXT#", text);

			text2write = text2write.trim();

		}

		log.debug("fillChapterTemplateWithData - end");
		return text2write;
	}

	public static String removeHTMLFromDescription(String text) {
		// keeps the plain text of each paragraph, with or without attributes, one per line
		String regexp = "(?s)<p(?:\\s[^>]*)?>(.+?)</p>";

		// (?s) lets a paragraph span lines, the lazy group stops at each paragraph's own </p>, .+
		// skips empty paragraphs, and text outside <p> is dropped; "<p class=x>A
		// <b>B</b></p><p>C</p>" gives "A B\nC\n".
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(text);
		String result = "";
		while (matcher.find()) {
			String subtext = matcher.group(1);
			subtext = Jsoup.parse(subtext).text() + "\n";
			result += subtext;
		}
		return result;
	}

	/**
	 * The entity must have a description attribute, since its value is read without a null check.
	 */
	public static String refactorDescription(Entity entity, String format, String linktemplate, EntityCollection book,
			boolean removeComments) {

		String text = entity.getAttributeByName(StandardAttributeName.anDescription.toString()).getValue();

		if (Configuration.instance.isStandardLinkFormat()) {

			Pattern pattern = Pattern.compile("\\{link (?<dest>\\d+):(?<text>.*?)\\}");

			// The matcher walks the original description while text is rewritten; a repeated link
			// finds nothing left to replace, because the first replacement changed every copy.
			Matcher matcher = pattern.matcher(text);

			while (matcher.find()) {
				String linkTo = matcher.group("dest");

				String linkText = matcher.group("text");

				String originalLinkText = "{link " + linkTo + ":" + linkText + "}";

				// "@T" stands for the title of the linked chapter
				if (linkText.equals("@T")) {

					// getByName may return null for a missing chapter; chapterTitleOr then falls
					// back to the number.
					Entity entLinkTo = book.getByName(linkTo);

					if (Configuration.instance.getProperty("com.syrator.properties.exporttitle").equals("true"))
						linkText = chapterTitleOr(entLinkTo, linkTo);
					else
						linkText = linkTo;
				}

				text = refactorDescription(text, linkTo, linkText, originalLinkText, format, linktemplate, book);

			}

		}

		else {

			Pattern pattern = Pattern.compile("\\[(?<dest>\\d+)\\]");

			Matcher matcher = pattern.matcher(text);

			while (matcher.find()) {

				String linkTo = matcher.group("dest");

				String linkText = linkTo;

				String originalLinkText = "[" + linkTo + "]";
				text = refactorDescription(text, linkTo, linkText, originalLinkText, format, linktemplate, book);
			}

		}

		// removing "todo"s from text
		text = text.replaceAll("\\{todo(.+?)\\}", "");

		if (removeComments)
			text = text.replaceAll("\\{rem(.+?)\\}", "");

		// global attributes refactoring
		if (book.getByName(StandardEntityName.enGlobalAttributes.toString()) != null) {
			Collection<EntityAttribute> attributes = book.getByName(StandardEntityName.enGlobalAttributes.toString())
					.getAllAttributes();

			String globalAttributesPrefix = Configuration.instance
					.getProperty("com.syrator.properties.globalAttributePrefix", "@");
			if (text.contains(globalAttributesPrefix)) {

				// The name runs lazily up to the first space, comma, period, line break, ?, !, ;,
				// : or @; with attribute hero = "Ann", "@hero." becomes "Ann.". A name at the very
				// end of the text, with nothing after it, is not matched.
				Pattern pattern = Pattern.compile(globalAttributesPrefix + "(.*?)[\\ ,\\.\\r\\n\\?\\!;:@]");
				Matcher matcher = pattern.matcher(text);

				while (matcher.find()) {

					String attributeName = matcher.group(1);
					EntityAttribute attr = attributes.stream()
							.filter(x -> x.getName().equals(attributeName)).findFirst().orElse(null);
					// An unknown name is left in the text unchanged.
					if (attr != null) {
						String attributeValue = attr.getValue();

						text = text.replace(globalAttributesPrefix + attributeName, attributeValue);
					}
				}
			}

		}

		return text;
	}

	/**
	 * The chapter's title when it has a non-empty one, otherwise the given text; also the given
	 * text for no chapter.
	 */
	public static String chapterTitleOr(Entity chapter, String otherwise) {
		EntityAttribute title = chapter == null ? null : chapter.getAttributeByName(StandardAttributeName.anChapterTitle.toString());
		return title != null && title.getValue() != null && !title.getValue().isEmpty() ? title.getValue() : otherwise;
	}

	/**
	 * With format "ch#ENTITY_NAME#", linkTo "12", linkText "12" and linktemplate "<a
	 * href=\"#LINK_TARGET#\">#LINK_TEXT#</a>", the result is "<a href=\"ch12\">12</a>".
	 */
	private static String refactorDescription(String text, String linkTo, String linkText, String originalLinkText,
			String format, String linktemplate, EntityCollection book) {

		String entityNameFormatted = format.replace("#ENTITY_NAME#", linkTo);

		String newLinktext = linktemplate;

		newLinktext = newLinktext.replace("#LINK_TEXT#", linkText);
		newLinktext = newLinktext.replace("#LINK_TARGET#", entityNameFormatted);
		// A Squiffy section is named by its chapter's title, when it has one. The target is left
		// empty when the shown text equals it, so "[12]" yields no "(12)".
		String section = chapterTitleOr(book.getByName(linkTo), entityNameFormatted);
		newLinktext = newLinktext.replace("#SQUIFFY_LINK_TARGET#", section.equals(linkText) ? "" : "(" + section + ")");

		// String.replace changes every occurrence of the link, not just the matched one.
		text = text.replace(originalLinkText, newLinktext);
		return text;
	}

	/**
	 * Rewrites legacy HTML into XHTML-style markup: empty paragraphs become &nbsp;, centering
	 * becomes a style, and br and img are self-closed.
	 */
	public static String refactorHTMLDescription(String text) {
		String ret = text;

		// Whitespace-only paragraphs are handled before truly empty ones, and both end up as
		// &nbsp;.
		ret = ret.replaceAll("<p>\\s+</p>", "<p>&nbsp;</p>");

		ret = ret.replaceAll("<p></p>", "<p>&nbsp;</p>");

		ret = ret.replaceAll("<p>#160</p>", "<p>&nbsp;</p>");

		ret = ret.replaceAll("<p align=\"center\">", "<p style=\"text-align:center;\">");

		ret = ret.replaceAll("<center>", "<p style=\"text-align:center;\">");

		ret = ret.replaceAll("</center>", "</p>");

		ret = ret.replaceAll("<br>", "<br/>");

		// pos is an absolute offset, i is relative to pos and p is relative to i + pos, so the '>'
		// sits at i + pos + p. For "<img src=a>" at pos 0: i = 0 and p = 10, a '/' goes before the
		// '>', i becomes 1, and pos moves to 12, just past the new "/>".
		int i = 0, p = 0;

		// close every <img ...> tag as <img .../>
		for (int pos = 0; pos <= ret.length(); pos += i + p + 1) {

			i = ret.substring(pos).indexOf("<img");

			if (i == -1)
				break;

			p = ret.substring(i + pos).indexOf(">");

			if (p == -1)
				break;

			// Checks the character just before '>'; an already self-closed tag is left alone, and
			// i++ keeps the next step past the inserted '/'.
			if (!ret.substring(i + pos + p - 1, i + pos + p).equals("/")) {
				ret = ret.substring(0, i + pos + p) + "/" + ret.substring(i + pos + p);
				i++;
			}
		}

		return ret;

	}

	public static boolean isSystemEntity(Entity entity) {
		return entity.getName().equals(StandardEntityName.enGame.toString());
	}

	/**
	 * Empty means no visible text once Jsoup strips the markup, or text equal to the translated
	 * "empty description" placeholder.
	 */
	public static boolean isEmpty(String text) {

		text = Jsoup.parse(text)
				.text();

		return (text == null || text.isEmpty()
				|| text.equals(Translator.gI().get("empty description" )));
	}

	/**
	 * Returns one ValidationResult per problem: code 0 for an empty body, 1 for no outgoing links
	 * on a chapter not tagged as a good or bad ending, and 2 for each link to a missing chapter or
	 * for having no incoming link. Links are read from the raw description and emptiness from its
	 * plain text.
	 */
	public static List<ValidationResult> validateEntity(EntityCollection inputList, Entity ent) {

		List<ValidationResult> result = new ArrayList<>();

		String description = ent.getAttributeByName(StandardAttributeName.anDescription.toString()).getValue();

		String noHTMLdescription = Jsoup.parse(description).text();

		List<Integer> links = LgcUtils.extractLinkNames(description);

		boolean isEmpty = false, isGoodEnding = false, isBadEnding = false;

		isGoodEnding = ent.hasHashtag(StandardHashtagName.goodEnding);

		isBadEnding = ent.hasHashtag(StandardHashtagName.badEnding);

		if (LgcUtils.isEmpty(noHTMLdescription)) {

			ValidationResult vr = new ValidationResult(0, Translator.gI().get("labels.chapter_s_body_is_empty" ));

			result.add(vr);

			isEmpty = true;

		}

		// A body already reported with code 0 does not also get code 1.
		if (!isEmpty && links.size() == 0 && !isGoodEnding && !isBadEnding) {

			ValidationResult vr = new ValidationResult(1,
					Translator.gI().get("labels.chapter_without_links_and_is_not_a_death_or_ending_chapter" ));

			result.add(vr);

		}

		if (links.size() > 0) {
			for (Integer link : links) {

				// Chapters are looked up by name, so link 9 must match an entity named "9".
				if (inputList.getByName( Integer.toString(link)) == null) {

					ValidationResult vr = new ValidationResult(2,
							Translator.gI().get("labels.chapter_is_linked_to_non_existent_chapter" ) + " [" + link + "]");
					result.add(vr);

				}

			}

		}

		boolean hasNoExternalLinks = true;

		// look for any entity that links to this one
		for (Entity e : inputList.getAll()) {

			EntityAttribute att = e.getAttributeByName(StandardAttributeName.anDescription.toString());

			if (att != null && !att.getValue().isEmpty()) {
				String d = att.getValue();
				List<Integer> l = LgcUtils.extractLinkNames(d);

				for (Integer link : l) {

					if (Integer.toString(link).equals(ent.getName())) {

						hasNoExternalLinks = false;
						break;
					}

				}

				if (!hasNoExternalLinks)
					break;

			}

		}

		if (hasNoExternalLinks) {

			ValidationResult vr = new ValidationResult(2, Translator.gI().get("labels.chapter_has_no_external_links" ));

			result.add(vr);

		}

		return result;

	}
	
	/**
	 * Returns the translated message of the first failed check, in this order: name characters,
	 * group characters (spaces allowed), empty name, uniqueness when asked, then type rules. A
	 * chapter name must parse to an int of at least 1, so "0", "-3" or "abc" fail; a section needs
	 * no group; every other type needs a non-empty group.
	 */
	public static String validateEntity(AppController controller, String entityName
            ,EntityType entityType
            , String entityGroup, boolean checkUniqueName) {
	  
	     log.debug("validateEntity: " +entityName+" "+entityType+" "+entityGroup);

	     String invalidChars = "[^a-zA-Z0-9\\-_]";
	     String invalidCharsForGroup = "[^a-z\\ A-Z0-9\\-_]";

	     Pattern pattern = Pattern.compile(invalidChars);
		 Pattern patternGroup = Pattern.compile(invalidCharsForGroup);
	     if(pattern.matcher(entityName).find())
	     {    

	    	 return Translator.gI().get("Entity name could not contain invalid chars like" );   
	    
	     }
	     
	     if(patternGroup.matcher(entityGroup).find())
	     {    

	    	 return Translator.gI().get("Entity group could not contain invalid chars like" );   
	    
	     }

		 // Needed because the character check finds nothing in an empty name.
		 if (entityName.equals("")) {
			return Translator.gI().get("Entity name could not be null!" );
		}

		 if (checkUniqueName && controller.checkEntityExists(entityName)){
			 return Translator.gI().get("Entity name must be unique!" );
		 }
	
	     if(entityType.equals(EntityType.chapter)) 
	     {
			 try {int chapter = Integer.parseInt(entityName);
		     if(chapter<1)
		     {	   
		    	 throw new Exception("");
			}
	       
		  } catch (Exception ex) {
		    return Translator.gI().get("Chapter name must be an integer>0" );

		  }
	       
	       
	    }
	    else 
	       if(entityType.equals(EntityType.section)) {
	        
	    	   // sections need no group
	       }  
	    
	    else {  
	    
	    	if(entityGroup.equals("")) {
		          return Translator.gI().get("Entity group could not be null!" );
	    	}
	    }
	     
	     
			
	    	return null;	
	     
	}
	
	
	
	 /**
	  * Checks run in this order: characters, empty name, uniqueness within the entity when asked,
	  * then a non-empty type; returns null when all pass. attributeValue is only logged.
	  */
	 public static String validateAttribute(AppController controller, int entity_id, String attributeName, String attributeType, String attributeValue, boolean checkUniqueName) {
	        log.trace("testAttribute: " +attributeName+" "+attributeType+" "+attributeValue);

	        String invalidChars = "[^a-zA-Z0-9\\-_]";

		 Pattern pattern = Pattern.compile(invalidChars);
	        if(pattern.matcher(attributeName).find())
	        {    
	            return Translator.gI().get("Attribute name could not contain invalid chars like" );
	        }

	        if (attributeName.equals("")) {
	            return Translator.gI().get("Attribute name could not be null!" );
	        }

	        if (checkUniqueName && controller.checkEntityAttributeExists(entity_id, attributeName)){
	            return Translator.gI().get("Attribute name must be unique!" );
	        }

	        if(attributeType.equals(""))
	        {
	            return Translator.gI().get("Attribute type could not be null!" );
	        }

	        return null;

	    }
	
}
