/*
 * Builds the start-page document: a set of quick-action link buttons, social and download buttons
 * that open web pages, an RSS news pane, and two columns of collapsible welcome sections. The
 * constructor uses the @BXML fields right after super(...), so they must already be filled by
 * then; it then wires every press to the one buttonPressed handler, loads the feed and builds the
 * sections. Feed state lives in static fields shared by all instances, so loadFeed rereads the
 * feed only when the selected feed changes, nothing has been read yet, or a refresh is requested.
 * Each welcome section becomes a two-card pane (collapsed, expanded), and one shared mouse
 * listener highlights collapsed cards on hover and, on click, expands a card and collapses its
 * siblings.
 */
package com.mimerio.director.pivot;

import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.documents.MDIDocument;
import com.mimerio.rss.RSSFeed;
import com.mimerio.rss.RSSFeedItem;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonListener;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.ComponentMouseListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.content.LinkButtonDataRenderer;
import org.apache.pivot.wtk.media.Image;

public class QuickStartSheet extends MDIDocument implements ButtonPressListener {

	/**
	 * Keeps the checkbox in step with the stored start-page preference; the constructor also calls
	 * this once so the initial state matches the preferences.
	 */
	@Override
	public void prefsChanged(Prefs preferences) {
		showAtStartupCheck.setSelected(preferences.getShowStartPage());
	}
    /**
     * Pressing it writes its selected state back through preferences.setShowStartPage in
     * buttonPressed.
     */
    @BXML private Checkbox showAtStartupCheck;

    /**
     * These action links only get the centring renderer in this class; of the link buttons, only
     * showObjectExplorerButton, showOutputButton and latestDownloadButton are added as press
     * listeners here.
     */
    @BXML private LinkButton connectButton;
    @BXML private LinkButton createDatabaseButton;
    @BXML private LinkButton createTableButton;
    @BXML private LinkButton loadDataButton;
    @BXML private LinkButton importDataButton;
    @BXML private LinkButton monitoringButton;
    @BXML private LinkButton openQueryButton;
    @BXML private LinkButton newQueryButton;
    @BXML private LinkButton showObjectExplorerButton;
    @BXML private LinkButton showOutputButton;
    /**
     * News area: rssFeedList picks the feed, rssFeedRefreshButton forces a reread, and
     * newsFeedPane is rebuilt with one block per feed item by loadFeed.
     */
    @BXML private TabPane newsTabPane;
    @BXML private ListButton rssFeedList;
    @BXML private PushButton rssFeedRefreshButton;
    @BXML private BoxPane newsFeedPane;

    @BXML private LinkButton latestDownloadButton;
    /**
     * When false, the constructor hides latestDownloadButton.
     */
    private boolean latestDownloadFunctionalityEnabled = true;
    /**
     * Each of these gets its URL stored as the automation ID by registerButton; buttonPressed
     * opens it in the final else branch.
     */
    @BXML private PushButton facebookButton;
    @BXML private PushButton twitterButton;
    @BXML private PushButton youTubeButton;
    @BXML private PushButton linkedInButton;
    @BXML private PushButton googlePlusButton;
    @BXML private PushButton blogsButton;
    @BXML private PushButton xingButton;
    @BXML private PushButton viadeoButton;

    @BXML private BoxPane startupGuidanceBoxPane;
    @BXML private BoxPane getStartedBoxPane;

    /**
     * Set from appObj in the constructor before prefsChanged and the checkbox setup read it.
     */
    private Prefs preferences = null;

    /**
     * Registered on rssFeedList only after its initial selection is set.
     */
    private ListButtonListener listener = new ListButtonListener();

    /**
     * One renderer instance shared by all the action link buttons.
     */
    private LinkButtonDataRenderer centerRenderer = new LinkButtonCenterRenderer();

    /**
     * Key under which createSectionContent stores each card's title Label in the Border's user
     * data, so the mouse listener can recolour the title without searching the component tree.
     */
    private static String TITLE_LABEL_KEY = "titleLabel";

    /**
     * Static list with one feed; it is the data of rssFeedList, so list index 0 matches the
     * initial value of currentListItem.
     */
    private static List<WellKnownFeed> feeds = new ArrayList<WellKnownFeed>();
    static {
    	feeds.add(WellKnownFeed.INGRES_ESD_FEED);
    }

    /**
     * Null until readCurrentFeed first runs; shared by every instance, so a new sheet showing the
     * same feed reuses it.
     */
    private static RSSFeed currentFeed = null;

