/*
 * Shows one map image at a time in a pannable, zoomable layered pane, with a side list of map
 * tiles and small link panels that place chapter entities on the shown tile. The constructor reads
 * the tile list from a JSON file, builds a side panel for each tile whose image file exists and
 * selects the first one. Selecting a tile loads its image and then draws a link for every entity
 * whose map-position attribute points at that tile. Positions are stored as image coordinates at
 * scale 1 and are converted from view coordinates through the map label's offset and the shared
 * totalScale, which the wheel handler changes. Adding or removing tiles rewrites the tile file,
 * while adding, moving or removing links updates entity attributes and marks the project modified.
 */
package com.syrator.view.map;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.syrator.controller.AppController;
import com.syrator.model.StaticData;
import com.syrator.persistence.model.Entity;
import com.syrator.persistence.model.EntityAttribute;
import com.syrator.persistence.model.EntityAttributeType;
import com.syrator.persistence.model.EntityType;
import com.syrator.persistence.model.StandardAttributeName;
import com.syrator.utils.ExtJFileChooser;
import com.syrator.utils.Translator;
import com.syrator.view.IDataChangedListener;
import com.syrator.view.Project;
import com.syrator.view.components.dialog.LGCDialog;
import com.syrator.view.map.model.MapTileCollection;
import com.syrator.view.map.model.MapTileDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;

/**
 * Passes itself as the IMapManager to every tile panel and link panel it creates, so callbacks
 * from those panels land in the overriding methods below.
 */
public class MapViewerFrame extends JFrame implements IMapManager {

	private static final long serialVersionUID = -2636255351651232336L;
	private final Logger log = LogManager.getLogger(this.getClass().getName());
			
	private final JPanel basePanel;
	private final JPanel controlPanel;
	private final JPanel mapViewerPanel;
	private final JPanel mapPanelList;
	/**
	 * Holds the map label on layer 0 and the link panels on layer 100. JLayeredPane lists higher
	 * layers first, so the map label is the last child, and clearAllMapLinks and MoveImageAdapter
	 * rely on that order.
	 */
	private JLayeredPane layeredPane;
	private JLabel layerMapLabel;
	private ImageIcon layerMapImage;
	/**
	 * Product of all wheel zoom steps since the current image was loaded. At 1, image pixels equal
	 * view pixels; stored link positions are this value times smaller than what is shown.
	 */
	private float totalScale=1;
	/**
	 * Where the last right click happened; the New link action reads it to place the link, so it
	 * is set before that popup opens.
	 */
	private Point rightClickPosition=null;
	private JPopupMenu popupMenu;
	private final IDataChangedListener dataListener;
	private final AppController controller;
	private final Gson gson = new Gson();
	/**
	 * Persisted list of tile descriptors, written as JSON by updateMapTileCollection; every branch
	 * of the constructor leaves it non-null.
	 */
	private MapTileCollection mapTileCollection=null;
	/**
	 * Side-list panels keyed by tile id; selectTile and removeTile find tiles only through this
	 * map.
	 */
	private HashMap<Long,MapTilePanel> mapPanelCollection=null;
	/**
	 * Id of the tile whose image is shown, or null when none is shown; new and moved links are
	 * stored against it.
	 */
	private Long mapPanelSelected=null;

