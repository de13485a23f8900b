/*
 * Exports a book's exportable entities as an EPUB 2 archive. export reads its paths from the
 * properties and builds a META-INF/OEBPS tree in a fresh working folder named after a new UUID. It
 * writes one XHTML page per entity through addElementToBook, which copies referenced images
 * through parsePageImages, then writes the cover page, toc.ncx, content.opf and container.xml. The
 * order matters: export sets the eBookUUID and lgcFilename fields before the helpers read them,
 * and createCONTENT lists whatever images earlier steps copied. Finally the recorded files are
 * zipped with mimetype first, and the working folder is deleted whether or not the export
 * succeeded.
 */
package com.syrator.plugins;

import com.syrator.model.Configuration;
import com.syrator.model.StaticData;
import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityAttribute;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.persistence.repository.Book;
import com.syrator.persistence.repository.EntityCollection;
import com.syrator.plugins.manager.PluginBase;
import com.syrator.utils.ImageUtils;
import com.syrator.utils.LgcUtils;
import com.syrator.utils.Translator;
import com.syrator.view.actions.ActionProgress;
import com.syrator.view.components.list.LgcTocIterator;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Entities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PluginExportEPUB2File extends PluginBase
{

	private Logger log = LogManager.getLogger(this.getClass().getName());
	/**
	 * Generated once per export call and written into both toc.ncx (dtb:uid) and content.opf
	 * (dc:identifier), so the two files carry the same identifier; the helpers that read it must
	 * run after export sets it.
	 */
	private UUID eBookUUID;
	private final String DIR_METAINF = "META-INF";
	private final String DIR_OEBPS = "OEBPS";
	/**
	 * These paths are relative to the working folder and use '/' so they double as ZIP entry
	 * names; the helpers strip the leading "OEBPS/" to get hrefs relative to content.opf, e.g.
	 * "OEBPS/Text".substring(6) gives "Text".
	 */
	private final String DIR_STYLES = DIR_OEBPS + "/Styles";
	private final String DIR_IMAGES = DIR_OEBPS + "/Images";
	private final String DIR_TEXT = DIR_OEBPS + "/Text";
	/**
	 * Prefix of every chapter page name; addElementToBook writes the same literal "chapter_"
	 * prefix, and the link pattern it passes uses it too, so TOC, manifest and page files agree.
	 */
	private final String CHAPTERSTRING = "chapter_";
	/**
	 * Set by export from the properties; parsePageImages resolves image sources against this
	 * file's parent folder.
	 */
	private String lgcFilename = null;
	/**
	 * Numbers copied images as localImage0.jpg, localImage1.jpg and so on; it is only ever
	 * incremented, so names stay unique across all chapters this instance exports.
	 */
	private int localImageCounter;

	/**
	 * E' il costruttore del plugin, vengono immessi i dati descrittivi del plugin
	 */
	public PluginExportEPUB2File()
	{
		PLUGIN_NAME = "Export to ebook (epub)";
		PLUGIN_DESCRIPTION = "Export to EPub file";
		PLUGIN_AUTHOR = "Alex Sample";
		PLUGIN_VERSION = "1.10";
	}

	/**
	 * Appends one navPoint for an entity to the NCX navMap, with a label and a content link to
	 * that entity's chapter page.
	 */
	private void addEntityToNav(int chn, Element navMap, Document tocDoc, Entity ent)
	{
		log.debug("TOC: parsing chapter " + ent.getName() + "");
		Element navPoint = tocDoc.createElement("navPoint");
		// Ids and playOrder are 1-based: the first entity (chn 0) becomes navPoint-1 with
		// playOrder 1, the second navPoint-2 with playOrder 2.
		navPoint.setAttribute("id", "navPoint-" + (chn + 1));
		navPoint.setAttribute("playOrder", Integer.toString(chn + 1));
		navMap.appendChild(navPoint);

		// Adding first element
		Element navLabel = tocDoc.createElement("navLabel");
		navPoint.appendChild(navLabel);

		Element text = tocDoc.createElement("text");
		navLabel.appendChild(text);

		// read attribute chapter title
		EntityAttribute entityTitle = ent.getAttributeByName(StandardAttributeName.anChapterTitle.toString());
		// A missing or empty chapter-title attribute falls back to the entity name, so every
		// navPoint gets a label.
		Boolean validTitle = entityTitle != null && !entityTitle.getValue().isEmpty();
		String title = (validTitle) ? entityTitle.getValue() : ent.getName();

		text.appendChild(tocDoc.createTextNode(title));

		Element content = tocDoc.createElement("content");
		// For an entity named "intro" this gives "Text/chapter_intro.xhtml", the same path
		// addElementToBook writes under OEBPS.
		content.setAttribute("src", DIR_TEXT.substring(DIR_OEBPS.length() + 1) + "/" + CHAPTERSTRING + ent.getName() + ".xhtml");
		navPoint.appendChild(content);

	}

	/**
	 * Builds the NCX navigation document as a DOM, with one navPoint per exportable entity in
	 * iterator order, and serializes it to filename.
	 */
	private void createTOC(EntityCollection bookToSave, String filename, String ebookTitle) throws IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException
	{
		log.debug("Create TOC file...");
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document tocDoc = docBuilder.newDocument();

		Element ncx = tocDoc.createElement("ncx");
		tocDoc.appendChild(ncx);

		Element head = tocDoc.createElement("head");
		ncx.appendChild(head);

		// The document builder is not namespace-aware here, so xmlns is set as an ordinary
		// attribute and serialized as written.
		ncx.setAttribute("xmlns", "http://www.daisy.org/z3986/2005/ncx/");
		ncx.setAttribute("version", "2005-1");

		Element meta = tocDoc.createElement("meta");
		// Uses the same UUID as dc:identifier in content.opf.
		meta.setAttribute("content", "urn:uuid:" + eBookUUID);
		meta.setAttribute("name", "dtb:uid");
		head.appendChild(meta);
		meta = tocDoc.createElement("meta");
		meta.setAttribute("content", "1");
		// Depth 1 matches the flat navMap: every navPoint is a direct child, with no nesting.
		meta.setAttribute("name", "dtb:depth");
		head.appendChild(meta);
		meta = tocDoc.createElement("meta");
		meta.setAttribute("content", "0");
		meta.setAttribute("name", "dtb:totalPageCount");
		head.appendChild(meta);
		meta = tocDoc.createElement("meta");
		meta.setAttribute("content", "0");
		meta.setAttribute("name", "dtb:maxPageNumber");
		head.appendChild(meta);

		Element tocDocTitle = tocDoc.createElement("docTitle");
		ncx.appendChild(tocDocTitle);

		Element text = tocDoc.createElement("text");
		tocDocTitle.appendChild(text);
		text.appendChild(tocDoc.createTextNode(ebookTitle));

		Element navMap = tocDoc.createElement("navMap");
		ncx.appendChild(navMap);

		int chn = 0;
		// Same iterator and mode as export and createCONTENT, so the TOC, the spine and the
		// written pages follow one order.
		LgcTocIterator iterator = new LgcTocIterator(bookToSave, LgcTocIterator.IterateOn.Exportable); // set attribute
		while (iterator.hasNext()) // iteration over sorted entities
		{
			Entity ent = bookToSave.getById(iterator.next());
			workingEntityID = ent.getId();
			addEntityToNav(chn, navMap, tocDoc, ent);// add to navigation file
			chn++;
		}

		// generate xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		// These output properties make the transformer emit the NCX doctype declaration.
		transformer.setOutputProperty("doctype-public", "-//NISO//DTD ncx 2005-1//EN");
		transformer.setOutputProperty("doctype-system", "http://www.daisy.org/z3986/2005/ncx-2005-1.dtd");

		DOMSource source = new DOMSource(tocDoc);
		File xmlFile = new File(filename);
		// Writes only when no file exists at that path; the working folder is created fresh for
		// each export, so normally nothing is there yet.
		if (!xmlFile.exists())
		{
			xmlFile.createNewFile();

			StreamResult streamResult = new StreamResult(xmlFile);

			transformer.transform(source, streamResult);
		}
	}

	/**
	 * Declares an entity's chapter page in the manifest and references it in the spine, so reading
	 * order follows the call order.
	 */
	private void addElementToSpine(Element spine, Element manifest, Document contentDoc, Entity ent)
	{
		log.debug("Content: parsing chapter " + ent.getName());
		Element item = contentDoc.createElement("item");
		item.setAttribute("href", DIR_TEXT.substring(DIR_OEBPS.length() + 1) + "/" + CHAPTERSTRING + ent.getName() + ".xhtml");
		// The manifest id and the spine idref are built from the same string; they must stay
		// identical for the reference to resolve.
		item.setAttribute("id", CHAPTERSTRING + ent.getName() + ".xhtml");
		item.setAttribute("media-type", "application/xhtml+xml");
		manifest.appendChild(item);
		Element itemref = contentDoc.createElement("itemref");
		itemref.setAttribute("idref", CHAPTERSTRING + ent.getName() + ".xhtml");
		spine.appendChild(itemref);
	}

	/**
	 * Allow to create the content file for the epub file
	 * 
	 * @param bookToSave - The selected book to use
	 * @param filename - Name of the output file
	 * @param ebookTitle - Title of the ebook
	 * @param ebookAuthor - Ebook Author
	 * @param pathToSave - Path to use to save the ebook
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	private void createCONTENT(EntityCollection bookToSave, String filename, String ebookTitle, String ebookAuthor, String pathToSave) throws IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException
	{
		// Builds the OPF package document: metadata, manifest, spine and guide.
		log.debug("Create content.opf file...");
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document contentDoc = docBuilder.newDocument();
		// Together with the STANDALONE output property below, this makes the XML declaration say
		// standalone="yes".
		contentDoc.setXmlStandalone(true);
		Element root = contentDoc.createElement("package");
		root.setAttribute("xmlns", "http://www.idpf.org/2007/opf");
		root.setAttribute("unique-identifier", "BookId");
		root.setAttribute("version", "2.0");
		contentDoc.appendChild(root);

		Element metadata = contentDoc.createElement("metadata");
		metadata.setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
		metadata.setAttribute("xmlns:opf", "http://www.idpf.org/2007/opf");
		root.appendChild(metadata);

		// add elements
		Element dc = contentDoc.createElement("dc:identifier");
		dc.appendChild(contentDoc.createTextNode("urn:uuid:" + eBookUUID));
		// The id "BookId" matches the package's unique-identifier attribute set above.
		dc.setAttribute("id", "BookId");
		dc.setAttribute("opf:scheme", "UUID");
		metadata.appendChild(dc);
		dc = contentDoc.createElement("dc:title");
		dc.appendChild(contentDoc.createTextNode(ebookTitle));
		metadata.appendChild(dc);
		dc = contentDoc.createElement("dc:creator");
		dc.appendChild(contentDoc.createTextNode(ebookAuthor));
		dc.setAttribute("opf:role", "aut");
		metadata.appendChild(dc);
		dc = contentDoc.createElement("dc:contributor");
		dc.setAttribute("opf:role", "bkp");
		dc.appendChild(contentDoc.createTextNode("sampleauthor.example (http://www.sampleauthor.example)"));
		metadata.appendChild(dc);
		dc = contentDoc.createElement("dc:language");
		// The language is fixed, whatever the book's content.
		dc.appendChild(contentDoc.createTextNode("it"));
		metadata.appendChild(dc);

		// manifest
		Element manifest = contentDoc.createElement("manifest");
		root.appendChild(manifest);

		// spine
		Element spine = contentDoc.createElement("spine");
		// "ncx" refers to the manifest item with id "ncx" added after the chapters.
		spine.setAttribute("toc", "ncx");
		root.appendChild(spine);

		// guide
		Element guide = contentDoc.createElement("guide");
		root.appendChild(guide);
		Element reference = contentDoc.createElement("reference");
		reference.setAttribute("href", DIR_TEXT.substring(DIR_OEBPS.length() + 1) + "/cover.xhtml");
		reference.setAttribute("title", "Cover");
		reference.setAttribute("type", "cover");
		guide.appendChild(reference);

		// add COVER
		Element item = contentDoc.createElement("item");
		item.setAttribute("href", DIR_TEXT.substring(DIR_OEBPS.length() + 1) + "/cover.xhtml");
		item.setAttribute("id", "cover.xhtml");
		item.setAttribute("media-type", "application/xhtml+xml");
		manifest.appendChild(item);
		Element itemref = contentDoc.createElement("itemref");
		itemref.setAttribute("idref", "cover.xhtml");
		spine.appendChild(itemref);
		// iterate over entities in expected order
		LgcTocIterator iterator = new LgcTocIterator(bookToSave, LgcTocIterator.IterateOn.Exportable); // set attribute
		while (iterator.hasNext()) // iteration over sorted entities
		{
			Entity ent = bookToSave.getById(iterator.next());
			workingEntityID = ent.getId();
			addElementToSpine(spine, manifest, contentDoc, ent);
		}

		item = contentDoc.createElement("item");
		item.setAttribute("href", "toc.ncx");
		item.setAttribute("id", "ncx");
		item.setAttribute("media-type", "application/x-dtbncx+xml");
		manifest.appendChild(item);

		item = contentDoc.createElement("item");
		item.setAttribute("href", DIR_STYLES.substring(DIR_OEBPS.length() + 1) + "/template.css");
		item.setAttribute("id", "template.css");
		item.setAttribute("media-type", "text/css");
		manifest.appendChild(item);

		// add every copied image to the manifest
		List<File> files = (List<File>) FileUtils.listFiles(new File(pathToSave + DIR_IMAGES), TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
		for (File file : files)
		{
			item = contentDoc.createElement("item");
			item.setAttribute("href", DIR_IMAGES.substring(DIR_OEBPS.length() + 1) + "/" + file.getName());
			item.setAttribute("id", file.getName());
			// Every file found is declared with the JPEG media type.
			item.setAttribute("media-type", "image/jpeg");
			manifest.appendChild(item);
		}

		// generate xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
		transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");

		DOMSource source = new DOMSource(contentDoc);
		File xmlFile = new File(filename);
		if (!xmlFile.exists())
		{
			xmlFile.createNewFile();

			StreamResult streamResult = new StreamResult(xmlFile);

			transformer.transform(source, streamResult);
		}
	}

	/**
	 * Writes META-INF/container.xml, which points readers to the OPF package file.
	 */
	private void createCONTAINER(String filename) throws IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException
	{
		log.debug("Create container.xml file...");
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document containerDoc = docBuilder.newDocument();
		Element container = containerDoc.createElement("container");
		container.setAttribute("version", "1.0");
		container.setAttribute("xmlns", "urn:oasis:names:tc:opendocument:xmlns:container");
		containerDoc.appendChild(container);
		Element rootfiles = containerDoc.createElement("rootfiles");
		container.appendChild(rootfiles);

		Element rootfile = containerDoc.createElement("rootfile");
		// Must match the path export passes to createCONTENT (OEBPS/content.opf).
		rootfile.setAttribute("full-path", DIR_OEBPS + "/content.opf");
		rootfile.setAttribute("media-type", "application/oebps-package+xml");
		rootfiles.appendChild(rootfile);

		// generate xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();

		DOMSource source = new DOMSource(containerDoc);
		File xmlFile = new File(filename);
		if (!xmlFile.exists())
		{
			xmlFile.createNewFile();

			StreamResult streamResult = new StreamResult(xmlFile);

			transformer.transform(source, streamResult);
		}
	}

	/**
	 * Create the cover of the ebook file
	 * 
	 * @param pathToSave - Path to use when saving the ebook
	 * @param coverFilename - Filename of the cover
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	private void createCOVER(String pathToSave, String coverFilename) throws IOException, SAXException, ParserConfigurationException, TransformerConfigurationException, TransformerException
	{
		// A cover file is required: when it is absent, an IOException aborts the export through
		// export's catch. Otherwise the cover is copied and a cover page is written in one of two
		// forms, depending on whether the image size could be read.
		if(new File(coverFilename).exists())
		{
			log.debug("Managing the cover " + coverFilename);
			// image found, try to get dimensions
			Dimension dimension = null;
			try
			{
				log.debug("try to get image resolution");
				// A failure here is only logged; dimension stays null and the plain img page below
				// is used instead.
				dimension = ImageUtils.getImageDimension(new File(coverFilename));
			}
			catch (Exception ex)
			{
				log.error("error reading image dimension");
			}
			log.debug("Copying " + coverFilename + " to " + pathToSave + DIR_IMAGES + "/" + "cover.jpg");
			// The source is always copied under the name cover.jpg, whatever its format.
			FileUtils.copyFile(new File(coverFilename), new File(pathToSave + DIR_IMAGES + "/" + "cover.jpg"));
			// prepare xml
			if (dimension == null)
			{
				// can't get dimension, use no-dimension method
				log.debug("creating image without dimension");
				// Builds the page with Jsoup first, so the head, title, style and img are produced
				// as well-formed markup.
				String HTMLbody =
						"<html>\n" + "<body>\n" + "</body>\n" + "</html>\n";
				// create document with Jsoup to correctly set xhtml content
				org.jsoup.nodes.Document doc = Jsoup.parse(HTMLbody);
				doc.head().empty();
				// XML syntax makes Jsoup close void tags, so the output can be parsed by the DOM
				// builder below.
				doc.outputSettings().syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml);
				doc.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
				doc.head().append("<link href=\"../Styles/template.css\" rel=\"stylesheet\" type=\"text/css\"></link>");
				doc.title("cover");
				doc.head()
						.append(
								"<style type=\"text/css\">  @page {padding: 0pt; margin:0pt} body { text-align: center; padding:0pt; margin: 0pt; background-color : #000000;}</style>");
				doc.body().append("  <div><img alt=\"Cover\" height=\"100%\" src=\"../Images/cover.jpg\" /></div>");
				HTMLbody = doc.html();
				// create document with Dom to correctly create xml document
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				// The text is reparsed into a DOM so the transformer can add the XHTML 1.1 doctype
				// when writing.
				InputSource is = new InputSource(new StringReader(HTMLbody));
				is.setEncoding("UTF-8");
				Document coverDoc = docBuilder.parse(is);
				Element el = (Element) coverDoc.getElementsByTagName("html").item(0);
				el.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");
				// generate xml file
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty("doctype-public", "-//W3C//DTD XHTML 1.1//EN");
				transformer.setOutputProperty("doctype-system", "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd");

				DOMSource source = new DOMSource(coverDoc);
				File xmlFile = new File(pathToSave + DIR_TEXT + "/cover.xhtml");
				if (!xmlFile.exists())
				{
					xmlFile.createNewFile();

					StreamResult streamResult = new StreamResult(xmlFile);

					transformer.transform(source, streamResult);
				}
			}
			else
			{
				log.debug("creating image with dimension " + dimension);
				// With a known size, the page is hand-written with an SVG wrapper whose viewBox
				// keeps the image's aspect ratio while it scales to the page.
				String HTMLbody = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\"\n\"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n";
				HTMLbody += "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
				HTMLbody += "<head>\n";
				HTMLbody += "<title>Cover</title>\n";
				HTMLbody += "</head>\n";
				HTMLbody += "<body>\n";
				HTMLbody += "  <div style=\"text-align: center; padding: 0pt; margin: 0pt;\">\n";
				HTMLbody +=
						"  <svg xmlns=\"http://www.w3.org/2000/svg\" height=\"100%\" preserveAspectRatio=\"xMidYMid meet\" version=\"1.1\" viewBox=\"0 0 #WIDTH# #HEIGHT#\" width=\"100%\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n";
				HTMLbody += "  <image width=\"#WIDTH#\" height=\"#HEIGHT#\" xlink:href=\"../Images/cover.jpg\"/>\n";
				HTMLbody += "  </svg>";
				HTMLbody += "  </div>";
				HTMLbody += "</body>\n";
				HTMLbody += "</html>\n";
				// For a 600x800 image, this gives viewBox "0 0 600 800" and an image element of
				// width 600 and height 800; the int cast drops any fractional part.
				HTMLbody = HTMLbody.replace("#WIDTH#", Integer.toString((int) dimension.getWidth()));
				HTMLbody = HTMLbody.replace("#HEIGHT#", Integer.toString((int) dimension.getHeight()));
				FileUtils.writeStringToFile(new File(pathToSave + DIR_TEXT + "/cover.xhtml"), HTMLbody);
			}
		}
		else
		{
			throw new IOException(Translator.gI().get("labels.missing_ebook_cover") + ": " + coverFilename);
		}
	}

	/**
	 * Allow to parse the file to check if it contains a link to an image
	 * 
	 * @param pageHTML - The source text to parse
	 * @param pathToSave - Path to use when copying an image used in the html document
	 * @return - The correct html text
	 * @throws IOException - Exception while parsing the file
	 */
	private String parsePageImages(String pageHTML, String pathToSave) throws IOException
	{
		// Copies each image referenced by an img src into OEBPS/Images and rewrites the reference
		// to the copy. The input text is scanned, while the rewrites are applied to a separate
		// result string.
		String result = "";
		try
		{
			result = pageHTML;
			String baseFileName = "localImage";
			String basePath = new File(lgcFilename).getParent();
			// A file name with no parent folder gives a null basePath, so the current directory
			// becomes the base used for the containment check.
			File baseDir = new File(basePath == null ? "" : basePath).getCanonicalFile();
			// search image tags
			Pattern pattern = Pattern.compile("img(.*?)src=\"(?<g1>[^\"]*)\"(.*?)>");
			Matcher matcher = pattern.matcher(pageHTML);
			while (matcher.find())
			{
				// extract filename
				String imgFilename = matcher.group("g1");
				// The source is appended without a separator, so with basePath "/books/b" the src
				// "/pics/a.jpg" becomes "/books/b/pics/a.jpg".
				String filename = basePath + imgFilename;
				filename = new File(filename).getCanonicalPath();
				// The canonical path resolves ".." and links, so a src such as "/../other.jpg"
				// that lands outside the book's folder is rejected.
				if (!Paths.get(filename).startsWith(baseDir.toPath()))
					throw new IOException("Image outside of the book folder: " + imgFilename);
				log.debug("source image=" + filename);
				String destFileName = pathToSave + DIR_IMAGES + "/" + baseFileName + this.localImageCounter + ".jpg";
				log.debug("destination image=" + destFileName);
				FileUtils.copyFile(new File(filename), new File(destFileName));
				String newImgFileName = "../Images/" + baseFileName + this.localImageCounter + ".jpg";
				// Replaces every occurrence of the original src text in the page, not only the one
				// in this tag.
				result = result.replace(imgFilename, newImgFileName);
				this.localImageCounter++;
			}
		}
		catch (Exception ex)
		{
			// Any failure is rethrown as an IOException carrying only the original message, not
			// the cause.
			throw new IOException("Error parsing file images:" + ex.getMessage());
		}
		return result;
	}

	/**
	 * Allow to parse the content of the LGC2 file and to save it in the accepted format
	 * 
	 * @param ePubFilenames - Files of the ebook
	 * @param pathToSave - Path to use when saving the file
	 * @param bookToSave - Book to use
	 * @param ent - The entitity used
	 * @param config - The customisation configuration
	 * @return - True if the operation was completed without errors
	 * @throws IOException - Exception while parsing the file
	 */
	private boolean addElementToBook(Vector<String> ePubFilenames, String pathToSave, EntityCollection bookToSave, Entity ent, Properties config) throws IOException
	{
		// Writes one XHTML chapter page for an entity and records its path in ePubFilenames. It
		// returns true when the page was written; any failure propagates as an exception after the
		// stream is closed.
		log.debug("Exporting chapter " + ent.getName() + "... ");
		boolean retval = false;

		EntityAttribute att = bookToSave.getById(ent.getId()).getAttributeByName(StandardAttributeName.anDescription.toString());

		BufferedWriter outputStream = null;
		try
		{
			// verify string formatting. An entity without a description attribute gets a page with
			// its title alone, as the TOC, the manifest and the spine list it.
			String desc = (att == null) ? "" :
					LgcUtils.refactorDescription(ent, "chapter_#ENTITY_NAME#.xhtml", "<a class=\"chapterlink\" href=\"#LINK_TARGET#\">#LINK_TEXT#</a>", bookToSave, true);
			// The description has already been run through refactorDescription with the chapter
			// link pattern.
			desc = LgcUtils.refactorHTMLDescription(desc);

			// The same path as DIR_TEXT + "/" + CHAPTERSTRING + name, which the TOC and the
			// manifest reference.
			String pageFileName = "OEBPS/Text/chapter_" + ent.getName() + ".xhtml";
			outputStream =
					new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pathToSave + pageFileName), "UTF8"));

			// The name is recorded before the content is written, so pages are zipped in iterator
			// order.
			ePubFilenames.add(pageFileName);

			String ename = null;
			// With the export-title option on, a non-empty chapter title replaces the entity name
			// as the page title and heading.
			if (Configuration.instance.getProperty("com.syrator.properties.exporttitle").equals("true"))
			{
				EntityAttribute title = ent.getAttributeByName(StandardAttributeName.anChapterTitle.toString());
				if (title != null && !title.getValue().isEmpty())
					ename = title.getValue();
			}
			if (ename == null)
				ename = ent.getName();
			// the title is text of the page, so its markup characters are escaped
			ename = Entities.escape(ename, new org.jsoup.nodes.Document.OutputSettings().escapeMode(Entities.EscapeMode.xhtml));

			String HTMLbody = "";
			HTMLbody += "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
			HTMLbody +=
					"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n";
			HTMLbody += "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
			HTMLbody += "<head>\n";
			HTMLbody += "<link href=\"../Styles/template.css\" rel=\"stylesheet\" type=\"text/css\" />\n";
			HTMLbody += "<title>" + ename + "</title>\n";
			HTMLbody += "</head>\n";
			HTMLbody += "<body>\n";
			HTMLbody += "<h3>" + ename + "</h3>\n";
			// Images are copied and rewritten only now, after link refactoring; the description is
			// inserted as markup, unescaped.
			desc = parsePageImages(desc, pathToSave);
			HTMLbody += desc+"\n";
			HTMLbody += "</body>\n</html>\n";

			outputStream.write(HTMLbody);

			log.debug("complete!");

			retval = true;

		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					log.error("exception: " + e.getMessage(), e);
				}
			}
		}

		return retval;
	}

	/**
	 * Main method of the plugin
	 */
	public void export(EntityCollection bookToSave, Properties properties)
	{
		// Main flow: collect metadata, build the folder tree, write the pages and package files,
		// zip them, then delete the working folder. Errors are reported through progress and
		// lastexception rather than thrown.
		String pathToSave = properties.getProperty("com.syrator.plugin.pathtosave");
		String epubFileName = properties.getProperty("com.syrator.plugin.filename");
		String coverFilename = properties.getProperty("com.syrator.plugin.coverfilename");
		lgcFilename = properties.getProperty("com.syrator.plugin.lgcfilename");

		Entity game = bookToSave.getByName("game");
		// "TBA" is kept for the title and author when there is no "game" entity or it lacks the
		// attribute.
		String ebookTitle = "TBA";
		String ebookAuthor = "TBA";
		setPluginProgression(new ActionProgress(1, 0));
		if (game != null)
		{
			EntityAttribute att = null;
			att = bookToSave.getById(game.getId()).getAttributeByName(StandardAttributeName.anGameAuthor.toString());
			if (att != null)
				ebookAuthor = att.getValue();
			att = bookToSave.getById(game.getId()).getAttributeByName(StandardAttributeName.anGameTitle.toString());
			if (att != null)
				ebookTitle = att.getValue();
		}
		log.debug("Export EPUB file to " + epubFileName);
		Vector<String> ePubFilenames = new Vector<String>(0);

		// create UUID
		eBookUUID = UUID.randomUUID();
		log.debug("UUID:" + eBookUUID);
		// Each export works in a fresh "<uuid>/" subfolder of the configured path, which is
		// deleted at the end.
		pathToSave = new File(pathToSave, eBookUUID.toString()) + File.separator;
		try
		{
			// creating path to write files
			log.debug("Creating ePub file system under " + pathToSave);
			// mkdirs returns false when the folder already exists, so a clash with an existing
			// folder aborts the export.
			if (!new File(pathToSave).mkdirs())
				throw new IOException("Error creating path: " + pathToSave);
			if (!new File(pathToSave + DIR_METAINF).mkdirs())
				throw new IOException("Error creating path: " + pathToSave + DIR_METAINF);
			if (!new File(pathToSave + DIR_OEBPS).mkdirs())
				throw new IOException("Error creating path: " + pathToSave + DIR_OEBPS);
			if (!new File(pathToSave + DIR_STYLES).mkdirs())
				throw new IOException("Error creating path: " + pathToSave + DIR_STYLES);
			if (!new File(pathToSave + DIR_IMAGES).mkdirs())
				throw new IOException("Error creating path: " + pathToSave + DIR_IMAGES);
			if (!new File(pathToSave + DIR_TEXT).mkdirs())
				throw new IOException("Error creating path: " + pathToSave + DIR_TEXT);

			setPluginProgression(new ActionProgress(2, 25));
			// create FIRST epub file
			// REQUIRED mimetype MUST BE THE FIRST WRITTEN IN THE ZIP
			BufferedWriter fileStream = null;
			// The file is also written to disk, but its ZIP entry is built from the literal
			// string, not read back.
			fileStream =
					new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pathToSave + "mimetype"), "UTF8"));
			fileStream.write("application/epub+zip");
			fileStream.close();
			// copy template css file
			File templateFile = new File(Paths.get(
					StaticData.LGC_TEMPLATE_FOLDER, 
					"style.css").toString());
			FileUtils.copyFile(templateFile, new File(pathToSave + DIR_STYLES + "/" + "template.css"));

			ePubFilenames.add("mimetype");
			int k = 0;
			LgcTocIterator iterator = new LgcTocIterator(bookToSave, LgcTocIterator.IterateOn.Exportable); // set attribute
			// Held as a float so the division below is not integer division. With 4 entities, k =
			// 0..3 gives 50, 63, 75 and 88 percent.
			float size = bookToSave.getExportable().size();
			while (iterator.hasNext()) // iteration over sorted entities
			{
				Entity ent = bookToSave.getById(iterator.next());
				setPluginProgression(new ActionProgress(2, Math.round((float) k * 50
						/ size + 50), Translator.gI().get("Exporting") + " " + ent.getName()));
				workingEntityID = ent.getId();
				// The boolean result is ignored; a failure reaches the catch below as an
				// exception.
				addElementToBook(ePubFilenames, pathToSave, bookToSave, ent, properties);
				k++;
			}

			// add cover
			createCOVER(pathToSave, coverFilename);

			// create TOC file
			createTOC(bookToSave, pathToSave + DIR_OEBPS + "/toc.ncx", ebookTitle);

			// create CONTENT file
			createCONTENT(bookToSave, pathToSave + DIR_OEBPS + "/content.opf", ebookTitle, ebookAuthor, pathToSave);

			// create the container file
			createCONTAINER(pathToSave + DIR_METAINF + "/container.xml");
			setPluginProgression(new ActionProgress(2, 75));

			// add files in the specific order
			ePubFilenames.add(DIR_STYLES + "/template.css");
			ePubFilenames.add(DIR_METAINF + "/container.xml");
			ePubFilenames.add(DIR_OEBPS + "/toc.ncx");
			ePubFilenames.add(DIR_OEBPS + "/content.opf");
			ePubFilenames.add(DIR_TEXT + "/cover.xhtml");

			// Only files with the jpg extension are added to the archive.
			List<File> files =
					(List<File>) FileUtils.listFiles(new File(pathToSave + '/' + DIR_IMAGES), new String[]
					{ "jpg" }, true);
			for (File file : files)
			{
				ePubFilenames.add(DIR_IMAGES + "/" + file.getName());
			}

			byte[] buf = new byte[1024];
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(epubFileName));

			for (int i = 0; i < ePubFilenames.size(); i++)
			{
				log.debug("Storing " + ePubFilenames.get(i));
				ZipEntry entry = new ZipEntry(ePubFilenames.get(i));
				// Entry 0 is assumed to be "mimetype", added before any other name. It is
				// written from the literal string, not read from disk, and stored uncompressed, so
				// the ZIP begins with that file's name and bytes.
				if (i == 0)
				{
					byte[] content = "application/epub+zip".getBytes("UTF-8");
					// specifico che mimetype deve essere "stored"
					entry.setMethod(ZipEntry.STORED);
					// ZipOutputStream requires size, compressed size and CRC to be set before
					// putNextEntry for a STORED entry; 20 is the byte length of
					// "application/epub+zip".
					entry.setSize(20);
					entry.setCompressedSize(20);
					entry.setCrc(0x2CAB616FL);
					out.putNextEntry(entry);
					out.write(content);
				}
				else
				{
					out.putNextEntry(entry);
					// Entry names are relative, so prefixing them with the working folder gives
					// the file to read.
					FileInputStream in = new FileInputStream(pathToSave + ePubFilenames.get(i));
					int len;
					while ((len = in.read(buf)) > 0)
					{
						out.write(buf, 0, len);
					}
					in.close();
				}
				out.closeEntry();
			}
			out.close();
		}
		catch (Exception e)
		{
			// The error is recorded and not rethrown, so the folder deletion below still runs.
			lastexception = e;
			log.debug("Exception in storing files: " + e, e);
			setPluginProgression(new ActionProgress(4, 100, e.getMessage(), e));
		}

		// remove destination path from disk
		log.debug("Removing temporary folder " + pathToSave);
		try
		{
			// Removes the working folder with everything written into it, whether or not the steps
			// above succeeded.
			FileUtils.deleteDirectory(new File(pathToSave));
		}
		catch (Exception ex)
		{
			lastexception = ex;
			log.debug("Exception removing folder: " + ex, ex);
			setPluginProgression(new ActionProgress(4, 100, ex.getMessage(), ex));
		}
		// The final progress update runs after both steps, even when either one failed.
		setPluginProgression(new ActionProgress(3, 100));
	}

	/**
	 * Execute the plugin
	 */
	@Override
	public void exec(Book book, Properties properties)
	{
		// Delegates to export with the book's entity collection.
		export(book.getEntities(), properties);
	}

}