    /**
     * Starts as the first feed; loadFeed still reads on its first call because currentFeed is null
     * then.
     */
    private static WellKnownFeed currentListItem = feeds.get(0);

    /**
     * Reloads the news pane with refresh forced whenever the list button's data changes, and uses
     * the list button as the wait-cursor target.
     */
    private class ListButtonListener extends ButtonListener.Adapter {
        @Override
        public void buttonDataChanged(Button button, Object previousButtonData) {
            if (button == rssFeedList) {
                loadFeed(button, true);
            }
        }
    }

    /**
     * A new RSSFeed replaces the old one before reading; on a malformed URL or I/O error the
     * exception is only logged and currentFeed keeps the new object, so loadFeed still iterates
     * its items.
     */
    public static void readCurrentFeed() {
        currentFeed = new RSSFeed();
        try {
        	currentFeed.readFeed(currentListItem.getUrl());
       	} catch (MalformedURLException mue) {
	    Logging.Except("RSSFeed readCurrentFeed", mue);
        } catch (IOException ioe) {
	    Logging.Except("RSSFeed readCurrentFeed", ioe);
        }
    }

    /**
     * Centres the link text vertically in its label so the text lines up with the row height.
     */
    private class LinkButtonCenterRenderer extends LinkButtonDataRenderer {
        public LinkButtonCenterRenderer() {
            super();
            label.getStyles().put("verticalAlignment", VerticalAlignment.CENTER);
        }
    }

    /**
     * Tooltip shows the link's text form while the automation ID carries the URL; buttonPressed
     * reads getAutomationID() back to open the page, e.g. facebookButton opens
     * INGRES_FACEBOOK_LINK's URL.
     */
    private void registerButton(Button button, WellKnownWebsite link) {
    	button.getButtonPressListeners().add(this);
    	button.setTooltipText(link.toString());
    	button.setAutomationID(link.getUrl());
    }

