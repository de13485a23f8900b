/*
 * Shows a frame of toggle buttons, one per book hashtag, and a table of the entities found for the
 * selected ones. Each toggle adds or removes its label in hashtagToSearch. The search button runs
 * hashtagSearch, which filters the controller's entities by that list and refills the
 * HashtagTableModel with one row per match: name, chapter title and hashtags. Row selections go to
 * a HashtagTableSelectionListener built with the same table and controller. The constructor builds
 * the whole layout, so the frame is complete once it returns.
 */
package com.syrator.view.components.frame;

import com.syrator.controller.AppController;
import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.Hashtag;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.persistence.repository.HashtagCollection;
import com.syrator.utils.Translator;
import com.syrator.view.AppView;
import com.syrator.view.components.table.HashtagTableCellRenderer;
import com.syrator.view.components.table.HashtagTableModel;
import com.syrator.view.components.table.HashtagTableSelectionListener;
import com.syrator.view.editor.components.JToggleButtonNoFocus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HashtagSearchFrame extends JFrame {
	
	// --------------------------------------------------------------------------------------------
	
	private static final long serialVersionUID = 4158336370193990098L;
	
	// --------------------------------------------------------------------------------------------
	
	private Logger log = LogManager.getLogger(getClass().getName());
	
	private JTable resultTable;
	/**
	 * Declared as DefaultTableModel but holds a HashtagTableModel, which is how hashtagSearch can
	 * call setRowCount and addRow on it.
	 */
	private DefaultTableModel tableModel;
	private AppController controller;
	
	/**
	 * Labels of the toggled-on hashtag buttons, in click order; hashtagSearch reads it and only
	 * the button listeners change it.
	 */
	private List<String> hashtagToSearch;

	// --------------------------------------------------------------------------------------------
	
	public HashtagSearchFrame(AppController controller, JFrame parent) throws Exception{
		// The position comes from the parent's width and height alone: a parent 1300 wide gives
		// offsetX = (1300 - 900) / 2 = 200, and a parent narrower than 900 gives a negative
		// offset.
		int offsetX = (parent.getWidth() - 900) / 2;
		int offsetY = (parent.getHeight() - 500) / 2;
		setBounds(offsetX, offsetY, 900, 500);
		setTitle(Translator.gI().get("labels.search_by_hashtags"));
		
		JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel);
		contentPanel.setLayout(new BorderLayout(0, 0));
		Dimension contentPanelDimension = new Dimension(800, 400);
		contentPanel.setPreferredSize(contentPanelDimension);
		
		// hashtag panel
		JPanel hashtagsPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) hashtagsPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		hashtagsPanel.setPreferredSize(new Dimension(600, 60));
		hashtagsPanel.setSize(new Dimension(600, 100));
		contentPanel.add(hashtagsPanel, BorderLayout.NORTH);
		
		// search result panel
		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new BorderLayout(0, 0));
		contentPanel.add(resultPanel, BorderLayout.CENTER);
		
		JPanel commandPanel = new JPanel();
		commandPanel.setMinimumSize(new Dimension(10, 100));
		commandPanel.setMaximumSize(new Dimension(32767, 100));
		resultPanel.add(commandPanel, BorderLayout.NORTH);
		commandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		JButton searchBtn = new JButton("");
		searchBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hashtagSearch();
			}
		});
		// requireNonNull turns a missing icon resource into a NullPointerException thrown from the
		// constructor, instead of a button with no icon.
		searchBtn.setIcon(new ImageIcon(Objects.requireNonNull(AppView.class.getResource("/com/syrator/resources/icons/toolbar/px16/search.png"))));
		commandPanel.add(searchBtn);
		
		// table
		this.resultTable = new JTable();
		resultTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tableModel = new HashtagTableModel();
		resultTable.setModel(tableModel);
		// MULTIPLE_INTERVAL_SELECTION above lets this listener see several non-adjacent rows
		// selected at once.
		resultTable.getSelectionModel().addListSelectionListener(new HashtagTableSelectionListener(this.resultTable, controller));
		// Default renderers are looked up by column class, so this one applies to any column the
		// model reports as HashtagCollection.
		resultTable.setDefaultRenderer(HashtagCollection.class, new HashtagTableCellRenderer());
		resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);		
		// Indexes 0 to 2 assume the model has at least three columns, in the order hashtagSearch
		// fills them: name, title, hashtags.
		resultTable.getColumnModel().getColumn(0).setMinWidth(100);
		resultTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		resultTable.getColumnModel().getColumn(1).setMinWidth(200);
		resultTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		resultTable.getColumnModel().getColumn(2).setMinWidth(100);
		resultTable.getColumnModel().getColumn(2).setPreferredWidth(32000);
		JScrollPane scrollPane = new JScrollPane(resultTable);
		JPanel resultTablePanel = new JPanel();
		resultTablePanel.setLayout(new BorderLayout(0, 0));
		resultTablePanel.add(scrollPane, BorderLayout.CENTER);		
		resultPanel.add(resultTablePanel, BorderLayout.CENTER);
		
		try {
			URL urlicon = AppView.class.getClassLoader().getResource("com/syrator/resources/icons/toolbar/large/toolbar_search_hashtag_22x22.png");
			Toolkit kit = Toolkit.getDefaultToolkit();
			Image img = kit.createImage(urlicon);			
			setIconImage(img);
		}
		catch (Exception ex) {			
			// Any failure while loading the window icon is rethrown as a plain Exception carrying
			// only the translated text, without the original cause.
			throw new Exception(Translator.gI().get("Error loading svg viewer"));
		}
		
		// Buttons appear in the order getLabelsOrderedByCount returns. Each label is looked up
		// again to get its Hashtag, which supplies the button text and the selected background
		// colour.
		for(String label : controller.getBookHashtags().getLabelsOrderedByCount()) {
			Hashtag ht = controller.getBookHashtags().find(label);			
			JToggleButtonNoFocus btn = new JToggleButtonNoFocus("#" + ht.getLabel());
			btn.setFont(new Font("Verdana", Font.BOLD, 14));
			btn.setForeground(Color.black);
			btn.setBackground(Color.lightGray);
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JToggleButtonNoFocus source = (JToggleButtonNoFocus)e.getSource();
					// When selected, the button shows white text on the hashtag's own colour and
					// the label is added. When deselected, it goes back to black on light gray and
					// one occurrence of the label is removed.
					if(source.isSelected()) {
						source.setForeground(Color.white);
						source.setBackground(ht.getBackgroundColor());
						hashtagToSearch.add(ht.getLabel());
					}
					else {
						btn.setForeground(Color.black);
						btn.setBackground(Color.lightGray);
						hashtagToSearch.remove(ht.getLabel());
					}
				}
			});
			hashtagsPanel.add(btn);
		}
		this.controller = controller;
		// Assigned only after the listeners are attached, which works because they touch the list
		// only when a button is clicked, after construction.
		this.hashtagToSearch = new ArrayList<String>();
	}

	// --------------------------------------------------------------------------------------------
	
	private void hashtagSearch() {
		log.info("hashtag search - start");
		// With nothing toggled on, the method returns early and the table keeps the rows of the
		// previous search.
		if(hashtagToSearch.size() == 0) {
			return;
		}
		
		List<Entity> result = new ArrayList<Entity>();
		for(Entity entity : this.controller.getEntities().getAll()) {
			// Entities without a hashtag attribute are skipped before hasHashtags is called;
			// whether a match needs all or any of the selected labels is decided inside
			// hasHashtags.
			if(entity.getAttributeByName(StandardAttributeName.anHashtags) != null 
					&& entity.hasHashtags(this.hashtagToSearch)) {
				result.add(entity);
			}
		}
		log.info("found " + result.size() + " entities");
		// Clearing the rows through the model tells the table, so no selection is left past the new
		// rows.
		tableModel.setRowCount(0);
		for(Entity entity : result) {
			String name = entity.getName();
			// An entity without a chapter title attribute gets an empty string in the title
			// column.
			String title = (entity.getAttributeByName(StandardAttributeName.anChapterTitle) != null) ? entity.getAttributeByName(StandardAttributeName.anChapterTitle).getValue() : "";
			// Row order is name, title, hashtags, matching the column widths set in the
			// constructor.
			tableModel.addRow(new Object[] { name, title, controller.getEntityHashtags(entity.getId()) });
		}
		this.resultTable.repaint();
		log.info("hashtag search - end");
	}
	
	// --------------------------------------------------------------------------------------------
}
