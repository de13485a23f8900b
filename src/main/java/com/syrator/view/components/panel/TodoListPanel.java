package com.syrator.view.components.panel;

import com.syrator.controller.AppController;
import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityAttribute;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.utils.ExtJFileChooser;
import com.syrator.utils.Translator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;

public class TodoListPanel extends JPanel {

	private static final long serialVersionUID = 4737673742742581073L;
	private JTable table;
	private AppController controller;
	
	/**
	 * Create the panel.
	 * @param ac 
	 */
	public TodoListPanel(AppController ac) {
		setLayout(new BorderLayout(0, 0));

		controller = ac;
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);
		
		table = new JTable();
		table.setModel(new DefaultTableModel(
				new Object[][] {
				},
				new String[] {
					StringUtils.capitalize(Translator.gI().get("labels.chapter")), StringUtils.capitalize(Translator.gI().get("Description"))
				}
			) {
				private static final long serialVersionUID = -7813532519026012039L;
				// Both columns hold strings and neither is editable, so rows change only through
				// the model.
				Class[] columnTypes = new Class[] {
					String.class, String.class
				};
				public Class getColumnClass(int columnIndex) {
					return columnTypes[columnIndex];
				}
				boolean[] columnEditables = new boolean[] {
					false, false
				};
				public boolean isCellEditable(int row, int column) {
					return columnEditables[column];
				}
			});
		// The name column is capped at 200 pixels; the text column prefers 300 and is capped at
		// 600.
		table.getColumnModel().getColumn(0).setMaxWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(300);
		table.getColumnModel().getColumn(1).setMaxWidth(600);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				
				// nothing to open when the selection has been cleared
				if (table.getSelectedRow() < 0)
					return;
				
				// Column 0 holds the entity name, which is what the controller is given to find
				// the entity.
				String entityName = table.getValueAt(table.getSelectedRow(), 0).toString();
				
				controller.goToEntity(entityName, false);
				
			}
		});
		
		scrollPane.setViewportView(table);
		
		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		
		JButton btnExport = new JButton(Translator.gI().get("Export"));
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				JFileChooser fc = new ExtJFileChooser();
				fc.setDialogTitle(Translator.gI().get("labels.select_file_to_save"));
				fc.setDialogType(JFileChooser.SAVE_DIALOG);
				FileFilter filter = new FileNameExtensionFilter("Text File (*.txt)", "txt");
		    	fc.setFileFilter(filter);
		    	
		    	// The chooser opens in the controller's current folder.
		    	fc.setCurrentDirectory (new File(controller.getCurrentFolder()));
		    	
		        int returnVal = fc.showSaveDialog(null);
		        if (returnVal == JFileChooser.APPROVE_OPTION) 
		        {
		        	BufferedWriter writer = null;
		        	try
		        	{
		        		String fileToSave = fc.getSelectedFile().getCanonicalPath();
			        	
		        		File exportFile = new File(fileToSave);
		        		
		        		// FileWriter replaces any existing content of the chosen file.
		        		writer = new BufferedWriter(new FileWriter(exportFile));
		            
		        		DefaultTableModel model = (DefaultTableModel) table.getModel();
		            
		        		for (int i = 0; i < model.getRowCount(); i ++)
		        		{
		        			// Each row becomes one line such as " - Intro --> check dates".
		        			writer.write( " - " + model.getValueAt(i, 0) + " --> " + model.getValueAt(i, 1) + "\n");
		        		}
		        	}
		        	catch(Exception ex)
		        	{
		        		// Any failure while resolving the path or writing is reported through the
		        		// controller instead of being thrown.
		        		controller.showErrorMessage(Translator.gI().get("Error:") + " " + ex, ex);
		        	}
		        	finally
		        	{
		        		// Closing in finally flushes the buffered rows to disk; errors on close
		        		// are ignored.
		        		try{writer.close();}catch(Exception ex){}
		        	}
		        }
			}
		});
		
		panel.add(btnExport);
		
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		
		// The tag is used below with a leading backslash, so its brace is matched literally.
		String todoTAG = "{todo";
		
		for(Entity ent:controller.getEntities().getAll())
		{
			EntityAttribute att = ent.getAttributeByName(StandardAttributeName.anDescription.toString());
			// Entities without a description attribute are skipped.
			if (att != null)
			{
				String desc = att.getValue();
		
				Pattern pattern = Pattern.compile("\\" + todoTAG + "(.+?)\\}");
				Matcher matcher = pattern.matcher(desc);
				while(matcher.find()) 
				{
					String todoText = matcher.group(1);
					// Jsoup turns the captured HTML into its plain text, which gives "check dates"
					// for that example.
					todoText = Jsoup.parse(todoText).text();
					// Each marker adds its own row, so an entity with two markers appears twice.
					model.addRow(new Object[] {ent.getName(), todoText});
				}
			}
		}
	}

}
