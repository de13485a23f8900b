/*
 * Lets the user choose how the chapters of a book are shuffled and split the movable chapters into
 * up to two groups. fillList loads the names of chapters not flagged as fixed into the left list.
 * The arrow buttons move the selected names between that list and the two group lists, and the
 * mode chosen in the combo box decides, through setGUI, which group lists are shown. Callers then
 * read the mode with getShuffleMode and read the groups as semicolon-terminated strings from
 * getFirstGroupList and getSecondGroupList. fillList must run before any move, because moving
 * casts each list model to SortingListModel, and only fillList installs those models.
 */
package com.syrator.view.components.panel;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;
import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.persistence.repository.EntityCollection;
import com.syrator.utils.SortingListModel;
import com.syrator.utils.Translator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class ShufflePanel extends JPanel implements Validable{
	private static final long serialVersionUID = 3011248272169714896L;
	/**
	 * Holds every chapter name not yet placed in a group; in mode 0 it is the whole result.
	 */
	private JList<String> listAll;
	private JList<String> listFirstGroup;
	private JList<String> listSecondGroup;
	private JPanel panelFirstGroupAction;
	private JPanel panelSecondGroupAction;
	private JPanel contentPane;
	private JComboBox<String> shuffleTypeComboBox;
	
	public ShufflePanel() {
		setBounds(100, 100, 450, 300);

		contentPane = this;
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Eleven columns alternate gaps with content: column 2 holds the full list, columns 4 and
		// 8 the arrow buttons, and columns 6 and 10 the two groups; row 2 holds the lists, and row
		// 4 holds the mode combo box, spanning columns 2 to 8.
		contentPane.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("75px:grow"),
				FormSpecs.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu:grow"),
				FormSpecs.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu:grow"),
				FormSpecs.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu:grow"),
				FormSpecs.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu:grow"),
				FormSpecs.UNRELATED_GAP_COLSPEC,},
			new RowSpec[] {
				FormSpecs.LINE_GAP_ROWSPEC,
				RowSpec.decode("50px:grow"),
				FormSpecs.LINE_GAP_ROWSPEC,
				RowSpec.decode("75px"),
				FormSpecs.LINE_GAP_ROWSPEC,}));
		
		listAll = new JList<String>();
		JScrollPane scrollAllGroup = new JScrollPane(listAll);
		contentPane.add(scrollAllGroup, "2, 2, fill, fill");
		
		panelFirstGroupAction = new JPanel();
		contentPane.add(panelFirstGroupAction, "4, 2, center, fill");
		panelFirstGroupAction.setLayout(new BoxLayout(panelFirstGroupAction, BoxLayout.Y_AXIS));
		// The arrow buttons show only their icon, with the border and content fill turned off.
		JButton btnAddFirstGroup = new JButton("");
		btnAddFirstGroup.setBorderPainted(false);
		btnAddFirstGroup.setContentAreaFilled(false);
		btnAddFirstGroup.setIcon(new ImageIcon(ShufflePanel.class.getResource("/com/syrator/resources/icons/toolbar/px16/go-next-icon.png")));
		btnAddFirstGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveBetweenLists(listAll, listFirstGroup);
			}
		});
		panelFirstGroupAction.add(btnAddFirstGroup);
		
		JButton btnRemoveFirstGroup = new JButton("");
		btnRemoveFirstGroup.setBorderPainted(false);
		btnRemoveFirstGroup.setContentAreaFilled(false);
		btnRemoveFirstGroup.setIcon(new ImageIcon(ShufflePanel.class.getResource("/com/syrator/resources/icons/toolbar/px16/go-previous-icon.png")));
		btnRemoveFirstGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveBetweenLists(listFirstGroup, listAll);
			}
		});
		panelFirstGroupAction.add(btnRemoveFirstGroup);
		
		// The button listeners above read this field only when clicked, so it need only exist
		// before the first click.
		listFirstGroup = new JList<String>();
		JScrollPane scrollFirstGroup = new JScrollPane(listFirstGroup);
		contentPane.add(scrollFirstGroup, "6, 2, fill, fill");
		
		panelSecondGroupAction = new JPanel();
		contentPane.add(panelSecondGroupAction, "8, 2, center, fill");
		panelSecondGroupAction.setLayout(new BoxLayout(panelSecondGroupAction, BoxLayout.Y_AXIS));
		JButton btnAddSecondGroup = new JButton("");
		btnAddSecondGroup.setBorderPainted(false);
		btnAddSecondGroup.setContentAreaFilled(false);
		btnAddSecondGroup.setIcon(new ImageIcon(ShufflePanel.class.getResource("/com/syrator/resources/icons/toolbar/px16/go-next-icon.png")));
		btnAddSecondGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveBetweenLists(listAll, listSecondGroup);
			}
		});
		panelSecondGroupAction.add(btnAddSecondGroup);
		
		JButton btnRemoveSecondGroup = new JButton("");
		btnRemoveSecondGroup.setContentAreaFilled(false);
		btnRemoveSecondGroup.setBorderPainted(false);
		btnRemoveSecondGroup.setIcon(new ImageIcon(ShufflePanel.class.getResource("/com/syrator/resources/icons/toolbar/px16/go-previous-icon.png")));
		btnRemoveSecondGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveBetweenLists(listSecondGroup, listAll);
			}
		});
		panelSecondGroupAction.add(btnRemoveSecondGroup);
		
		listSecondGroup = new JList<String>();
		JScrollPane scrollSecondGroup = new JScrollPane(listSecondGroup);
		contentPane.add(scrollSecondGroup, "10, 2, fill, fill");
		
		shuffleTypeComboBox = new JComboBox<String>();
		shuffleTypeComboBox.setModel(new DefaultComboBoxModel<String>(new String[] {Translator.gI().get("shuffle all the book"), 
				Translator.gI().get("shuffle chapters in block 1"),
				Translator.gI().get("shuffle block 2 with block 1"),
				Translator.gI().get("shuffle block 1 with paragraph from the rest of the book")}));
		// Index 0 is selected before the item listener is attached, so setGUI does not run here
		// and both group lists start out visible.
		shuffleTypeComboBox.setSelectedIndex(0);
		contentPane.add(shuffleTypeComboBox, "2, 4, 7, 1, fill, default");
		
		shuffleTypeComboBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent event) {
				// Only SELECTED events count; deselecting the old item also fires an event, and
				// that one is ignored. The selected item's position in the model is passed on as
				// the mode index.
				if(event.getStateChange() == ItemEvent.SELECTED){
					Object item = event.getItem();
					@SuppressWarnings("unchecked")
					JComboBox<String> source = (JComboBox<String>)event.getSource();
					@SuppressWarnings("unchecked")
					DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)source.getModel();
					int idx = model.getIndexOf(item);
					setGUI(idx);
				}
			}
		});
	}

	/**
	 * Hides the list and returns all its entries to listAll.
	 */
	private void resetList(JList<String> list){
		// Selecting every index first makes moveBetweenLists carry the whole list back.
		list.setVisible(false);
		list.setSelectionInterval(0, list.getModel().getSize() - 1);
		moveBetweenLists(list, listAll);
	}
	
	public void setGUI(int idx){
		// Mode 0 hides both groups, modes 1 and 3 show only group 1, and mode 2 shows both. A
		// hidden group is emptied back into listAll, while showing a list leaves its entries as
		// they were.
		switch(idx){
		case 0:
			resetList(listFirstGroup);
			resetList(listSecondGroup);
			break;
		case 1:
			listFirstGroup.setVisible(true);
			resetList(listSecondGroup);
			break;
		case 2:
			listFirstGroup.setVisible(true);
			listSecondGroup.setVisible(true);
			break;
		case 3:
			listFirstGroup.setVisible(true);
			resetList(listSecondGroup);
			break;
		default:
			break;
		}

		// Each button panel follows its list's visibility, so a hidden group cannot be filled; for
		// example, mode 1 hides listSecondGroup and its arrows vanish with it.
		panelFirstGroupAction.setVisible(listFirstGroup.isVisible());
		panelSecondGroupAction.setVisible(listSecondGroup.isVisible());
	}
	
	public void moveBetweenLists(JList<String> listFrom, JList<String> listTo){
		// Both casts require the models installed by fillList.
		SortingListModel<String> fromListModel=(SortingListModel<String>)listFrom.getModel();
        SortingListModel<String> toListModel=(SortingListModel<String>)listTo.getModel();
        // The selection is read once before the loop, so removing elements does not disturb the
        // iteration; each moved name goes into the target model, which was built with
        // integerComparator.
        for (String element : listFrom.getSelectedValuesList()) {
            fromListModel.removeElement(element);
            toListModel.addElement(element);
        }
	}
	
	public void fillList(EntityCollection entities)
	{
		// Fresh models discard any earlier grouping, so each call starts with every movable
		// chapter in listAll and both groups empty.
		listAll.setModel(new SortingListModel<String>(SortingListModel.integerComparator));
		listFirstGroup.setModel(new SortingListModel<String>(SortingListModel.integerComparator));
		listSecondGroup.setModel(new SortingListModel<String>(SortingListModel.integerComparator));
		SortingListModel<String> model = (SortingListModel<String>)listAll.getModel();
		for(Entity ent : entities.getEntitiesByType(EntityType.chapter, true).getAll())
		{
			// A chapter is left out of every list when its fixed flag reads "true" in any letter
			// case; any other value counts as movable.
			boolean fixed = Boolean.parseBoolean(entities.getById(ent.getId()).getAttributeByName(StandardAttributeName.anFlagFixed.toString()).getValue());
			if(!fixed)
				model.addElement(ent.getName());
		}
	}
	
	public int getShuffleMode(){
		// Returns the position of the selected item, which matches the indices setGUI handles, or
		// -1 when nothing is selected.
		DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) shuffleTypeComboBox.getModel();
		return model.getIndexOf(model.getSelectedItem());
	}
	
	public String getFirstGroupList(){
		int idx = getShuffleMode();
		JList<String> list = null;
		
		// Mode 0 serialises the whole of listAll; modes 1 to 3 use group 1.
		switch(idx){
		case 0:list = listAll; break;
		case 1:list = listFirstGroup; break;
		case 2:list = listFirstGroup; break;
		case 3:list = listFirstGroup; break;
		default: break;
		}
		
		SortingListModel<String> fromListModel=(SortingListModel<String>)list.getModel();
		// Each name is followed by a semicolon, so the names "3" and "7" give "3;7;" and an empty
		// list gives an empty string.
		String retval = "";
		for(int i = 0; i < fromListModel.getSize(); i++){
			retval += fromListModel.getElementAt(i) + ";";
		}
		return retval;
	}

	public String getSecondGroupList(){
		int idx = getShuffleMode();
		JList<String> list = null;
		String retval = "";
		
		// Mode 0 returns listAll and mode 1 returns group 1, the same lists the first-group getter
		// uses, so in those modes both strings are equal; mode 2 returns group 2.
		switch(idx){
		case 0:list = listAll; break;
		case 1:list = listFirstGroup; break;
		case 2:list = listSecondGroup; break;
		case 3:
			// Mode 3 pairs group 1 with everything else. Any group-1 name still in listAll is
			// removed from listAll's model before listAll is serialised, and this removal changes
			// what the panel shows.
			SortingListModel<String> fromListModel=(SortingListModel<String>)listFirstGroup.getModel();
			SortingListModel<String> completeListModel=(SortingListModel<String>)listAll.getModel();
			for(int i=0; i < fromListModel.getSize(); i++)
			{
				completeListModel.removeElement(fromListModel.getElementAt(i));
			}
			list = listAll;
			break;
		default: break;
		}

		// A mode outside 0 to 3 leaves list null and yields an empty string.
		if(list != null){
			SortingListModel<String> listModel = (SortingListModel<String>)list.getModel();
			for(int i = 0; i < listModel.getSize(); i++){
				retval += listModel.getElementAt(i) + ";";
			}
		}

		return retval;
	}
	
	@Override
	public boolean validateUserInput() {
		return true;
	}
}