    public QuickStartSheet(DirectorMain appObj) {
        super(appObj, MDIDocument.DocType.STARTUP,
                "director_startup_sheet",
                Intl.getString("quickstart.startupWelcomeTitle"),
                false);

        preferences = appObj.preferences;

        connectButton.setDataRenderer(centerRenderer);

        createDatabaseButton.setDataRenderer(centerRenderer);

        createTableButton.setDataRenderer(centerRenderer);

        loadDataButton.setDataRenderer(centerRenderer);

        importDataButton.setDataRenderer(centerRenderer);

        monitoringButton.setDataRenderer(centerRenderer);

        openQueryButton.setDataRenderer(centerRenderer);

        newQueryButton.setDataRenderer(centerRenderer);

        // Listener is added before setSelected, and setting the state from preferences here does
        // not rewrite the preference.
        showAtStartupCheck.getButtonPressListeners().add(this);
        showAtStartupCheck.setSelected(preferences.getShowStartPage());

        rssFeedRefreshButton.getButtonPressListeners().add(this);

        latestDownloadButton.setDataRenderer(centerRenderer);
        registerButton(latestDownloadButton, WellKnownWebsite.DIRECTOR_DOWNLOAD_LINK);
        registerButton(facebookButton, WellKnownWebsite.INGRES_FACEBOOK_LINK);
        registerButton(twitterButton, WellKnownWebsite.INGRES_TWITTER_LINK);
        registerButton(youTubeButton, WellKnownWebsite.INGRES_YOUTUBE_LINK);
        registerButton(linkedInButton, WellKnownWebsite.INGRES_LINKEDIN_LINK);
        registerButton(googlePlusButton, WellKnownWebsite.INGRES_GOOGLEPLUS_LINK);
        registerButton(blogsButton, WellKnownWebsite.INGRES_BLOGS_LINK);
        registerButton(xingButton, WellKnownWebsite.INGRES_XING_LINK);
        registerButton(viadeoButton, WellKnownWebsite.INGRES_VIADEO_LINK);

        showOutputButton.getButtonPressListeners().add(this);

        showObjectExplorerButton.getButtonPressListeners().add(this);

        // Shows the first news tab initially.
        newsTabPane.setSelectedIndex(0);

        // The list button listener is added after the initial selection, so that selection does
        // not reach loadFeed through ListButtonListener; the explicit call below does the first
        // load instead.
        rssFeedList.setListData(feeds);
        rssFeedList.setSelectedIndex(0);
        rssFeedList.getButtonListeners().add(listener);

        prefsChanged(preferences);

        // Null capture component and no forced refresh: a feed already read by an earlier instance
        // for the same item is reused.
        loadFeed(null, false);

        // Each WelcomeScreenSection below receives one of these lists in its constructor; nothing
        // else adds to them before the loops read them, and their order becomes the display order.
        List<WelcomeScreenSection> getStartedSections = new ArrayList<WelcomeScreenSection>();

        List<WelcomeScreenSection> guidanceSections = new ArrayList<WelcomeScreenSection>();

        // addWelcomeLink takes either a HelpTopic or a resource key for a URL, and returns the
        // section so links chain; the chain's order sets the order of the link buttons.
        new WelcomeScreenSection(getStartedSections,
        		"quickstartGetStartedWelcome.title", // NON-NLS
        		"quickstartGetStartedWelcome.description", // NON-NLS
        		"quickstartGetStartedWelcome.largeImage", // NON-NLS
        		"quickstartGetStartedWelcome.smallImage") // NON-NLS
        	.addWelcomeLink("quickstartGetStartedWelcome.link1text", HelpTopic.GETTING_STARTED_WITH_DIRECTOR)
        	.addWelcomeLink("quickstartGetStartedWelcome.link2text", "quickstartGetStartedWelcome.link2url") // NON-NLS
        	.addWelcomeLink("quickstartGetStartedWelcome.link3text", "quickstartGetStartedWelcome.link3url") // NON-NLS
        	.addWelcomeLink("quickstartGetStartedWelcome.link4text", "quickstartGetStartedWelcome.link4url") // NON-NLS
        	.addWelcomeLink("quickstartGetStartedWelcome.link5text", HelpTopic.YOUR_SUPPORT_OPTIONS)
        	.addWelcomeLink("quickstartGetStartedWelcome.link6text", "quickstartGetStartedWelcome.link6url") // NON-NLS
        	;

        new WelcomeScreenSection(getStartedSections,
        		"quickstartGetStartedCommon.title", // NON-NLS
        		"quickstartGetStartedCommon.description", // NON-NLS
        		"quickstartGetStartedCommon.largeImage", // NON-NLS
        		"quickstartGetStartedCommon.smallImage") // NON-NLS
        	.addWelcomeLink("quickstartGetStartedCommon.link1text", HelpTopic.CONNECT_TO_AN_ACTIAN_DATABASE_INSTANCE)
        	.addWelcomeLink("quickstartGetStartedCommon.link2text", HelpTopic.STARTING_AND_STOPPING_ACTIAN_DATABASE_INSTANCES_AND_COMPONENTS)
        	.addWelcomeLink("quickstartGetStartedCommon.link3text", HelpTopic.BROWSING_DATABASES_AND_OBJECTS)
        	.addWelcomeLink("quickstartGetStartedCommon.link4text", HelpTopic.CREATE_A_DATABASE)
        	.addWelcomeLink("quickstartGetStartedCommon.link5text", HelpTopic.WORKING_WITH_TABLES)
        	.addWelcomeLink("quickstartGetStartedCommon.link6text", HelpTopic.EXECUTE_A_QUERY)
        	.addWelcomeLink("quickstartGetStartedCommon.link7text", HelpTopic.IMPORT_DATA_INTO_AN_ACTIAN_VECTOR_TABLE_WITH_THE_IMPORT_WIZARD)
        	;

        new WelcomeScreenSection(getStartedSections,
        		"quickstartGetStartedAdvanced.title", // NON-NLS
        		"quickstartGetStartedAdvanced.description", // NON-NLS
        		"quickstartGetStartedAdvanced.largeImage", // NON-NLS
        		"quickstartGetStartedAdvanced.smallImage") // NON-NLS
        	.addWelcomeLink("quickstartGetStartedAdvanced.link1text", HelpTopic.MANAGING_PERMISSIONS_AND_VIEWING_PROPERTIES)
        	.addWelcomeLink("quickstartGetStartedAdvanced.link2text", HelpTopic.MANAGING_SERVER_CONNECTION_DEFINITIONS)
        	.addWelcomeLink("quickstartGetStartedAdvanced.link3text", HelpTopic.ADMINISTERING_USERS_GROUPS_ROLES_AND_PROFILES)
        	.addWelcomeLink("quickstartGetStartedAdvanced.link4text", HelpTopic.WORKING_WITH_DATABASES)
        	.addWelcomeLink("quickstartGetStartedAdvanced.link5text", HelpTopic.MANAGING_SERVERS_AND_TRANSACTION_LOGS)
        	.addWelcomeLink("quickstartGetStartedAdvanced.link6text", HelpTopic.WORKING_WITH_VIEWS)
        	.addWelcomeLink("quickstartGetStartedAdvanced.link7text", HelpTopic.WORKING_WITH_PROCEDURES_SEQUENCES_EVENTS_AND_SYNONYMS)
        	;

        new WelcomeScreenSection(guidanceSections,
        		"quickstartGuidanceActian.title", // NON-NLS
        		"quickstartGuidanceActian.description", // NON-NLS
        		"quickstartGuidanceActian.largeImage", // NON-NLS
        		"quickstartGuidanceActian.smallImage") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceActian.link1text", "quickstartGuidanceActian.link1url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceActian.link2text", "quickstartGuidanceActian.link2url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceActian.link3text", "quickstartGuidanceActian.link3url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceActian.link4text", "quickstartGuidanceActian.link4url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceActian.link5text", "quickstartGuidanceActian.link5url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceActian.link6text", "quickstartGuidanceActian.link6url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceActian.link7text", "quickstartGuidanceActian.link7url") // NON-NLS
        	;

        new WelcomeScreenSection(guidanceSections,
        		"quickstartGuidanceHelp.title", // NON-NLS
        		"quickstartGuidanceHelp.description", // NON-NLS
        		"quickstartGuidanceHelp.largeImage", // NON-NLS
        		"quickstartGuidanceHelp.smallImage") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceHelp.link1text", "quickstartGuidanceHelp.link1url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceHelp.link2text", "quickstartGuidanceHelp.link2url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceHelp.link3text", "quickstartGuidanceHelp.link3url") // NON-NLS
        	;

        new WelcomeScreenSection(guidanceSections,
        		"quickstartGuidanceCommunity.title", // NON-NLS
        		"quickstartGuidanceCommunity.description", // NON-NLS
        		"quickstartGuidanceCommunity.largeImage", // NON-NLS
        		"quickstartGuidanceCommunity.smallImage") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceCommunity.link1text", "quickstartGuidanceCommunity.link1url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceCommunity.link2text", "quickstartGuidanceCommunity.link2url") // NON-NLS
        	.addWelcomeLink("quickstartGuidanceCommunity.link3text", "quickstartGuidanceCommunity.link3url") // NON-NLS
        	;

        // One WelcomeScreenCardPane per section, appended in creation order, so box pane index
        // equals list index.
        for (Iterator<WelcomeScreenSection> iterator = getStartedSections.iterator(); iterator.hasNext();) {
        	WelcomeScreenSection section = iterator.next();
        	getStartedBoxPane.add(new WelcomeScreenCardPane(section));
        }

        for (Iterator<WelcomeScreenSection> iterator = guidanceSections.iterator(); iterator.hasNext();) {
        	WelcomeScreenSection section = iterator.next();
        	startupGuidanceBoxPane.add(new WelcomeScreenCardPane(section));
        }

        // Expands the first section of each column; with no sections setSelectedSection simply
        // returns.
        setSelectedSection(getStartedBoxPane, 0);
        setSelectedSection(startupGuidanceBoxPane, 0);

        if (!latestDownloadFunctionalityEnabled) {
        	latestDownloadButton.setVisible(false);
        }

        // Only ever shown here; otherwise the button keeps whatever visibility the BXML gave it.
        if (appObj.showMonitoring()) {
        	monitoringButton.setVisible(true);
        }

        // Called last, after all content and listeners are in place.
        show();
    }

