/*
 * Collects the string names that the desktop session code shares. These are an event name and the
 * properties and action values it carries, session action names, and the keys and defaults used in
 * layout, view and menu settings. Every member is a public static final String, so callers compile
 * the text in directly, and changing a value means recompiling them. The private constructor keeps
 * the class from being instantiated.
 */
package com.ellatra.stormTool.stormDesktop;

public class CsSessionDesktopVocabulary {

 /**
  * The single event name, followed by the property keys that hold the requested action, the button
  * and the source view.
  */
 public static final String EVENT_VIEWACTION="ViewAction";
 public static final String PROP_ACTION="Action";
 public static final String PROP_BUTTONID="ButtonID";
 public static final String PROP_FROMVIEWID="FromViewID";
 /**
  * Action values for the view event, covering visibility, position, zoom, restart, layout
  * switching and the remote control state.
  */
 public static final String VIEW_ACTION_VIEWHIDE="ViewHide";
 public static final String VIEW_ACTION_VIEWLEFT="ViewLeft";
 public static final String VIEW_ACTION_VIEWRIGHT="ViewRight";
 public static final String VIEW_ACTION_VIEWFULL="ViewFull";
 public static final String VIEW_ACTION_VIEWRESTART="ViewRestart";
 public static final String VIEW_ACTION_VIEWZOOMIN="ViewZoomIn";
 public static final String VIEW_ACTION_VIEWZOOMOUT="ViewZoomOut";
 public static final String VIEW_ACTION_GOTOLAYOUT="GotoLayout";
 public static final String VIEW_ACTION_REMOTECONTROL_ON="RemoteControlOn";
 public static final String VIEW_ACTION_REMOTECONTROL_OFF="RemoteControlOff";
 public static final String VIEW_ACTION_REMOTECONTROL_BUTTONON="RemoteControlButtonOn";
 public static final String VIEW_ACTION_REMOTECONTROL_BUTTONOFF="RemoteControlButtonOff";
 /**
  * These two carry a "Session." prefix, unlike their session-action counterparts SetCallerCount
  * and SetSession further down, so the two sets must not be mixed.
  */
 public static final String VIEW_ACTION_SESSION_SETCALLERCOUNT="Session.SetCallerCount";
 public static final String VIEW_ACTION_SESSION_SETSESSION="Session.SetSession";
  