	/**
	 * Create the frame.
	 */
	public MapViewerFrame(AppController controller, IDataChangedListener idcl) {
		this.controller=controller;	
		this.dataListener=idcl;
		setFrameTitle();		
		int fw=1200;
		int fh=800;
		setBounds(100, 100, fw, fh);		
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		// Map menu
		JMenu mnMap = new JMenu(Translator.gI().get("Map"));
		menuBar.add(mnMap);
		// Map->Load map
		if (Project.isLGC) {
			JMenuItem mntmLoadNewMap = new JMenuItem(Translator.gI().get("Load new map"));
			mntmLoadNewMap.addActionListener(e -> {
				addMapTile();
			});
			mnMap.add(mntmLoadNewMap);
		}		
		// Map->Clear links
		JMenuItem mntmClearAllLinks = new JMenuItem(Translator.gI().get("Clear all links"));
		mntmClearAllLinks.addActionListener(e -> {
			clearAllMapLinks();
		});
		mnMap.add(mntmClearAllLinks);		
		basePanel = new JPanel();
		basePanel.setLayout(new BorderLayout(0, 0));
		setContentPane(basePanel);		
		controlPanel = new JPanel();
		controlPanel.setPreferredSize(new Dimension(210, 10));
		basePanel.add(controlPanel, BorderLayout.WEST);
		controlPanel.setLayout(new BorderLayout(0, 0));
		mapPanelList = new JPanel();
		mapPanelList.setBackground(new Color(255, 255, 240));
		// scroller
		JScrollPane mapTileScrollPane = new JScrollPane();
		controlPanel.add(mapTileScrollPane, BorderLayout.CENTER);
		mapTileScrollPane.setViewportView(mapPanelList);
		mapPanelList.setLayout(new BoxLayout(mapPanelList, BoxLayout.Y_AXIS));
		mapViewerPanel = new JPanel();
		mapViewerPanel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
		mapViewerPanel.setLayout(new BorderLayout(0, 0));
		mapViewerPanel.setDoubleBuffered(true);
		basePanel.add(mapViewerPanel, BorderLayout.CENTER);		
        try {
			layeredPane = new JLayeredPane();
	        layeredPane.setPreferredSize(new Dimension(fw, fh));
	        layeredPane.setDoubleBuffered(true);
	        mapViewerPanel.add(layeredPane);
	        // A single adapter receives press, drag and wheel events, so the drag start point
	        // recorded in mousePressed is the one mouseDragged reads.
	        MoveImageAdapter ml = new MoveImageAdapter();
	        layeredPane.addMouseListener(ml);
	        layeredPane.addMouseMotionListener(ml);
	        layeredPane.addMouseWheelListener(ml);
	        
	        // layered pane menu
	        popupMenu = new JPopupMenu ();
	        popupMenu.setBounds(0, 0, 200, 50);
	        layeredPane.addMouseListener(new MouseAdapter() {
	            public void mouseClicked(MouseEvent me) {
	               if(me.getButton() == MouseEvent.BUTTON3){
	                  // Point in pane coordinates, later converted to image coordinates by
	                  // addEntityToMap.
	                  rightClickPosition = me.getPoint();
	                  popupMenu.show(layeredPane, (int) rightClickPosition.getX(), (int) rightClickPosition.getY());
	               }
	            }
	        });    
	        JMenuItem mntmNewLink = new JMenuItem(Translator.gI().get("New link"));
	        mntmNewLink.addActionListener(e -> {
	            try {
	                // The typed text is taken as an entity name; cancelling gives null and nothing
	                // happens, otherwise the link goes on the selected tile at the recorded click
	                // point.
	                String input = LGCDialog.showInputDialog(this, "", StringUtils.capitalize(Translator.gI().get("Chapter")), "");
	                if (input != null) {
	                	newEntityOnMap(input, mapPanelSelected, (int) rightClickPosition.getX(), (int) rightClickPosition.getY());
	                }
	            } catch (Exception ex) {
	                log.error("exception: " + ex.getMessage(), ex);
	            }
	        });   
	        popupMenu.add(mntmNewLink);
		} catch (Exception e) {
			e.printStackTrace();
		}				
        mapPanelCollection = new HashMap<>();
        // load map list
        // if the map file exists then load list from it
        String mapFile=(Project.isLGC ? controller.getUserMapDatafile() : StaticData.LGC_EXAMPLES_FOLDER+"default.map");
        if (new File(mapFile).exists()) {
            try (FileReader fr = new FileReader(mapFile)) {
                mapTileCollection = gson.fromJson(fr, MapTileCollection.class);
                // An empty map file, or one holding only null, reads as no collection.
                if (mapTileCollection == null) mapTileCollection = new MapTileCollection();
                for (int i = 0; i < mapTileCollection.size(); i++) {
                    try {
                    	if (Project.isTOE) {
                    		// prefix the examples folder to the tile file name
                    		String filename=mapTileCollection.get(i).getTileFilename();
                    		mapTileCollection.get(i).setTileFilename(StaticData.LGC_EXAMPLES_FOLDER+filename);
                    	}
                        // Only the side panel is built here; no image is loaded until selectTile
                        // runs below.
                        addTile(mapTileCollection.get(i), false);
                    } catch (IOException ex) {
                    	// A tile whose image file is missing is dropped from the in-memory list,
                    	// and stepping i back keeps the next entry, which has shifted into slot i,
                    	// from being skipped.
                    	mapTileCollection.remove(i);
                    	i--;
					}
                }
                if (mapTileCollection.size() > 0) {
                    // Selecting the first remaining tile also loads its image and draws its links.
                    selectTile(mapTileCollection.get(0).getTileId());
                }
            } catch (JsonSyntaxException | JsonIOException | IOException e1) {
            	log.error(e1,e1);
            	// A malformed or unreadable file starts the frame with no tiles.
            	mapTileCollection = new MapTileCollection();
            }
        } else {
        	mapTileCollection = new MapTileCollection();
        }		
	}