    /**
     * Expands the card pane at the given index of a column. Example: an empty box pane has length
     * 0, so for index 0 the test -1 < 0 returns early.
     */
    private void setSelectedSection(BoxPane boxPane, int preferredSelectedIndex) {
    	if (boxPane.getLength() - 1 < preferredSelectedIndex) {
    		return;
    	}
    	CardPane cardPane = (CardPane) boxPane.get(preferredSelectedIndex);
    	if (null == cardPane) {
    		return;
    	}
    	// Card 1 is the expanded card; preferred height -1 drops the fixed 20 set in
    	// createSectionContent so it takes its natural height.
    	cardPane.setSelectedIndex(1);
    	cardPane.get(1).setPreferredHeight(-1);
    }

    /**
     * Resolves the image path through the localized string table before loading it.
     */
    private Image getImage(String pathKey) {
        return AppUtil.loadImage(Intl.getString(pathKey));
    }

    /**
     * Shows a wait cursor on capture, rereads the feed when needed, then rebuilds newsFeedPane.
     * Example: first call reads (currentFeed null); same selection with refresh false reuses the
     * cached feed; the refresh button or a list change passes refresh true and always rereads.
     */
    private void loadFeed(Component capture, boolean refresh) {
        Cursor cursor = AppUtil.setWaitCursor(capture);
        try
        {
            // The list data holds only WellKnownFeed values, so the cast holds.
            WellKnownFeed newListItem = (WellKnownFeed) rssFeedList.getSelectedItem();
            if (null == currentListItem || null == currentFeed || !newListItem.equals(currentListItem) || refresh) {
            	currentListItem = newListItem;
            	readCurrentFeed();
            }

            LinkButton lb;
            Label labPub;
            Label desc;

            // Cleared first so repeated loads replace rather than append entries.
            newsFeedPane.removeAll();

            for (RSSFeedItem item : currentFeed.getItems()) {
                ButtonData bd = new ButtonData(item.getTitle());
                // The item link goes into the tooltip; these buttons have no action and are none
                // of the named buttons, so buttonPressed opens the tooltip text as the URL.
                lb = new LinkButton(bd);
                lb.setTooltipText(item.getLink());
                AppUtil.setStyles(lb, "{font:{bold:true}}"); // NON-NLS
                lb.getButtonPressListeners().add(this);
                newsFeedPane.add(lb);

                String pubDate = item.getPubDate();
                // Publication date label only when the item has one; description only when
                // non-empty.
                if (pubDate != null) {
                    labPub = new Label(pubDate);
                    AppUtil.setStyles(labPub, "{font:{size:'92%'}}"); // NON-NLS
                    newsFeedPane.add(labPub);
                }

                String description = item.getDescription();
                if (description != null && !description.isEmpty()) {
                    desc = new Label(description);
                    AppUtil.setStyles(desc, "{wrapText:true}"); // NON-NLS
                    newsFeedPane.add(desc);
                }
                // 12-pixel spacer separates consecutive items.
                BoxPane bpFiller = new BoxPane();
                bpFiller.setPreferredHeight(12);
                newsFeedPane.add(bpFiller);
            } // for each feed item
        } finally {
        	// Runs even if reading or building throws, so the cursor is never left as a wait
        	// cursor.
        	AppUtil.restoreCursor(cursor);
        }
    }

