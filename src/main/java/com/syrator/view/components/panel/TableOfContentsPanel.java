/*
 * Shows two side-by-side lists of table-of-contents entries, one for the sections available and
 * one for those in the book, and lets the user drag entries between and within them. The
 * constructor copies each given table into its list's model. getBookTOC later builds a new table
 * from the book list in its current order, and validateUserInput refuses an empty book list with a
 * warning.
 */
package com.syrator.view.components.panel;

import com.syrator.model.TableOfContents;
import com.syrator.model.TableOfContentsElement;
import com.syrator.utils.Translator;
import com.syrator.view.components.dialog.LGCDialog;
import com.syrator.view.components.list.ListItemTransferHandler;
import com.syrator.view.components.list.TableOfContentsListCellRenderer;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class TableOfContentsPanel extends JPanel implements Validable
{
	private static final long serialVersionUID = 8881822210640205813L;
	private JList<TableOfContentsElement> availableTOCList;
	private JList<TableOfContentsElement> bookTOCList;

	public TableOfContentsPanel(TableOfContents availableTOC, TableOfContents bookTOC) 
	{
		this.setMinimumSize(new Dimension(500, 350));
		this.setSize(new Dimension(600, 360));
		// With no layout manager, every child is placed by its own setBounds values, so the
		// coordinates below fix the whole arrangement.
		this.setLayout(null);

		availableTOCList = new JList<TableOfContentsElement>();
		availableTOCList.setPreferredSize(new Dimension(350, 0));
		availableTOCList.setSize(new Dimension(350, 0));
		// setBounds comes last and replaces the size set just before it.
		availableTOCList.setBounds(34, 42, 250, 284);
		availableTOCList.setCellRenderer(new TableOfContentsListCellRenderer());
		availableTOCList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Each list gets its own transfer handler; INSERT drop mode together with dragging makes
		// entries movable between and within the lists.
		availableTOCList.setTransferHandler(new ListItemTransferHandler<>());
		availableTOCList.setDropMode(DropMode.INSERT);
		availableTOCList.setDragEnabled(true);
		availableTOCList.setName("availableTOCList");
		this.add(availableTOCList);
		
		bookTOCList = new JList<TableOfContentsElement>();
		bookTOCList.setPreferredSize(new Dimension(350, 0));
		bookTOCList.setSize(new Dimension(350, 0));
		bookTOCList.setBounds(313, 42, 250, 284);
		bookTOCList.setCellRenderer(new TableOfContentsListCellRenderer());
		bookTOCList.setTransferHandler(new ListItemTransferHandler<>());
		bookTOCList.setDropMode(DropMode.INSERT);
		bookTOCList.setDragEnabled(true);
		bookTOCList.setName("bookTOCList");
		this.add(bookTOCList);
		
		tocToList(availableTOC, availableTOCList);
		tocToList(bookTOC, bookTOCList);
		
		JLabel lblAvailableTOC = new JLabel(Translator.gI().get("Available sections"));
		lblAvailableTOC.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblAvailableTOC.setBounds(34, 17, 250, 14);
		this.add(lblAvailableTOC);
		
		JLabel lblBookTOC = new JLabel(Translator.gI().get("Book TOC"));
		lblBookTOC.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblBookTOC.setBounds(313, 17, 250, 14);
		this.add(lblBookTOC);
	}
	
	private void tocToList(TableOfContents toc, JList<TableOfContentsElement> list)
	{
		// The model is attached before it is filled, and entries are copied in index order, so the
		// list keeps the table's order.
		DefaultListModel<TableOfContentsElement> model=new DefaultListModel<TableOfContentsElement>();
	    model.clear();
	    list.setModel(model);
	    
		for (int k=0;k<toc.size();k++)
		{
			model.addElement(toc.get(k));
		}
	}

	public TableOfContents getBookTOC()
	{
		System.out.println("model: "+this.bookTOCList.getModel());
		// The result reflects any drags made so far, in the list's current order, and is a new
		// table rather than the one passed to the constructor.
		TableOfContents result=new TableOfContents();
		for (int k=0;k<bookTOCList.getModel().getSize();k++)
		{
			TableOfContentsElement toce=bookTOCList.getModel().getElementAt(k);
			result.add(toce);
		}
		return result;
	}
	
	@Override
	public boolean validateUserInput() 
	{
		// Only the book list is checked; the available list may be empty.
		if(bookTOCList.getModel().getSize()==0)
		{
			LGCDialog.showMessageDialog(this, 
					Translator.gI().get("Error"), 
					Translator.gI().get("Table of contents can not be empty"), 
					LGCDialog.DialogMessage.Warning);
			return false;
		}
		
		return true;
	}
}
