/*
 * Models one clickable menu control: it holds a style type, label text, description, action string
 * and font settings, and draws itself onto a Graphics2D. The caller passes bounds plus the hot,
 * pressed, enabled and color state into paint on each redraw. paint stores those bounds, and
 * within then hit-tests mouse points against them. Until paint has run once, all four bounds are
 * zero, so within returns false for every point. The style type picks both the palette set up in
 * the constructor and the shape drawn in paint.
 */
package com.ellatra.stormTool.stormDesktop;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class CsMenuButton {
 /**
  * Bounds from the last paint call. When the button was drawn pressed, they include the 2-pixel
  * press offset, so within then tests the shifted box.
  */
 protected int x,y,w,h; // current
 protected String type; // style of button
 protected String text; // button text
 protected String descr; // button lbl
 /**
  * paint takes its own hot parameter, which hides this field inside paint.
  */
 protected boolean hot; // hot if mouse over
 protected String action; // action on click
 protected int fontSize; // text size
 protected int fontHPos; // text position
 protected Color cBody,cHot,cDisabled,cHigh,cText;
 
 public static final String TYPE_MENUBUTTON="MenuButton"; // standard menu button
 public static final String TYPE_BACK="Back"; // standard back button
 public static final String TYPE_FORWARD="Forward"; // standard forward button
 public static final String TYPE_NAVIGATE="Navigate"; // standard navigate button
 public static final String TYPE_SKETCHOVER="SketchOver"; // standard sketch over button  
 public static final String TYPE_VIDEOBACK="VideoBack"; // standard video back button
 public static final String TYPE_DESKTOPSHARING="DesktopSharing"; // standard desktop sharing button
 public static final String TYPE_TOGGLEREMOTECONTROL="ToggleRemoteControl"; // standard remote control toggle button
 public static final String TYPE_TOGGLEREMOTEVIDEO="ToggleRemoteVideo"; // standard remote video toggle button
 public static final String TYPE_MENUSCROLLUP="MenuScrollUp"; // menu scroller          
 public static final String TYPE_MENUSCROLLDOWN="MenuScrollDown"; // menu scroller          
 public static final int FONT_HPOS_LEFT=0;
 public static final int FONT_HPOS_RIGHT=1;
 public static final int FONT_HPOS_CENTER=2;
 
 public CsMenuButton(String v_type,String v_text,String v_descr,String v_action) {
  type=v_type;
  text=v_text;
  descr=v_descr;
  action=v_action;
  // The listed round icon types get an opaque black body and an olive disabled tint. Every other
  // type, such as MenuButton, gets a translucent orange body and a matching faint orange disabled
  // tint. cHot, cHigh and cText are the same in both palettes.
  if ( TYPE_BACK.equals(type) || TYPE_FORWARD.equals(type) || TYPE_NAVIGATE.equals(type) || TYPE_SKETCHOVER.equals(type) || TYPE_DESKTOPSHARING.equals(type) || TYPE_VIDEOBACK.equals(type) || TYPE_TOGGLEREMOTECONTROL.equals(type) || TYPE_TOGGLEREMOTEVIDEO.equals(type) ) {
   // dark colors
   cBody=new Color(0,0,0,255); // main body
   cDisabled=new Color(60,60,0,50);
   cHot=new Color(230,110,0,200);
   cHigh=new Color(250,250,250,100);
   cText=new Color(50,20,0,220);
  }
  else {
   // bright colors 
   cBody=new Color(230,110,0,150); // main body
   cDisabled=new Color(230,110,0,50);
   cHot=new Color(230,110,0,200);
   cHigh=new Color(250,250,250,100);
   cText=new Color(50,20,0,220);
  }
  fontSize=16;
  fontHPos=FONT_HPOS_CENTER;
 }
 
 // Get text
 public String getText() {
  return(text);
 }
 
 // Get type
 public String getType() {
  return(type);
 }
 
 // Get descr
 public String getDescr() {
  return(descr);
 }
 
  // Get action
 public String getAction() {
  return(action);
 }
  
 // Set descr
 public void setDescr(String v) {
  descr=v;
 }
 
 // Set text
 public void setText(String v) {
  text=v;
 } 
 
 // Set action
 public void setAction(String v) {
  action=v;
 } 
 
 // Get font size
 public int getFontSize() {
  return(fontSize);
 }
  
 // Set font size
 public void setFontSize(int v) {
  fontSize=v;
  // Clamps the size to 1..1000, so 0 or -5 becomes 1 and 5000 becomes 1000.
  if(fontSize<=1) fontSize=1;
  if(fontSize>1000) fontSize=1000;
 }
 
 // Get font HPos
 public int getFontHPos() {
  return(fontHPos);
 }
  
 // Set font HPos
 public void setFontHPos(int v) {
  // The value is not checked; paint centers the text for any value other than FONT_HPOS_LEFT or
  // FONT_HPOS_RIGHT.
  fontHPos=v;
 } 
 
 // Mouse over ?
 public boolean within(int mx,int my) {
  // The comparisons are strict, so points on the border do not count. With x=10 and w=20, only mx
  // from 11 to 29 is inside.
  if ((mx>x) && (mx<x+w) && (my>y) && (my<y+h)) return(true);
   else return(false);
 }
 
 /**
  * Only the toggle styles read clr. Each redraw overwrites the stored bounds, so hit-testing
  * follows the latest layout.
  */
 public void paint(Graphics2D g,int bx,int by,int bw,int bh,boolean hot,boolean pressed,boolean enabled,int clr) {
  FontMetrics fm;
  Font f1;
  Rectangle r; 
  String s;
  int dx,dy;
  
  x=bx; y=by; w=bw; h=bh; // save parms
  // A null type still records the bounds, so within keeps working, but nothing is drawn.
  if (type==null) return;
  
  if (type.equals(TYPE_MENUBUTTON)) {
   // The shift comes before any drawing, so the whole menu button, text included, moves 2 pixels
   // down and right while pressed.
   if (pressed) { x+=2; y+=2; };
   // draw button
   f1=new Font("SansSerif",Font.BOLD,fontSize);
   g.setFont(f1);
   fm=g.getFontMetrics();
   s="";
   if (text!=null) s=text;
   r=fm.getStringBounds(s,g).getBounds();
   dx=0;
   // Puts the baseline near the vertical middle. For h=32 and a string 20 pixels tall, dy is
   // 16+5=21.
   dy=(h/2)+(r.height/4);
   // For w=120 and text 60 wide: left gives dx=8, right gives 60 (flush, no margin), and centered
   // gives 30.
   if (fontHPos==FONT_HPOS_LEFT) dx=8; 
   else if (fontHPos==FONT_HPOS_RIGHT) dx=w-r.width; 
   else dx=(w-r.width)/2;
   
   // draw filled rect
   if (hot) g.setColor(cHot);
   else g.setColor(cBody);
   // Checked after the hot choice, so a disabled button shows the disabled color even under the
   // mouse.
   if (!enabled) g.setColor(cDisabled);
   g.fillRoundRect(x,y,w,h,18,18);
   // draw highlight
   g.setColor(cHigh);
   // The highlight outline is inset 3 pixels on each side inside the filled shape.
   g.drawRoundRect(x+3,y+3,w-6,h-6,16,16);
   // draw message
   g.setColor(cText);
   g.drawString(s,x+dx,y+dy);
  }
  else if (type.equals(TYPE_MENUSCROLLUP)) {
   // The scroll styles use fixed white and orange tints, not the palette, and ignore pressed,
   // enabled and the text.
   if (hot) g.setColor(new Color(255,255,255,180));
   else g.setColor(new Color(255,255,255,120));
   g.fillRect(x,y,w,h);
   // draw triangle
   if (hot) g.setColor(new Color(220,100,0,90));
   else g.setColor(new Color(220,100,0,60));

   int cx=x+w/2;
   int cy=y+1;
   int th=h-2;
   java.awt.Polygon p=new java.awt.Polygon();
   // The apex sits 10 pixels right of the center and the base spans center to center+20. For x=0
   // and w=100, the triangle covers 50..70. It keeps a 1-pixel margin at top and bottom.
   p.addPoint(10+cx,0+cy);
   p.addPoint(20+cx,th+cy);
   p.addPoint(0+cx,th+cy);
   g.fillPolygon(p);

  }
  else if (type.equals(TYPE_MENUSCROLLDOWN)) {
   if (hot) g.setColor(new Color(255,255,255,180));
   else g.setColor(new Color(255,255,255,120));
   g.fillRect(x,y,w,h);
   // draw triangle
   if (hot) g.setColor(new Color(220,100,0,90));
   else g.setColor(new Color(220,100,0,60));

   int cx=x+w/2;
   int cy=y+1;
   int th=h-2;
   java.awt.Polygon p=new java.awt.Polygon();
   // Same geometry as the up arrow but flipped, with the base on top and the apex at the bottom.
   p.addPoint(10+cx,th+cy);
   p.addPoint(20+cx,0+cy);
   p.addPoint(0+cx,0+cy);
   g.fillPolygon(p);
  }
  else if (type.equals(TYPE_FORWARD)) {
   if (hot) g.setColor(cHot);
   else g.setColor(cBody);
   if (!enabled) g.setColor(cDisabled);
   // The outline oval is drawn before the press shift, so only the glyph inside moves when
   // pressed.
   g.drawOval(x,y,w,h);
   if (pressed) { x+=2; y+=2; };
   java.awt.Polygon p=new java.awt.Polygon();
   // Glyph points are fixed pixel offsets from the corner. Apart from the tip and vertical span,
   // they do not scale with w and h.
   p.addPoint(x+7,y+4);
   p.addPoint(x+w-5,y+h/2);
   p.addPoint(x+7,y+h-4);
   g.fillPolygon(p);
  }
  else if (type.equals(TYPE_BACK)) {
   if (hot) g.setColor(cHot);
   else g.setColor(cBody);
   if (!enabled) g.setColor(cDisabled);
   g.drawOval(x,y,w,h);
   if (pressed) { x+=2; y+=2; };
   java.awt.Polygon p=new java.awt.Polygon();
   p.addPoint(x+5,y+h/2);
   p.addPoint(x+w-7,y+4);
   p.addPoint(x+w-7,y+h-4);
   g.fillPolygon(p);
  }  
  else if (type.equals(TYPE_NAVIGATE)) {
   if (hot) g.setColor(cHot);
   else g.setColor(cBody);
   if (!enabled) g.setColor(cDisabled);
   g.drawOval(x,y,w,h);
   if (pressed) { x+=2; y+=2; };
   // Three bars 4 pixels tall, 6 pixels apart, each inset 6 pixels from both sides.
   g.fillRect(x+6,y+6,w-12,4);
   g.fillRect(x+6,y+12,w-12,4);
   g.fillRect(x+6,y+18,w-12,4);
  }
  else if (type.equals(TYPE_SKETCHOVER)) {
  if (hot) g.setColor(cHot);
  else g.setColor(cBody);
  if (!enabled) g.setColor(cDisabled);
  g.drawOval(x,y,w,h);
  if (pressed) { x+=2; y+=2; };
  g.fillRect(x+10,y+4,6,12);
  java.awt.Polygon p=new java.awt.Polygon();
  p.addPoint(x+10,y+17);
  p.addPoint(x+16,y+17);
  p.addPoint(x+13,y+24);
  g.fillPolygon(p);
  // This stroke uses its own color, so it is not dimmed when the button is disabled.
  g.setColor(new Color(255,100,0,80));
  g.drawLine(x+13,y+24,x+20,y+20);
  }
  else if (type.equals(TYPE_VIDEOBACK)) {
   if (hot) g.setColor(cHot);
   else g.setColor(cBody);
   if (!enabled) g.setColor(cDisabled);
   g.drawOval(x,y,w,h);
   if (pressed) { x+=2; y+=2; };
   g.drawRect(x+4,y+7,12,12);
   java.awt.Polygon p=new java.awt.Polygon();
   p.addPoint(x+16,y+11);
   p.addPoint(x+22,y+8);
   p.addPoint(x+22,y+19);
   p.addPoint(x+16,y+16);
   g.fillPolygon(p);
  }
  else if (type.equals(TYPE_DESKTOPSHARING)) {
   if (hot) g.setColor(cHot);
   else g.setColor(cBody);
   if (!enabled) g.setColor(cDisabled);
   g.drawOval(x,y,w,h);
   if (pressed) { x+=2; y+=2; };
   g.drawRect(x+4,y+4,18,14);
   g.drawRect(x+4,y+14,5,4);
   java.awt.Polygon p=new java.awt.Polygon();
   p.addPoint(x+10,y+24);
   p.addPoint(x+16,y+24);
   p.addPoint(x+13,y+18);
   g.fillPolygon(p);
  }
  else if (type.equals(TYPE_TOGGLEREMOTECONTROL)) {
   // clr: 1=green, 0=red, anything else=body color
   if (hot) g.setColor(cHot);
   else {
    // When not hot, clr picks the color: 1 gives green, 0 gives red, and any other value gives the
    // body color. Hot overrides clr, and disabled overrides both.
    if (clr==1) g.setColor(new Color(0,125,0,255));
    if (clr==0) g.setColor(new Color(255,0,0,255));
    if ( (clr!=0) && (clr!=1) ) g.setColor(cBody);
   }  
   if (!enabled) g.setColor(cDisabled);
   g.drawOval(x,y,w,h);
   if (pressed) { x+=2; y+=2; };
   char data[]=new char[2];
   data[0]='R';
   data[1]='C';
   // Draws the two letters with their baseline 20 pixels below the top and 2 pixels in from the
   // left, using whatever font the Graphics2D already has.
   g.drawChars(data,0,2,x+2,y+20);
  }
  else if (type.equals(TYPE_TOGGLEREMOTEVIDEO)) {
   // clr: 1=green, 0=red, anything else=body color
   if (hot) g.setColor(cHot);
   else {
    // Same color rules as the remote control toggle, but the label reads RV.
    if (clr==1) g.setColor(new Color(0,125,0,255));
    if (clr==0) g.setColor(new Color(255,0,0,255));
    if ( (clr!=0) && (clr!=1) ) g.setColor(cBody);
   }  
   if (!enabled) g.setColor(cDisabled);
   g.drawOval(x,y,w,h);
   if (pressed) { x+=2; y+=2; };
   char data[]=new char[2];
   data[0]='R';
   data[1]='V';
   g.drawChars(data,0,2,x+2,y+20);
  }    
 }
}