    /**
     * Single handler for most buttons on the sheet, dispatched by type and identity. Link buttons
     * are tested first; a link button with an action set and none of the named identities is
     * ignored here. Push buttons other than refresh open their automation ID when it is not null.
     */
    @Override
    public void buttonPressed(Button button) {

        if (button instanceof LinkButton) {
            if (button == showObjectExplorerButton) {
                appObject.setToolWindowToState(DirectorMain.ToolWindow.OBJECT_EXPLORER, DirectorMain.ToolWindowState.OPEN);
            } else if (button == showOutputButton) {
                appObject.setToolWindowToState(DirectorMain.ToolWindow.OUTPUT, DirectorMain.ToolWindowState.OPEN);
            } else if (button == latestDownloadButton) {
            	// latestDownloadButton is a LinkButton, so it is handled here rather than in the
            	// push-button branch, reading the URL registerButton stored.
            	AppUtil.doBrowse(button.getAutomationID());
            } else if (button.getAction() == null) {
                String url = button.getTooltipText();
                AppUtil.doBrowse(url);
            }
        } else if (button == showAtStartupCheck){
            preferences.setShowStartPage(button.isSelected());
        } else if (button == rssFeedRefreshButton) {
            loadFeed(button, true);
        } else {
        	String url = button.getAutomationID();
        	if (null != url) {
        		AppUtil.doBrowse(url);
        	}
        }
    }

    /**
     * Chooses which card createSectionContent builds for a section.
     */
    private enum SectionMode {
    	EXPANDED,
    	COLLAPSED
    }