	// set frame title
	public void setFrameTitle() {
		// Shows the zoom as a rounded percentage, e.g. totalScale 1.21 gives zoom=121.
		setTitle(Translator.gI().get("Game Map")+" zoom="+Math.round(totalScale*100));
	}
	// remove links
	public void clearAllMapLinks() {		
		// Index 0 is a link because links sit on a higher layer than the map label, which is the
		// last child; stopping at one child keeps the map. Each removal also deletes that entity's
		// map-position attribute.
		while (layeredPane.getComponentCount()>1) {
			removeMapLink(layeredPane.getComponent(0));
		}
		layeredPane.repaint();		
	}
	// create new map link
	public void newEntityOnMap(String input, long tileId, int x, int y) {
        try {
            // Entities already carrying a map position are refused, so this path never places an
            // entity twice; an unknown name gets a warning instead.
            Entity ent = controller.getEntities().getByName(input);
            if (ent != null) {
                if (ent.getAttributeByName(StandardAttributeName.anMapPosition.toString()) == null) {
                    addEntityToMap(ent, tileId, x, y);
                    dataListener.setViewState();
                } else {
                    LGCDialog.showMessageDialog(this, Translator.gI().get("Error"), Translator.gI().get("Entity already on the map"), LGCDialog.DialogMessage.Warning);
                }
            } else {
                LGCDialog.showMessageDialog(this, Translator.gI().get("Error"), Translator.gI().get("Entity does not exists"), LGCDialog.DialogMessage.Warning);
            }
        } catch (Exception ex) {
            log.error("exception: " + ex.getMessage(), ex);
        }
	}
	// create entity on the map
	public void addEntityToMap(Entity ent, long tileId, int x, int y) throws Exception {
		// x and y are view coordinates. They are stored as image coordinates at scale 1 so the
		// position survives panning and zooming, while the link panel itself is placed at the view
		// point.
		Point absPoint=getAbsolutePosition(new Point(x, y));
		int ex= (int) absPoint.getX();
		int ey= (int) absPoint.getY();
		EntityAttribute att= controller.getEntity(ent.getId()).getAttributeByName(StandardAttributeName.anMapPosition.toString());
		String mapPointJson=gson.toJson(new MapPoint(tileId, ex, ey));
		// Creates the string attribute on first placement, otherwise redefines the existing one
		// with the new point.
		if (att==null)
			controller.getEntity(ent.getId()).addAttribute(StandardAttributeName.anMapPosition.toString(), EntityAttributeType.atString, mapPointJson);
		else
			att.defineAs(StandardAttributeName.anMapPosition.toString(), EntityAttributeType.atString, mapPointJson);
		addMapLink(ent, x, y); // addMapLink with view position here
		controller.forceModified(true);
		dataListener.setViewState();
	}	
	// redraw entity link on the map
	public void refreshLink(Entity ent) throws Exception {
		// The stored MapPoint holds image coordinates and the tile id; a missing attribute makes
		// getValue throw to the caller.
		final String position = ent.getAttributeByName(StandardAttributeName.anMapPosition.toString()).getValue();
		final MapPoint mp=gson.fromJson(position,MapPoint.class);
		final int x=mp.getX();
		final int y=mp.getY();
		final long tileId=mp.getParentTileId();
		// search entity link: its name is the entity id, and the map label has none
		for (int i = 0; i < layeredPane.getComponentCount(); i++) {
			if (Integer.toString(ent.getId()).equals(layeredPane.getComponent(i).getName())) {
				layeredPane.remove(layeredPane.getComponent(i));
				break;
			}
		}
		// Re-adds the link by passing the stored coordinates through addEntityToMap, which
		// converts them with the current label offset and scale and writes the attribute again.
		addEntityToMap(ent, tileId, x, y);
		layeredPane.repaint();
	}
	// remove the link with the given name from the map
	public void removeLinkFromMap(String input) {
        // Removes only the first component with that name from the view; the entity's attribute is
        // left as it is, and no repaint happens here.
        for (int i = 0; i < layeredPane.getComponentCount(); i++) {
            if (layeredPane.getComponent(i).getName().equals(input)) {
                layeredPane.remove(layeredPane.getComponent(i));
                break;
            }
        }
	}
	// remove entity link from map
	private void removeMapLink(Component c) {
		try {
			// Link panels are named with the entity id, so the name leads back to the entity whose
			// attribute must go.
			final String sid=c.getName();
			final int id=Integer.parseInt(sid);
			// remove component from layer
	        for (int i = 0; i < layeredPane.getComponentCount(); i++) {
	            if (layeredPane.getComponent(i) == c) {
	                layeredPane.remove(c);
	                layeredPane.repaint();
	                break;
	            }
	        }
	        // remove attribute from entity
	        int aid = controller.getEntity(id).getAttributeByName(StandardAttributeName.anMapPosition.toString()).getId();
	        controller.getEntity(id).removeAttribute(aid);
			controller.forceModified(true);
			dataListener.setViewState();
		} catch (Exception ex) {
			log.error("exception: " + ex.getMessage(), ex);
		}		
	}
	// go to the entity with the given name
	private void selectEntity(String name) {
		// Navigation to an entity by name is left to the data listener.
		dataListener.goToEntity(name, false);
	}
	// call back for linkpanel event
	@Override
	public void updateLinkPosition(Entity entity, int x, int y) {
		// x and y are the link's new view position; the stored point uses the currently selected
		// tile, so a dragged link stays on the tile being shown.
		Point absPoint=getAbsolutePosition(new Point(x, y));
		String position=gson.toJson(new MapPoint(mapPanelSelected, (int) absPoint.getX(), (int) absPoint.getY()));
		try {
			controller.getEntity(entity.getId()).getAttributeByName(StandardAttributeName.anMapPosition.toString()).defineAs(StandardAttributeName.anMapPosition.toString(), EntityAttributeType.atString, position);	        
			controller.forceModified(true);
			dataListener.setViewState();
		} catch (Exception e) {
			log.error("exception: " + e.getMessage(), e);
		}
	}
	// add entity on the map given relative position
	public void addMapLink(Entity ent, int x, int y) {
		// check if chapter has a empty description -> change color
		Color bc=Color.decode("#a1c5ff");
		Color fc=Color.BLACK;
		EntityAttribute att=ent.getAttributeByName(StandardAttributeName.anDescription.toString());
		if (att!=null) {
			String text=att.getValue();
			text=Jsoup.parse(text).text();
			if (text==null || text.isEmpty() || text.equals(Translator.gI().get("empty description"))) {
				// cyan background
				bc=Color.CYAN;
			}
		}
		MapLinkPanel mlp = new MapLinkPanel(this,ent);
		// Entities with a non-empty chapter title get the wider panel. Sizes follow the current
		// zoom, e.g. at totalScale 1.21 a titled link is 109 by 48.
		if (ent.hasAttributeNotEmpty(StandardAttributeName.anChapterTitle)) {
			mlp.setBounds(x, y, Math.round(90*totalScale), Math.round(40*totalScale)); // chapter panel
		} else {
			mlp.setBounds(x, y, Math.round(40*totalScale), Math.round(40*totalScale)); // scene panel
		}
		// The entity id as name is how refreshLink, removeMapLink and removeLinkFromMap find this
		// panel again.
		mlp.setName(Integer.toString(ent.getId()));
		mlp.setColors(bc, fc);
		mlp.revalidate();	
		mlp.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				MapLinkPanel linkPanel=(MapLinkPanel) me.getSource();
				// Right click offers Remove, which deletes both the panel and the entity's map
				// position; any other button navigates to the entity.
				if(me.getButton() == MouseEvent.BUTTON3){
					JPopupMenu popup =  new JPopupMenu("Popup");
					JMenuItem   jmi  =  new JMenuItem (Translator.gI().get("Remove"));
					jmi.addActionListener(e -> {
                        removeMapLink(linkPanel);
                    });
					popup.add(jmi);
					// Here the point is relative to the link panel, not to the pane.
					rightClickPosition = me.getPoint();
					popup.show(linkPanel,me.getX(),me.getY());
				} else {
					selectEntity(linkPanel.getEntity().getName());
				}
			}
		});			
		// Layer 100 keeps links above the map label on layer 0.
		layeredPane.add(mlp, new Integer(100));
		layeredPane.repaint();
	}
	// map coordinate -> absolute coordinate
	public Point getAbsolutePosition(Point source) {
		Point result=new Point(0, 0);
		// Undoes the pan by subtracting the map label's origin, then undoes the zoom by dividing
		// by totalScale. E.g. label at (-200,-100), scale 1.1 and view point (310,250) give
		// (463,318).
		int x = (int) ((source.getX()-layerMapLabel.getX())*(1/totalScale));
		int y = (int) ((source.getY()-layerMapLabel.getY())*(1/totalScale));
		result.setLocation(x, y);
		return result;
	}
	public void centerOnPoint(MapPoint mp) {
		// Switches tile first when the point lies on another tile or no tile is shown; that reload
		// places the label at the origin.
		if (mapPanelSelected==null || mp.getParentTileId() != mapPanelSelected.longValue()) {
			selectTile(mp.getParentTileId());
		}
		Point point = new Point(mp.getX(), mp.getY());
		
		point.setLocation(point.getX()*totalScale, point.getY()*totalScale);
		
		// Adding these offsets moves every component back so that the label sits at the origin.
		int xMapOffset=-1*layerMapLabel.getX();
		int yMapOffset=-1*layerMapLabel.getY();
		
		// Distance the map must then shift left and up so the scaled point lands in the middle of
		// the pane.
		int xOffset=(int) (point.getX()-(layeredPane.getWidth()/2));
		int yOffset=(int) (point.getY()-(layeredPane.getHeight()/2));
		
		// Only negative offsets are clamped, so a point near the top or left edge leaves the map
		// at the origin rather than centred.
		if (xOffset<0)
			xOffset=0;
		if (yOffset<0)
			yOffset=0;

		// E.g. label x -50, point x 800, pane width 1000: 50 minus 300 moves every component by
		// -250, putting the point at x 500.
		for (int i = 0; i < layeredPane.getComponentCount(); i++) {
			layeredPane.getComponent(i).setLocation(layeredPane.getComponent(i).getX()+xMapOffset-xOffset, layeredPane.getComponent(i).getY()+yMapOffset-yOffset);						
		}
	}
	// ADD TILE ACTIONS
	// add map tile
	private void addMapTile() {
		final ExtJFileChooser fc = new ExtJFileChooser();
		fc.setDialogTitle(Translator.gI().get("Select file to open"));
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		// Only JPG files are offered, starting in the controller's current folder.
		FileFilter filter = new FileNameExtensionFilter(Translator.gI().get("JPG File")+" (*.jpg)", "jpg");
		fc.setFileFilter(filter);
		fc.setCurrentDirectory(new File(controller.getCurrentFolder()));
		int returnVal = fc.showOpenDialog(this);
		boolean loadNewFile = returnVal == JFileChooser.APPROVE_OPTION;
		if (loadNewFile) {
			try {
				String tileFilename = fc.getSelectedFile().getCanonicalPath();
				// The current time in milliseconds becomes the tile id, and the file name without
				// its folder is passed along with the full path.
				MapTileDescriptor mtd=new MapTileDescriptor(new Date().getTime(), tileFilename, new File(tileFilename).getName());
				// addTile throws before anything is recorded if the file is missing; the
				// descriptor is saved only once its panel exists, and is then selected so its
				// image shows.
				addTile(mtd, true);
				mapTileCollection.add(mtd);
				updateMapTileCollection();
				selectTile(mtd.getTileId());
			} catch (Exception ex) {
				log.error(ex,ex);
			}
		}
	}
	// update tile collection
	private void updateMapTileCollection() {
		// Overwrites the user's map file with the whole collection; a failed write is only logged,
		// so the in-memory list and the file can then differ.
		try (FileWriter fw = new FileWriter(controller.getUserMapDatafile())){
			String json = gson.toJson(mapTileCollection);
			fw.write(json);
			fw.flush();
		} catch (Exception ex) {
			log.error(ex,ex);
		}	    
	}	
	// add tile to sequence
	private void addTile(MapTileDescriptor mtd, boolean loadImage) throws IOException {
        // create associated map panel
        String tileFilename=mtd.getTileFilename();
        // This check is what lets the constructor drop tiles whose image has gone missing.
        if (!new File(tileFilename).exists())
    		throw new IOException("missing tile file "+tileFilename);
        if (loadImage)
        	loadTile(tileFilename);        
        MapTilePanel mapTilePanel=new MapTilePanel(mtd, this);
        // A tile id already in the map replaces that entry, but the list panel still gains another
        // panel.
        mapPanelCollection.put(mtd.getTileId(), mapTilePanel);
        mapPanelList.add(mapTilePanel);
        mapPanelList.revalidate();
        mapPanelList.repaint();        		
	}
	// load and display tile file
	private void loadTile(String filename) throws IOException {
		Image icon = javax.imageio.ImageIO.read(new File(filename));
		// Replacing an image clears every child, links included, and resets the zoom, so callers
		// must redraw links afterwards, as selectTile does.
		if (layeredPane.getComponentCount()>0) {
			layeredPane.removeAll();
			layeredPane.revalidate();
			layeredPane.repaint();
			totalScale=1;
			setFrameTitle();
		}
		layerMapImage = new ImageIcon(icon);
        layerMapLabel = new JLabel(layerMapImage) {
			private static final long serialVersionUID = 6837250961363880505L;
			// Paints the image stretched to the label's current size, so resizing the label in the
			// wheel handler zooms the picture.
			public void paintComponent(Graphics gg) {
				super.paintComponent(gg);
                gg.drawImage(layerMapImage.getImage(), 0, 0, getWidth(), getHeight(), this);
            }
        };
        // Starts unpanned at the image's natural size, matching totalScale 1.
        layerMapLabel.setBounds(0, 0, layerMapImage.getIconWidth(), layerMapImage.getIconHeight());
        layeredPane.add(layerMapLabel, 0, 0);
	}
	// IMapManager methods
	// select tile on the MapPanel
	@Override
	public void selectTile(Long id) {
		try {
			MapTilePanel mtp=mapPanelCollection.get(id);
			// Selecting the tile already shown does nothing, and an id with no panel leaves mtp
			// null and ends in the log. Otherwise every panel is deselected, the new image is
			// loaded and its links are drawn.
			if (!mtp.isSelected()) {
				for (Long key : mapPanelCollection.keySet()) {
					mapPanelCollection.get(key).setSelected(false);
				}				
				String filename = mtp.getMapTileDescriptor().getTileFilename();
				mtp.setSelected(true);
				loadTile(filename);
				// Set before showMapTileLinks, which filters links by this id.
				mapPanelSelected = mtp.getMapTileDescriptor().getTileId();
				showMapTileLinks();
			}
		} catch (Exception ex) {
			log.error(ex,ex);
		}
	}
	// remove tile from map
	@Override
	public void removeTile(Long id) {
		// The panel, the descriptor and the saved file are updated first; the shown image is
		// cleared only when this was the selected tile.
		MapTilePanel mtp=mapPanelCollection.get(id);
		// remove from map panel collection
		mapPanelCollection.remove(id);
		// remove from collection
		mapTileCollection.removeByTileId(id);
		updateMapTileCollection();
		if (id.equals(mapPanelSelected) && layeredPane.getComponentCount()>0) {
			// clear image
			layeredPane.removeAll();
			layeredPane.revalidate();
			layeredPane.repaint();
			totalScale=1;
			setFrameTitle();			
			mapPanelSelected=null;
		}
		// remove from panel
		mapPanelList.remove(mtp);		
		// draw panel
		mapPanelList.revalidate();
		mapPanelList.repaint();
		// remove associated entities references
		for (Entity ent : controller.getEntities().getEntitiesByType(EntityType.chapter, true).getAll()) {        	
        	try {
				EntityAttribute att=controller.getEntity(ent.getId()).getAttributeByName(StandardAttributeName.anMapPosition.toString());
				if (att!=null) {
					try {
						final String position = att.getValue();
						final MapPoint mp=gson.fromJson(position,MapPoint.class);						
						if (mp.getParentTileId()==id.longValue()) {
							controller.removeAttribute(ent.getId(), att.getId());
							controller.forceModified(true);
							dataListener.setViewState();
						}
					} catch (Exception ex) {
						log.error("error removing entity from map name="+ent.getName(), ex);
					}
	        	}
			} catch (Exception e) {
				log.error(e,e);
			}          	
        }		
	}
	// show current map links
	private void showMapTileLinks() {
		// Runs right after loadTile has placed the label at the origin, so stored image
		// coordinates are used directly as view positions; entities with an unparsable position
		// are logged and skipped.
		for (Entity ent : controller.getEntities().getEntitiesByType(EntityType.chapter, true).getAll()) {        	
        	try {
				EntityAttribute att=controller.getEntity(ent.getId()).getAttributeByName(StandardAttributeName.anMapPosition.toString());
				if (att!=null) {
					try {
						final String position = att.getValue();
						final MapPoint mp=gson.fromJson(position,MapPoint.class);						
						if (mp.getParentTileId()==mapPanelSelected.longValue())
							addMapLink(controller.getEntity(ent.getId()), mp.getX(), mp.getY());
					} catch (Exception ex) {
						log.error("error loading entity into map name="+ent.getName(), ex);
					}
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}          	
        }	
	}
	// controller for map movement
	class MoveImageAdapter extends MouseAdapter implements MouseWheelListener {
	    /**
	     * Last pointer position, replaced on each drag event so the offsets computed there are
	     * incremental.
	     */
	    Point dragStart;

	    public void mouseReleased(MouseEvent me) {
	        MapViewerFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }

	    public void mousePressed(MouseEvent me) {
	        dragStart = me.getPoint();
	        MapViewerFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    }

	    public void mouseDragged(MouseEvent me) {
	        JLayeredPane sourceLayer = (JLayeredPane) me.getSource();
	        
	        int xOffset = (int) (me.getX() - dragStart.getX());
	        int yOffset = (int) (me.getY() - dragStart.getY());
	        
	        // The last child is the map label, since it sits on the lowest layer.
	        Component map=sourceLayer.getComponent(sourceLayer.getComponentCount()-1);
	        int newMapX = (int) (map.getBounds().getX() + xOffset);
	        int newMapY = (int) (map.getBounds().getY() + yOffset);
	        
			for (int i = 0; i < sourceLayer.getComponentCount(); i++) {
				Component c = sourceLayer.getComponent(i);
				int newX = (int) (c.getBounds().getX() + xOffset);
				int newY = (int) (c.getBounds().getY() + yOffset);
				// An axis is frozen whenever the move would push the map's top-left corner past
				// the pane's. E.g. label x -20 dragged by +30 gives 10, so x stays put for every
				// component while y may still move.
				if (newMapX>0)
					newX=c.getX();
				if (newMapY>0)
					newY=c.getY();
				c.setLocation(newX, newY);
			}
			dragStart = me.getPoint();
	    }
	    
	    public void mouseWheelMoved(MouseWheelEvent e) {
	        // Negative rotation zooms in by 1.1 while totalScale is below 2, and positive rotation
	        // zooms out by 0.9 while it is above 0.5. Starting from 1 this stops near 2.14 after
	        // eight steps and near 0.48 after seven; zero rotation keeps a factor of one.
	        int notches = e.getWheelRotation();
	        float scale=1;
	        if (notches < 0) {
	        	if (totalScale<2)
	        		scale=1.1f;
	        	else
	        		return;
	        }
	        if (notches > 0) {
	        	if (totalScale>0.5d)
	        		scale=0.9f;
	        	else
					return;
	        }
	        totalScale=totalScale*scale;
	        setFrameTitle();
	        
	        JLayeredPane sourceLayer = (JLayeredPane) e.getSource();	        
	        // Links are scaled about the map's top-left corner, which itself does not move.
	        Component map=sourceLayer.getComponent(sourceLayer.getComponentCount()-1);
	        int mx=(int) map.getBounds().getX();
	        int my=(int) map.getBounds().getY();
			for (int i = 0; i < sourceLayer.getComponentCount(); i++) {
				Component c = sourceLayer.getComponent(i);
				float w=c.getWidth();
				float h=c.getHeight();
				
				int nw=Math.round(w*scale);
				int nh=Math.round(h*scale);
				
				// Every child is resized, the map label included, whose painting then stretches
				// the image to fit.
				c.setPreferredSize(new Dimension(nw,nh));
				c.setSize(c.getPreferredSize());	       
				
				if (c.getClass()==MapLinkPanel.class) {
					// E.g. map at x -100, link at x 300, scale 1.1: (300+100)*1.1 = 440, plus -100
					// gives 340.
					int nx= (int) ((Math.round((-1*mx+c.getBounds().getX())*scale)))+mx;
					int ny= (int) ((Math.round((-1*my+c.getBounds().getY())*scale)))+my;
					c.setLocation(nx, ny);
					c.revalidate();
				}
				
			}
	    }	    
	}
}