 /**
  * Most session actions start with "act". SETCALLERCOUNT and SETSESSION do not.
  */
 public static final String SESSION_ACTION_BACK="actBack";
 public static final String SESSION_ACTION_FORWARD="actForward";
 public static final String SESSION_ACTION_NAVIGATE="actNavigate";
 public static final String SESSION_ACTION_SKETCHOVER="actSketchOver";
 public static final String SESSION_ACTION_SKETCHOVER_DISABLE="actSketchOverDisable"; 
 public static final String SESSION_ACTION_LAYOUTCHANGE="actLayoutChange";
 public static final String SESSION_ACTION_SETCALLERCOUNT="SetCallerCount";
 public static final String SESSION_ACTION_SETSESSION="SetSession";    
 public static final String SESSION_ACTION_DESKTOPSHARING="actDesktopSharing"; 
 public static final String SESSION_ACTION_VIDEOBACK="actVideoBack"; 
 public static final String SESSION_ACTION_TOGGLEREMOTECONTROL="actToggleRemoteControl"; 
 public static final String SESSION_ACTION_REFRESH="actRefresh"; 
 public static final String SESSION_ACTION_TOGGLEREMOTEVIDEO="actToggleRemoteVideo"; 
 public static final String SESSION_ACTION_INFO="actInfo"; 
 
 
 /**
  * Keys for the layout index, layout count and a generic count, followed by the layout type name.
  */
 public static final String PROP_LAYOUTINDEX="LayoutIndex";
 public static final String PROP_LAYOUTCOUNT="LayoutCount";
 public static final String PROP_COUNT="Count";
 public static final String TYPE_LAYOUT="Layout";
 /**
  * Keys for defining one view: its source, placement, scale, pan, frame rate, fade, zoom rate,
  * menus and login fields.
  */
 public static final String PROP_PREFIX_VIEW="View";
 public static final String PROP_DEFINE_NAME="Name";
 public static final String PROP_DEFINE_DESCR="Descr";
 public static final String PROP_DEFINE_SOURCETYPE="SourceType";
 public static final String PROP_DEFINE_URL="URL";
 public static final String PROP_DEFINE_SHOW="Show";
 public static final String PROP_DEFINE_INFO="Info";
 /**
  * X, Y, W and H reuse the same text as the PROP_KEY versions, so the same key names appear in
  * view and menu sections.
  */
 public static final String PROP_DEFINE_X="X";
 public static final String PROP_DEFINE_Y="Y";
 public static final String PROP_DEFINE_W="W";
 public static final String PROP_DEFINE_H="H";
 public static final String PROP_DEFINE_SCALE="Scale";
 public static final String PROP_DEFINE_PANX="PanX";
 public static final String PROP_DEFINE_PANY="PanY";
 public static final String PROP_DEFINE_FPS="FPS";
 public static final String PROP_DEFINE_FADE="Fade";
 public static final String PROP_DEFINE_ZOOMRATE="ZoomRate";
 public static final String PROP_DEFINE_MENUS="Menus";
 public static final String PROP_DEFINE_AUTHENTICATION="Authentication";
 public static final String PROP_DEFINE_USERNAME="Username";
 public static final String PROP_DEFINE_PASSWORD="Password";
 /**
  * Keys for a menu section. Name, X, Y, W, H and Fade share their text with the view definition
  * keys.
  */
 public static final String PROP_PREFIX_MENU="Menu";
 public static final String PROP_KEY_NAME="Name";
 public static final String PROP_KEY_ALWAYSON="AlwaysOn";
 public static final String PROP_KEY_X="X";
 public static final String PROP_KEY_Y="Y";
 public static final String PROP_KEY_W="W";
 public static final String PROP_KEY_H="H";
 public static final String PROP_KEY_ITEMSPACE="ItemSpace";
 public static final String PROP_KEY_ITEMHEIGHT="ItemHeight";
 public static final String PROP_KEY_FADE="Fade";
 public static final String PROP_KEY_MENUITEMS="MenuItems";
 public static final String PROP_KEY_MAGICMODE="MagicMode";
 /**
  * These defaults are held as text, not numbers, so a caller has to parse them, giving 4 for item
  * space and 32 for item height.
  */
 public static final String DEFAULT_ITEMSPACE="4";
 public static final String DEFAULT_ITEMHEIGHT="32";
 /**
  * Keys for a single menu item's description, action and font settings.
  */
 public static final String PROP_PREFIX_MENUITEM="MenuItem";
 public static final String PROP_KEY_DESCR="Descr";
 public static final String PROP_KEY_ACTION="Action";
 public static final String PROP_KEY_FONTSIZE="FontSize";
 /**
  * The FontHPos value pairs with the 0, 1 and 2 positions in CsMenuButton.
  */
 public static final String PROP_KEY_FONTHPOS="FontHPos";
 /**
  * This prefix has the same text as TYPE_LAYOUT, and the Views key has the same text as
  * PROP_VIEWS.
  */
 public static final String PROP_PREFIX_LAYOUT="Layout";
 public static final String PROP_KEY_VIEWS="Views";
 public static final String PROP_KEY_NETCHECK="NetCheckViews";
 public static final String PROP_KEY_NETCHECKIP="NetCheckIP";
 
 /**
  * Top-level keys for the start layout, the navigation layout and view, the view list, the
  * description and the top view.
  */
 public static final String PROP_MAIN_STARTLAYOUT="StartLayout";
 public static final String PROP_MAIN_NAVIGATIONLAYOUT="NavigationLayout";
 public static final String PROP_MAIN_NAVIGATIONVIEW="NavigationView";
 public static final String PROP_VIEWS="Views";
 public static final String PROP_DESCR="Descr";
 public static final String PROP_TOPVIEW="TopView";
  
 // Only constructor is private - no one can create one of these

 private CsSessionDesktopVocabulary() { 
 }
}