	/**
	 * One instance serves every welcome card pane. Hover highlights only a collapsed card (index
	 * 0); clicking a collapsed card expands it and collapses every sibling in the same column. All
	 * handlers return false, so events are not consumed.
	 */
	public class CardPaneComponentMouseListener implements ComponentMouseListener, ComponentMouseButtonListener
	{
		@Override
		public boolean mouseMove(Component component, int x, int y) {
			return false;
		}

		@Override
		public void mouseOver(Component component) {
			CardPane cardPane = (CardPane) component;
			Border border = (Border) cardPane.getSelectedCard();
			if (cardPane.getSelectedIndex() == 0) {
				AppUtil.setStyles(border, "{backgroundColor:'#4D9B8B', color:'#4D9B8B'}"); // NON-NLS
				// Title label fetched through the key set in createSectionContent.
				AppUtil.setStyles((Component) border.getUserData().get(TITLE_LABEL_KEY),
						"{color:'#FFFFFF'}"); // NON-NLS
			}
		}

		@Override
		public void mouseOut(Component component) {
			CardPane cardPane = (CardPane) component;
			Border border = (Border) cardPane.getSelectedCard();
			if (cardPane.getSelectedIndex() == 0) {
				// Restores the white background and black title that createSectionContent gives a
				// collapsed card.
				AppUtil.setStyles(border, "{backgroundColor:'#ffffff', color:'#ffffff'}"); // NON-NLS
				AppUtil.setStyles((Component) border.getUserData().get(TITLE_LABEL_KEY),
						"{color:'#000000'}"); // NON-NLS
			}
		}

		@Override
		public boolean mouseDown(Component component, Mouse.Button button, int x, int y) {
			return false;
		}

		@Override
		public boolean mouseUp(Component component, Mouse.Button button, int x, int y) {
			return false;
		}

		@Override
		public boolean mouseClick(Component component, Mouse.Button button, int x, int y, int count) {
			CardPane cardPane = (CardPane) component;
			// Clicking an already expanded card changes nothing.
			if (cardPane.getSelectedIndex() == 0) {
				cardPane.setSelectedIndex(1);
				cardPane.get(1).setPreferredHeight(-1);
				// Every child of both columns is a WelcomeScreenCardPane, so the cast in the loop
				// holds.
				BoxPane bp = (BoxPane) cardPane.getParent();
				// collapse every other section and reset its highlight
				for (Component child : bp) {
					CardPane childCardPane = (CardPane) child;
					if (!childCardPane.equals(cardPane)) {
						childCardPane.setSelectedIndex(0);
						// Hidden expanded card goes back to the fixed height 20 it was built with.
						childCardPane.get(1).setPreferredHeight(20);
						AppUtil.setStyles(childCardPane.get(0), "{backgroundColor:'#ffffff', color:'#ffffff'}"); // NON-NLS
						Border border = (Border) childCardPane.get(0);
						AppUtil.setStyles((Component) border.getUserData().get(TITLE_LABEL_KEY),
								"{color:'#000000'}"); // NON-NLS
					}
				}
			}
        	return false;
		}
	}

	/**
	 * Shared instance added to every WelcomeScreenCardPane.
	 */
	private CardPaneComponentMouseListener cardPaneMouseListener = new CardPaneComponentMouseListener();

	/**
	 * Card 0 is the collapsed view and card 1 the expanded one; setSelectedSection and the mouse
	 * listener rely on this order.
	 */
	public class WelcomeScreenCardPane extends CardPane
	{
		public WelcomeScreenCardPane(WelcomeScreenSection section) {
			// Crossfades over 100 ms when switching between the two cards.
			AppUtil.setStyles(this, "{selectionChangeEffect:'crossfade', selectionChangeDuration:100}"); // NON-NLS
			getComponentMouseButtonListeners().add(cardPaneMouseListener);
			getComponentMouseListeners().add(cardPaneMouseListener);
			add(createSectionContent(SectionMode.COLLAPSED, section));
			add(createSectionContent(SectionMode.EXPANDED, section));
		}
	}

    /**
     * Reads the WelcomeScreenLink that WelcomeLinkButton stored as ButtonData user data; URL
     * targets open a browser, HELP_TOPIC targets open help, any other target does nothing.
     */
    public class WelcomeLinkButtonPressListener implements ButtonPressListener
    {
        @Override
        public void buttonPressed(Button button) {
            ButtonData data = (ButtonData) button.getButtonData();
			WelcomeScreenLink link = (WelcomeScreenLink) data.getUserData();
			switch (link.getTarget()) {
			case URL:
				AppUtil.doBrowse(link.getUrl());
				break;
			case HELP_TOPIC:
				AppUtil.showHelp(link.getHelpTopic());
				break;
			default:
				break;
			}
        }
    }

