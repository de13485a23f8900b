/*
 * Pans and zooms every child of the JLayeredPane that sends the events, using the last child as
 * the reference for how far panning may go. mousePressed records dragStart. Each mouseDragged
 * moves all children by the distance since the last event, then resets dragStart. The wheel zooms
 * with Ctrl held and scrolls vertically without it.
 */
package com.syrator.view.components.frame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JLayeredPane;

class MoveImageAdapter extends MouseAdapter implements MouseWheelListener {

	/**
	 * Point of the previous press or drag event, so each drag step applies only the movement since
	 * then.
	 */
	Point dragStart;

	public void mouseReleased(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) { 
		dragStart = me.getPoint();
	}

	public void mouseDragged(MouseEvent me) {
		JLayeredPane sourceLayer = (JLayeredPane) me.getSource();
		int xOffset = (int) (me.getX() - dragStart.getX());
		int yOffset = (int) (me.getY() - dragStart.getY());
		
		// offset of last component (map of image)
		Component map = sourceLayer.getComponent(sourceLayer.getComponentCount() - 1);		
		int newMapX = (int) (map.getBounds().getX() + xOffset);
		int newMapY = (int) (map.getBounds().getY() + yOffset);
		
		for (int i = 0; i < sourceLayer.getComponentCount(); i++) {
			Component c = sourceLayer.getComponent(i);			
			int newX = (int) (c.getBounds().getX() + xOffset);
			int newY = (int) (c.getBounds().getY() + yOffset);
			
			// do not allow there to be too much space to the left
			if(newMapX > 0) {
				newX = c.getX();
			}
			
			// do not allow there to be too much space at the top
			if(newMapY > 0) {
				newY = c.getY();
			}
		
			c.setLocation(newX, newY);
		}
		dragStart = me.getPoint();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
	    if (e.isControlDown()) {
	        int notches = e.getWheelRotation();
	        float scale = 1;
	        // Wheel up (negative rotation) enlarges by 1.2, wheel down shrinks by 0.8, and a zero
	        // rotation keeps the scale at 1.
	        if(notches < 0) {
				scale = 1.2f;
	        }
	        if(notches > 0) {
	        	scale = 0.8f;
	        }
			JLayeredPane sourceLayer = (JLayeredPane) e.getSource();
			for (int i = 0; i < sourceLayer.getComponentCount(); i++) {
				Component c = sourceLayer.getComponent(i);
				float w = c.getWidth();
				float h = c.getHeight();
				int nw = Math.round(w * scale);
				int nh = Math.round(h * scale);
				c.setPreferredSize(new Dimension(nw, nh));
				c.setSize(c.getPreferredSize());
			}
	        
	    } 
	    else {
	    	int notches = e.getWheelRotation();
	        float shift = 1;	        
	        if(notches < 0) {
				shift = 50f;
	        }
	        if(notches > 0) {
	        	shift = -50f;
	        }
			JLayeredPane sourceLayer = (JLayeredPane) e.getSource();
			for (int i = 0; i < sourceLayer.getComponentCount(); i++) {
				Component c = sourceLayer.getComponent(i);
				int x = c.getX();
				int y = c.getY();
				int ny = Math.round(y + shift);
				// Scrolling stops where a child's top would pass 0: at y = -30, wheel up gives ny
				// = 20, so y stays -30. Only y changes in this branch.
				if(ny > 0)
					ny = y;
				c.setBounds(x, ny, c.getWidth(), c.getHeight());
			}
	    }
	}

}