	/**
	 * Shared by every WelcomeLinkButton.
	 */
	private WelcomeLinkButtonPressListener welcomeLinkButtonPressListener = new WelcomeLinkButtonPressListener();

    public class WelcomeLinkButton extends LinkButton
    {
		/**
		 * White text to sit on the blue expanded background; the link travels in the ButtonData
		 * user data for the press listener.
		 */
		public WelcomeLinkButton(WelcomeScreenLink link) {
			super();
			AppUtil.setStyles(this, "{color:'#FFFFFF'}"); // NON-NLS
            ButtonData data = new ButtonData(link.getTitle());
            data.setUserData(link);
            setButtonData(data);
            getButtonPressListeners().add(welcomeLinkButtonPressListener);
		}
    }

	/**
	 * Builds one card: a Border around a two-column table, image on the left and text on the
	 * right. Expanded gets a blue background, large image, white title, description and one button
	 * per link; collapsed gets white background, small image and a black title only.
	 */
	private Border createSectionContent(SectionMode mode, WelcomeScreenSection section) {
		Border border = new Border();
		switch (mode) {
		case EXPANDED:
			AppUtil.setStyles(border, "{backgroundColor:'#0267AD', color:'#0267AD'}"); // NON-NLS
			// Fixed height 20 while the expanded card is hidden; setSelectedSection and mouseClick
			// reset it to -1 when shown.
			border.setPreferredHeight(20);
			break;
		case COLLAPSED:
			AppUtil.setStyles(border, "{backgroundColor:'#ffffff', color:'#ffffff'}"); // NON-NLS
			break;
		default:
			break;
		}

		TablePane tablePane = new TablePane();
		// First column sized to the image; the second, with relative width 1, takes the remaining
		// width.
		tablePane.getColumns().add(new TablePane.Column(-1));
		tablePane.getColumns().add(new TablePane.Column(1, true));

		TablePane.Row row1 = new TablePane.Row(1, true);
		tablePane.getRows().add(row1);

		BoxPane imageBoxPane = new BoxPane();
		AppUtil.setStyles(imageBoxPane, "{padding:{left:20, right:20, top:8, bottom:8}}"); // NON-NLS
		Border imageBorder = new Border();
		ImageView image = new ImageView();
		switch (mode) {
		case EXPANDED:
			image.setImage(section.getLargeImage());
			break;
		case COLLAPSED:
			image.setImage(section.getSmallImage());
			break;
		default:
			break;
		}
		imageBorder.setContent(image);
		imageBoxPane.add(imageBorder);
		row1.add(imageBoxPane);

		BoxPane sectionContentBoxPane = new BoxPane();
		sectionContentBoxPane.setOrientation(Orientation.VERTICAL);
		AppUtil.setStyles(sectionContentBoxPane, "{padding:{top:8, bottom:8},spacing:10, fill:true}"); // NON-NLS
		Label titleLabel = new Label(section.getTitle());
		String titleColor = mode == SectionMode.EXPANDED ? "FFFFFF" : "000000"; // NON-NLS
		// %% yields a literal percent in String.format, e.g. EXPANDED gives {font:{bold:true,
		// size:'109%'},color:'#FFFFFF'}.
		AppUtil.setStyles(titleLabel, String.format("{font:{bold:true, size:'109%%'},color:'#%1$s'}", titleColor)); // NON-NLS
		sectionContentBoxPane.add(titleLabel);

		// Stored for both modes so hover and collapse code can recolour the title.
		border.getUserData().put(TITLE_LABEL_KEY, titleLabel);

		if (mode == SectionMode.EXPANDED) {
			Label descriptionLabel = new Label(section.getDescription());
			AppUtil.setStyles(descriptionLabel, "{wrapText:true, color:'#FFFFFF'}"); // NON-NLS
			sectionContentBoxPane.add(descriptionLabel);

			for (Iterator<WelcomeScreenLink> iterator = section.getLinks().iterator(); iterator.hasNext();) {
				WelcomeScreenLink link = iterator.next();
				sectionContentBoxPane.add(new WelcomeLinkButton(link));
			}
		}

		row1.add(sectionContentBoxPane);

		border.setContent(tablePane);

		return border;
	}
}
