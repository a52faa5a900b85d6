/*
 * Central static access point for the application's java.util.prefs nodes, its settings
 * directories and environment flags read from JNLP and system properties. init records the
 * product, then creates a ConfigVersion31 that builds the product, system, login and disclaimer
 * nodes, writes the running version into the login node and converts older preference layouts. The
 * required order afterwards is setUserName, which binds the user node, then
 * performProfileMigration, which runs version-gated user conversions using the version read before
 * init overwrote it. initTest instead loads nodes from XML streams into an instance whose
 * node-creating operations throw. Node getters return null until one of these has run, while the
 * directory helpers resolve paths from JNLP properties, a resource bundle and the user home,
 * caching them on first use.
 */
package com.peltalor.util.config;

import com.peltalor.util.PeltalorApplicationID;
import com.peltalor.util.PreferencesMigrator;
import com.peltalor.util.PtsPreferenceMigrator_to_35x;
import com.peltalor.util.PtsPreferencesMigrator_to_350;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.types.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

public class Config {

    private static final Logger LOGGER = Logger.getLogger(Config.class);

    public final static String DEFAULT_USER_NAME = "default";
    /**
     * Literal XML fragment that isDefaultPreferencesFileExist searches for in the bundled default
     * preferences file, so it must match the exported element text exactly, quotes included.
     */
    public final static String DEFAULT_USER_NODE = "<node name=\"default\">";
    private final static String DEFAULT_PREFERENCE_FILE = "/com/peltalor/util/default.xml";
    private final static String FIX_GATEWAY_SYSTEM_USERNAME = "FIXGATEWAY";

    /**
     * Last name passed to setUserName; perform584to510userConversion reads it to find an old
     * per-user node, so it must be set before performProfileMigration runs.
     */
    public static String userName;

    /**
     * Active strategy holding the preference nodes; null until init or initTest runs, which is why
     * the node getters check it, while setUserName, performProfileMigration and
     * getPreviouslyUsedVersion assume it is set.
     */
    private static ConfigVersion config;
    /**
     * Set by init or setProduct, and forced to OTHER by getApplicationDirectoryPath when still
     * unset; isPTA, isFixGateway, allowPermissionCheck and getConfigDirectory all branch on it.
     */
    private static PeltalorApplicationID app;

    private static final String LIVE_PROPERTY = "live";
    private static final String TEST_PROPERTY = "peltalor.api.test";
    private static final String DEMO_PROPERTY = "peltalor.api.demo";
    /**
     * Both directory fields are computed once on first request and then reused, so later property
     * changes do not move them.
     */
    private static File applicationDir;
    private static File configDir;

    public final static String APPLICATION_DIRECTORY_PROPERTY = "APPLICATION.DIR";
    public final static String USERPROFILE_DIRECTORY_PROPERTY = "USERPROFILE";
    public final static String LOGIN_NODE_NAME = "login";
    public final static String DISCLAIMER_NODE_NAME = "disclaimer";
    public final static String PRODUCT_NODE_NAME = "promark";
    public final static String JT_PRODUCT_NODE_NAME = "jtrader";
    public final static String PTA_PRODUCT_NODE_NAME = "pta";
    public final static String SYSTEM_NODE_NAME = "system";
    public final static String USER_NODE_NAME = "user";
    private final static String TEST_NODE_NAME = "pts_test";
    private final static String LIVE_NODE_NAME = "pts_live";
    private final static String DEMO_NODE_NAME = "pts_demo";
    private static final String IS_JTRADER = "isJTrader";
    public final static String USER_GUI = "userGui";
    public static final String GUI_TYPE_NO = "noGui";
    public static final String GUI_TYPE_PROMARK = "promark";
    public static final String GUI_TYPE_JTRADER = "jtrader";
    public static final String GUI_TYPE_UNKNOWN = "unknown";
    public static File jtraderUserProfile = null;
    public static File promarkUserProfile = null;

    /**
     * Optional bundle used as a fallback source for the product type and home directory; stays
     * null when the bundle is absent, and every reader checks for that.
     */
    private static ResourceBundle sysBundle;
    /**
     * Resolved lazily by getProduct and independent of app; once set it is never recomputed.
     */
    private static PeltalorApplicationID product;

    static {
        // Runs once at class load; a missing bundle is only reported, leaving sysBundle null.
        try {
            sysBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");
        } catch (MissingResourceException e) {
            System.out.println("[init] no system resource bundle found");
        }

    }

    /**
     * Initialises the preferences for the given product and performs the
     * preference conversions.
     */
    public static void init(PeltalorApplicationID product, String version, String environment)
            throws BackingStoreException {
        // config must be assigned before config.init runs, because the conversions inside it reach
        // this same instance through static getters such as getUserNode.
        app = product;
        config = new ConfigVersion31();
        config.init(product.getStoragePath(), version, environment);
    }

    public static void setProduct(PeltalorApplicationID product) {
        // Only the first product is kept, so this never overrides a value already set by init or
        // an earlier call.
        if (app == null) {
            app = product;
        }
    }

    public static PeltalorApplicationID getApplication() {
        return app;
    }

    public static void initTest(InputStream inpUserNode, InputStream inpProductNode,
            InputStream inpSystemNode, InputStream inpLoginNode) {
        // Test instance: only the node fields get populated, every operation that would create or
        // migrate nodes throws, and getStoredVersion returns null, so isOlderThan reports true.
        config = new ConfigVersion() {
            public void init(String productName, String version, String environment) throws BackingStoreException {
                throw new UnsupportedOperationException("DON'T DO THIS IN TESTING");
            }

            public void setUserName(String userName) throws BackingStoreException {
                throw new UnsupportedOperationException("DON'T DO THIS IN TESTING");
            }

            public String getStoredVersion() {
                return null;
            }

            public void performProfileMigration(boolean isJTrader) throws BackingStoreException {
                throw new UnsupportedOperationException("DON'T DO THIS IN TESTING");
            }
        };
        // Each stream is imported into the JVM-wide preference trees; the user, product and login
        // nodes all point at the user root and the system node at the system root, so their keys
        // share one tree. A null stream leaves that node null, the disclaimer node is never set
        // here, and IO or format errors are rethrown unchecked.
        try {
            if (inpUserNode != null) {
                Preferences.importPreferences(inpUserNode);
                config.userNode = Preferences.userRoot();
            }
            if (inpProductNode != null) {
                Preferences.importPreferences(inpProductNode);
                config.productNode = Preferences.userRoot();
            }
            if (inpSystemNode != null) {
                Preferences.importPreferences(inpSystemNode);
                config.systemNode = Preferences.systemRoot();
            }
            if (inpLoginNode != null) {
                Preferences.importPreferences(inpLoginNode);
                config.loginNode = Preferences.userRoot();
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InvalidPreferencesFormatException e) {
            throw new RuntimeException(e);
        }
    }

    public static Preferences getUserNode() {
        if (config != null) {
            return config.userNode;
        } else {
            return null;
        }
    }

    public static Preferences getProductNode() {
        if (config != null) {
            return config.productNode;
        } else {
            return null;
        }
    }

    public static Preferences getSystemNode() {
        if (config != null) {
            return config.systemNode;
        } else {
            return null;
        }
    }

    public static Preferences getLoginNode() {
        if (config != null) {
            return config.loginNode;
        } else {
            return null;
        }
    }

    /**
     * the disclaimer node is not per user node, since different user login
     * should share this settings.
     */
    public static Preferences getDisclaimerNode() {
        if (config != null) {
            return config.disclaimerNode;
        } else {
            return null;
        }
    }

    /**
     * Returns the user-specific disclaimer node, based on the user name.
     */
    public static Preferences getDisclaimerNodeByUserName(String userName) {
        // Returns a child of the shared disclaimer node named after the user, which
        // Preferences.node creates if absent; null when no config has been initialised.
        if (getDisclaimerNode() != null) {
            return getDisclaimerNode().node(userName);
        }
        return null;
    }

    public static void setUserName(String name) throws BackingStoreException {
        // The static name is stored before the config binds the user node so later migrations can
        // read it; under the test config the second call throws.
        userName = name;
        config.setUserName(name);
    }

    public static void performProfileMigration() throws BackingStoreException {
        // The JTrader flag is resolved at call time from the system property or the bundle; the
        // user node must already be bound by setUserName.
        config.performProfileMigration(isJTrader());
    }

    public static void setGuiTypeProperty(boolean guiJTrader) {
        // Writes a JVM-wide system property that isJTrader reads first, so it overrides the
        // bundle's product type for the rest of the process.
        System.setProperty(IS_JTRADER, Boolean.toString(guiJTrader));
    }

    public static void setUserGui(int userGui) {
        System.setProperty(USER_GUI, String.valueOf(userGui));
    }

    public static int getUserGui() {
        // Returns -1 when the property is unset or empty; a non-numeric value makes parseInt throw
        // NumberFormatException.
        String property = System.getProperty(USER_GUI);
        if (property == null || property.length() == 0) {
            return -1;
        } else {
            return Integer.parseInt(property);
        }
    }

    public static String getUserGuiName() {
        // Maps 0, 1 and 2 to the no-GUI, ProMark and JTrader names; anything else, including the
        // unset -1, maps to unknown. Each branch re-reads and re-parses the property.
        if (getUserGui() == 0) {
            return GUI_TYPE_NO;
        } else if (getUserGui() == 1) {
            return GUI_TYPE_PROMARK;
        } else if (getUserGui() == 2) {
            return GUI_TYPE_JTRADER;
        } else {
            return GUI_TYPE_UNKNOWN;
        }
    }

    public static File getUserProfileDir() {
        File settingDir = getLoginSettingsDir();
        // For PTA the profile is a subfolder named by getUserGuiName, e.g. the login settings dir
        // plus jtrader for userGui 2; mkdir's result is not checked, so the returned directory may
        // not exist.
        if (isPTA()) { //different gui user different user profile
            File userProfileDir = new File(settingDir, getUserGuiName());
            if (!userProfileDir.exists() || !userProfileDir.isDirectory()) {
                userProfileDir.mkdir();
            }
            return userProfileDir;
        } else {
            return settingDir;
        }
    }

    public static boolean isLive() {
        // Only a case-insensitive true counts as live; a missing or any other value means not
        // live.
        String liveValue = SystemPropertyReader.getJNLPProperty(LIVE_PROPERTY);

        if (liveValue != null) {
            return (liveValue.equalsIgnoreCase("true"));
        } else {
            return false;
        }
    }

    public static String getSystemUser() {
        return FIX_GATEWAY_SYSTEM_USERNAME;
    }

    public static boolean isJTrader() {
        // The property set by setGuiTypeProperty wins; the bundle's productType is read only when
        // that property is absent. Either source yields true for true or jtrader ignoring case, so
        // JTrader from the bundle gives true and promark gives false.
        boolean isJTrader = false;
        String property = System.getProperty(IS_JTRADER);
        if (property == null) {
            if (sysBundle != null) {
                try {
                    property = sysBundle.getString("com.peltalor.generalgui.system.productType");
                } catch (MissingResourceException e) {
                    LOGGER.warn("[isJTrader] no productType property found");
                }
            }
        }
        if (property != null && (property.equalsIgnoreCase("true")
                || property.equalsIgnoreCase(GUI_TYPE_JTRADER))) {
            isJTrader = true;
        }
        return isJTrader;
    }

    public static boolean isPTA() {
        return (Config.getApplication() == PeltalorApplicationID.PTA);
    }

    public static PeltalorApplicationID getProduct() {
        // Resolved once: the JNLP property is tried first, a blank value falls back to the bundle,
        // and the result is compared case-insensitively with each application's storage path; no
        // value or no match keeps the PROMARK default.
        if (product == null) {
            String productType = SystemPropertyReader.getJNLPProperty("com.peltalor.generalgui.system.productType", "");
            if (productType.trim().length() == 0) {
                if (sysBundle != null) {
                    try {
                        productType = sysBundle.getString("com.peltalor.generalgui.system.productType");
                    } catch (MissingResourceException e) {
                        LOGGER.warn("[getProduct] no productType property found");
                    }
                }
            }

            product = PeltalorApplicationID.PROMARK;//default to PROMARK.
            if (productType != null && productType.trim().length() > 0) {
                for (PeltalorApplicationID tmpProduct : PeltalorApplicationID.values()) {
                    if (tmpProduct.getStoragePath().equalsIgnoreCase(productType)) {
                        product = tmpProduct;
                        break;
                    }
                }
            }

        }
        return product;
    }

    public static boolean isDemo() {
        String d = SystemPropertyReader.getJNLPProperty(DEMO_PROPERTY);
        return (d != null) && (d.equalsIgnoreCase("TRUE"));
    }

    public static boolean isDefaultPreferencesFileExist() {
        boolean isDefaultPreferencesFileExist = false;
        // True only when the bundled file exists and contains the default node element; a missing
        // resource yields empty content and therefore false.
        if (getDefaultPreferencesFileContent().contains(DEFAULT_USER_NODE)) {
            isDefaultPreferencesFileExist = true;
        }
        return isDefaultPreferencesFileExist;
    }

    public static String getDefaultPreferencesFileContent() {
        String defaultPreferencesFileContent = "";
        // Reads the classpath resource line by line with the platform default charset and rejoins
        // lines with CRLF whatever the original endings; a missing resource gives an empty string,
        // and read errors are logged and whatever was read so far is returned.
        InputStream is = Config.class.getResourceAsStream(DEFAULT_PREFERENCE_FILE);
        try {
            if (is != null) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null) {
                    defaultPreferencesFileContent += line + "\r\n";
                }
                br.close();
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return defaultPreferencesFileContent;
    }

    /**
     * Holds the five preference nodes the static getters expose; subclasses decide how the nodes
     * are located and migrated.
     */
    private static abstract class ConfigVersion {

        Preferences userNode,  productNode,  systemNode,  loginNode,  disclaimerNode;

        ConfigVersion() {
        }

        public abstract void init(String productName, String version, String environment)
                throws BackingStoreException;

        public abstract void setUserName(String userName)
                throws BackingStoreException;

        public abstract String getStoredVersion();

        public abstract void performProfileMigration(boolean isJTrader)
                throws BackingStoreException;
    }

    /**
     * Production layout: nodes live under userRoot/<storage path>/<environment>, and the stored
     * version string decides which layout conversions run.
     */
    private static class ConfigVersion31 extends ConfigVersion {

        /**
         * Shared rule table for the 3.5 migrator: each key maps a source path to a target path
         * plus a callback applied to the created target node.
         */
        private static Map<String,Pair<String,PreferencesMigrator.AfterMethod>> migrationMap;
        private static PreferencesMigrator migrator;
        /**
         * Version stored before init overwrote it, in the padded numeric form produced by
         * getFormattedVersion.
         */
        private String currVersion;

        static {
            migrationMap = new HashMap<String,Pair<String,PreferencesMigrator.AfterMethod>>();
            migrationMap.put("state/content/HotQuotes", new Pair<String, PreferencesMigrator.AfterMethod>(
                    "state/content/quote.adaptor/tabs", new PreferencesMigrator.AfterMethod() {
                        // Sets up a single tab named Default (Migrated) on the created node and
                        // returns that tab's child node in its place.
                        public Preferences nodeCreated(Preferences from, Preferences to) {
                            to.putInt("count", 1);
                            to.put("name.0", "Default (Migrated)");
                            to = to.node("Default (Migrated)");
                            return to;
                        }
                    }
            ));
        }

        ConfigVersion31() {
        }

        public void init(String productName, String version, String environment) throws BackingStoreException {
            // The factory property only has an effect if set before Preferences loads its factory,
            // which the JDK does once on first use, so this precedes the userRoot call below.
            setPreferencesFactory();
            // E.g. storage path X and environment pts_test give userRoot/X/pts_test, with system,
            // login and disclaimer children under it; node() creates any missing level.
            productNode = Preferences.userRoot().node(productName).node(environment);
            systemNode = productNode.node(SYSTEM_NODE_NAME);
            loginNode = productNode.node(LOGIN_NODE_NAME);
            disclaimerNode = productNode.node(DISCLAIMER_NODE_NAME);

            // support for login environments
            String loginEnv = SystemPropertyReader.getJNLPProperty("loginEnv");
            // A loginEnv property nests login settings one level deeper, so each login environment
            // keeps its own settings and stored version.
            if (loginEnv != null) {
                loginNode = loginNode.node(loginEnv);
            }
            // The stored version must be read before the running version is written below; in the
            // other order every start would look like an up-to-date profile and skip conversions.
            currVersion = getCurrentPrefVersion();

            loginNode.put("version", version);

            // 3.0 formats to 30000, so only a profile last written by exactly 3.0 gets the system
            // conversion here.
            if (currVersion.equals(getFormattedVersion("3.0"))) {
                perform30to31systemConversion();
            }
            // On a new instance setUserName has not run yet, so both of these calls see a null
            // user node at this point.
            perform34to35userConversion();
            perform350to35x_userConversion();
        }

        private String getFormattedVersion(String rawVersion) {
            String[] values = rawVersion.split("\\.");
            String version = "";
            if (values.length > 0) {
                version = values[0];
                if (values.length > 1) {
                    String secondDigit = values[1];
                    if (secondDigit.length() < 2) {
                        // add a leading zero if needed
                        secondDigit = "0" + secondDigit;
                    }
                    version += secondDigit;
                    if (values.length > 2) {
                        String thirdDigit = values[2];
                        if (thirdDigit.length() < 2) {
                            // add a leading zero if needed
                            thirdDigit = "0" + thirdDigit;
                        }
                        version += thirdDigit;
                        if (values.length > 3) {
                            String fourthDigit = values[3];
                            version += ("." + fourthDigit);
                        }
                    } else {
                        version += "00";
                    }
                } else {
                    version += "0000";
                }
            }

            return version;
        }

        private static void setPreferencesFactory() {
            // On Windows only, routes java.util.prefs to XMLPreferencesFactory; elsewhere the JDK
            // default factory stays. A missing os.name throws inside the try and is only logged.
            try {
                String OS = System.getProperty("os.name");
                if (OS.indexOf("Windows") != -1) {
                    System.setProperty("java.util.prefs.PreferencesFactory", "com.peltalor.util.config.XMLPreferencesFactory");
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        public void setUserName(String userName) throws BackingStoreException {
            // The argument is not used: the user node is always user/default under the product
            // node, and sync flushes it with the backing store.
            userNode = productNode.node(USER_NODE_NAME).node(DEFAULT_USER_NAME);
            userNode.sync();
        }

        public void performProfileMigration(boolean isJTrader) throws BackingStoreException {
            // The padded version is parsed as a double, e.g. 50803 becomes 50803.0; an unparseable
            // value counts as 0 and so skips migration entirely.
            double versionVal;

            try {
                versionVal = Double.parseDouble(currVersion);
            } catch (NumberFormatException e) {
                versionVal = 0;
            }

            boolean performFullMigration = true;

            // versions up to 1.1 are not migrated
            if (versionVal <= 11000) {
                performFullMigration = false;
            }
            // now lets migrate start at the base profile
            if (performFullMigration && !isJTrader) {
                // versions past 3.0 are the same
                if (versionVal <= 30000) {
                    perform30to31userConversion();
                }
                perform34to35userConversion();
                perform350to35x_userConversion();
                if (versionVal < 4 * 10000) {
                    perform3xto40userConversion();
                }
                if (versionVal < 4 * 10000 + 3 * 100) { // need to find promark 4.3
                    perform4xto43userConversion();
                }
                if (versionVal < 5 * 10000) { // need to find promark 5.0
                    perform43to50userConversion();
                }
                if (versionVal < 5 * 10000 + 8 * 100 + 4) {  // need to find promark 5.8.4
                    perform5xto584userConversion();
                }
                if (versionVal < 5 * 10000 + 10 * 100) { // need to find promark 5.10
                    perform584to510userConversion();
                }
            }
        }

        public String getStoredVersion() {
            return this.currVersion;
        }

        /**
         * For every HotQuotes window on every desktop, copies quote.adaptor/tabs up to
         * content/tabs, keeping the old subtree. If the order handler has no masterclass yet, its
         * keys are moved into a master child and the default handler class is recorded; the
         * masterclass check stops a second run from nesting the keys again.
         */
        private void perform4xto43userConversion() throws BackingStoreException {
            Preferences desktop = userNode.node("desktop");
            for (String desktopName : desktop.childrenNames()) {
                // node() with a relative path creates any missing levels, so a desktop without
                // windows simply yields no children.
                Preferences windowParent = desktop.node(desktopName + "/state/windows");
                for (String windowName : windowParent.childrenNames()) {
                    Preferences windowNode = windowParent.node(windowName);
                    String className = windowNode.get("class", null);
                    if (className != null && className.equals("com.peltalor.tools.hotquotes.HotQuotesFrame")) {
                        Preferences contentNode = windowNode.node("state/content");
                        //move tabs node
                        if (contentNode.nodeExists("quote.adaptor")) {
                            Preferences quoteAdaptorNode = contentNode.node("quote.adaptor");
                            Preferences tabsNode = quoteAdaptorNode.node("tabs");
                            Preferences newNode = contentNode.node("tabs");
                            move(tabsNode, newNode);
                        }
                        //change orderhandler class name
                        if (contentNode.nodeExists("tabs/action/content/model/orderhandler")) {
                            Preferences orderHandlerNode = contentNode.node("tabs/action/content/model/orderhandler");
                            String masterClass = orderHandlerNode.get("masterclass", null);
                            if (masterClass == null) {
                                Preferences targetNode = orderHandlerNode.node("master");
                                for (String key : orderHandlerNode.keys()) {
                                    targetNode.put(key, orderHandlerNode.get(key, null));
                                    orderHandlerNode.remove(key);
                                }
                                orderHandlerNode.put("masterclass", "com.peltalor.generalgui.ui.orders.DefaultOrderHandler");
                            }
                        }
                    }
                }

            }
        }

        private void perform584to510userConversion() throws BackingStoreException {
            // Looks up the old per-user node named by the static userName; if it exists it becomes
            // the user node, and for XMLPreferences the default user name is passed to
            // setNodeName.
            if (this.productNode.node(USER_NODE_NAME).nodeExists(userName)) {
                this.userNode = this.productNode.node(USER_NODE_NAME).node(userName);

                if (this.userNode instanceof XMLPreferences) {
                    ((XMLPreferences) this.userNode).setNodeName(DEFAULT_USER_NAME);
                }
            }
        }

        private void perform43to50userConversion() throws BackingStoreException {
            // Runs once per profile because an existing dataFeed_FIDES child marks it done. Every
            // top-level Charts key is copied into that child, the originals stay, and FIDES
            // becomes the current provider.
            if (userNode.nodeExists("trading_tools/Charts") && (!userNode.nodeExists("trading_tools/Charts/dataFeed_FIDES"))) {
                Preferences chartsNode = userNode.node("trading_tools/Charts");
                Preferences fidesNode = chartsNode.node("dataFeed_FIDES");
                String value;
                String[] keys = chartsNode.keys();
                for (String key : keys) {
                    value = chartsNode.get(key, null);
                    fidesNode.put(key, value);
                }
                chartsNode.put("CurrentProvider", "FIDES");
            }
        }

        /**
         * For each Position window, rewrites the fills grid columns: the first FillQualifiedLots
         * column becomes FillBoughtLots and a new FillSoldLots column is inserted right after it.
         * Column children are named by numeric index, which parseInt relies on.
         */
        private void perform5xto584userConversion() throws NumberFormatException, BackingStoreException {
            //extract all Fills model
            Preferences desktop = userNode.node("desktop");
            for (String desktopName : desktop.childrenNames()) {
                Preferences windowParent = desktop.node(desktopName + "/state/windows");
                for (String windowName : windowParent.childrenNames()) {
                    Preferences windowNode = windowParent.node(windowName);
                    String className = windowNode.get("class", null);
                    if (className != null && className.equals("com.peltalor.tools.position.PositionFrame")) {
                        Preferences contentNode = windowNode.node("state/content/Position/LEFTRIGHT_SPLITTER/TOPBOTTOM_SPLITTER/FillsGrid/columns");
                        int i = 0;
                        Preferences cNode;
                        int nodeInsertIndex = -1;
                        //look for fillQualified lots and change to boughtLots
                        String[] cNames = contentNode.childrenNames();
                        // i survives the loop: on a match it is the array position of the changed
                        // column, while nodeInsertIndex holds that column's numeric name.
                        for (i = 0; i < cNames.length; i++) {
                            cNode = contentNode.node(cNames[i]);
                            if ("FillQualifiedLots".equals(cNode.get("modelColumn", null))) {
                                cNode.put("modelColumn", "FillBoughtLots");
                                nodeInsertIndex = Integer.parseInt(cNode.name());
                                break;
                            }
                        }
                        //adjust all columns after boughtlots. includes the 2 columns left from the updates.
                        if (nodeInsertIndex >= 0) {
                            //adjust the column numbers.
                            Preferences newNode;
                            // Walks from the last child back to just past the match, so each
                            // column moves into a name already vacated. E.g. children 0 to 4 with
                            // the match at 2: 4 moves to 5, then 3 to 4, leaving 3 free. Only
                            // alignment, width and modelColumn are copied; nodes without
                            // modelColumn stay put.
                            for (int j = cNames.length - 1; j > i; j--) {
                                cNode = contentNode.node(cNames[j]);
                                String columnName = cNode.get("modelColumn", null);
                                if (columnName != null) { //dont touch unsorted nodes, these could have been added in error
                                    newNode = contentNode.node(String.valueOf(Integer.parseInt(cNode.name()) + 1));      //copy entire node to +1
                                    newNode.putInt("alignment", cNode.getInt("alignment", JLabel.LEFT));
                                    newNode.putInt("width", cNode.getInt("width", 10));
                                    newNode.put("modelColumn", cNode.get("modelColumn", columnName));
                                    // Preferences nodes cannot be renamed, so the old index is
                                    // removed once its copy exists.
                                    cNode.removeNode();   //can't rename a node so we delete the old.
                                }
                            }
                            //create the next now that all the others are safe
                            Preferences lNode = contentNode.node(String.valueOf(nodeInsertIndex));
                            // The new column takes alignment and width from the bought-lots
                            // column, defaulting to right-aligned and width 10.
                            newNode = contentNode.node(String.valueOf(nodeInsertIndex + 1));
                            newNode.putInt("alignment", lNode.getInt("alignment", JLabel.RIGHT));
                            newNode.putInt("width", lNode.getInt("width", 10));
                            newNode.put("modelColumn", "FillSoldLots");
                            //increment count
                            int colCount = contentNode.getInt("count", -1);
                            // The count is bumped only when a positive count is stored, e.g. 5
                            // becomes 6; a missing count stays missing.
                            if (colCount > 0) {
                                contentNode.putInt("count", colCount + 1);
                            }
                        }
                    }
                }

            }
        }

        private void perform14BelowUserConversion() throws BackingStoreException {
            // Forces trade and amend confirmations on (value 1) for whichever of the trade ticket,
            // buy and sell nodes exist under the user node.
            if (this.userNode.nodeExists("trading_tools/TradeTicket")) {
                Preferences tradeTicketNode = this.userNode.node("trading_tools/TradeTicket");

                if (tradeTicketNode.getInt("confirmtrades", 1) != 1) {
                }
                tradeTicketNode.putInt("confirmtrades", 1);
                tradeTicketNode.putInt("confirmamends", 1);
            }
            if (this.userNode.nodeExists("trading_tools/BuyTrade")) {
                Preferences buyTradeNode = this.userNode.node("trading_tools/BuyTrade");
                buyTradeNode.putInt("confirmtrades", 1);
                buyTradeNode.putInt("confirmamends", 1);
            }
            if (this.userNode.nodeExists("trading_tools/SellTrade")) {
                Preferences sellTradeNode = this.userNode.node("trading_tools/SellTrade");
                sellTradeNode.putInt("confirmtrades", 1);
                sellTradeNode.putInt("confirmamends", 1);
            }
        }

        private String getCurrentPrefVersion() {
            // A profile with no stored version is treated as 5.8.3, i.e. 50803.
            return getFormattedVersion(loginNode.get("version", "5.8.3"));
        }

        private static PreferencesMigrator getMigrator_to_350() {
            // One migrator is shared until cleanup clears it; the next call then builds a fresh
            // one over the same rule table.
            if (migrator == null) {
                migrator = new PtsPreferencesMigrator_to_350(migrationMap);
            }
            return migrator;
        }

        private void migrate_to_350(Preferences node) throws BackingStoreException {
            // Depth-first: when the migrator returns a target for this node, its keys and children
            // are copied there, then each child is visited.
            Preferences to = getMigrator_to_350().migrate(node);
            if (to != null) {
                move(node, to);
            }
            for (String child : node.childrenNames()) {
                //need to check for existance, since children could get removed...
                if (node.nodeExists(child)) {
                    migrate_to_350(node.node(child));
                }
            }
        }

        private void perform34to35userConversion() throws BackingStoreException {
            // Goes through the static getter, i.e. the active config's user node, and clears the
            // shared migrator afterwards even when there was nothing to migrate.
            Preferences userNode = getUserNode();
            if (userNode != null) {
                migrate_to_350(userNode);
            }
            cleanup();
        }

        private void perform350to35x_userConversion(){
            new PtsPreferenceMigrator_to_35x().migrate(Config.getUserNode());
        }

        private void perform30to31userConversion() throws BackingStoreException {
            // Copies five old top-level subtrees from the user root into the user node; the
            // sources are left in place.
            Preferences from = Preferences.userRoot().node("trading_tools");
            Preferences to = getUserNode().node("trading_tools");
            move(from, to);

            from = Preferences.userRoot().node("api");
            to = getUserNode().node("api");
            move(from, to);

            from = Preferences.userRoot().node("reference_data");
            to = getUserNode().node("reference_data");
            move(from, to);

            from = Preferences.userRoot().node("desktop");
            to = getUserNode().node("desktop");
            move(from, to);

            from = Preferences.userRoot().node("session_preload");
            to = getUserNode().node("session_preload");
            move(from, to);

            cleanup();
        }

        private void perform30to31systemConversion() throws BackingStoreException {

            // Both old login locations are copied into the login node, the second last, so its
            // keys win on a clash.
            Preferences from = Preferences.userRoot().node("/com/peltalor/generalgui/system/user/settings/login");
            Preferences to = loginNode;
            move(from, to);

            from = Preferences.userRoot().node("/com/peltalor/generalgui/user/settings/login");
            to = loginNode;
            move(from, to);

            Preferences users = Preferences.userRoot().node("/com/peltalor/generalgui/user");
            String[] children = users.childrenNames();
            // Each child of the old users node has its settings subtree copied into user/<child>
            // under the product node.
            for (String child : children) {
                from = users.node(child).node("settings");

                to = productNode.node(USER_NODE_NAME).node(child);
                move(from, to);

            }

            cleanup();
        }

        private void cleanup() {
            // Drops the shared migrator so a later conversion starts with a new instance.
            migrator = null;
        }

        private void move(Preferences from, Preferences to) throws BackingStoreException {
            // Copies all keys and, recursively, all children into the target without deleting the
            // source, overwriting existing target keys.
            String[] keys = from.keys();
            String key, value;
            for (int i = 0; i < keys.length; i++) {
                key = keys[i];
                value = from.get(key, null);
                to.put(key, value);
            }
            Preferences childFrom, childTo;
            for (String childName : from.childrenNames()) {
                childFrom = from.node(childName);
                // Compared by reference: a direct child that is the target itself is skipped, so
                // copying a node into its own child does not recurse into the copy.
                if (childFrom != to) {
                    childTo = to.node(childName);
                    move(childFrom, childTo);
                }
            }
        }

        private void perform3xto40userConversion() throws BackingStoreException {
            // Wraps single-panel windows in a tab container: status windows get one hidden Order
            // Book tab holding the old Status subtree, grid windows one Grid tab holding every
            // other content child. Originals are not removed.
            Preferences desktop = this.userNode.node("desktop");
            for (String desktopName : desktop.childrenNames()) {
                Preferences windowParent = desktop.node(desktopName + "/state/windows");
                for (String windowName : windowParent.childrenNames()) {
                    Preferences windowNode = windowParent.node(windowName);
                    String className = windowNode.get("class", null);
                    Preferences contentNode = windowNode.node("state/content");
                    if (className != null && className.equals("com.peltalor.tools.status.StatusFrame")) {
                        Preferences tabNode = contentNode.node("tabs");
                        tabNode.putInt("count", 1);
                        tabNode.put("name.0", "Order Book");
                        tabNode.putInt("selected", -1);
                        tabNode.putBoolean("visible", false);
                        Preferences from = contentNode.node("Status");
                        Preferences to = tabNode.node("Order Book");
                        move(from, to);
                    } else if (className != null && className.equals("com.peltalor.tools.spreadgrid.GrdWindow")) {
                        Preferences tabNode = contentNode.node("tabs");
                        tabNode.putInt("count", 1);
                        tabNode.put("name.0", "Grid");
                        tabNode.putInt("selected", -1);
                        tabNode.putBoolean("visible", false);
                        for (String childName : contentNode.childrenNames()) {
                            // Skipping tabs keeps the new container from being copied into itself.
                            if (!childName.equals("tabs")) {
                                Preferences from = contentNode.node(childName);
                                Preferences to = tabNode.node("Grid/" + childName);
                                move(from, to);
                            }
                        }
                    }
                }
            }
        }
    }

    public static File getApplicationDirectory() {
        // Created on first call with mkdirs, whose result is not checked; later calls return the
        // cached File.
        if (applicationDir == null) {
            String pathname = getApplicationDirectoryPath();
            applicationDir = new File(pathname);
            if (!applicationDir.exists()) {
                applicationDir.mkdirs();
            }
        }
        return applicationDir;
    }

    public static String getApplicationDirectoryPath() {
        // An explicit APPLICATION.DIR wins: a value with no slash or backslash is a folder under
        // the user home, anything else is used as a full path.
        String applicationDirectory = SystemPropertyReader.getJNLPProperty(APPLICATION_DIRECTORY_PROPERTY, null);

        if (applicationDirectory == null) {
            // Side effect: an unset application is fixed to OTHER here, which later calls such as
            // isPTA and getConfigDirectory will see.
            if (app == null) {
                app = PeltalorApplicationID.OTHER;
            }

            applicationDirectory = SystemPropertyReader.getJNLPProperty("com-peltalor-promark-homeDirectory");
            if (applicationDirectory == null && sysBundle != null) {
                try {
                    applicationDirectory = sysBundle.getString("com.peltalor.generalgui.system.settings.homeDirectory");
                } catch (MissingResourceException e) {
                    LOGGER.warn("[getApplicationDirectoryPath] no homeDirectory property found");
                }
            }

            //append the optional directory suffix
            String testFolder = SystemPropertyReader.getJNLPProperty("com.peltalor.promark.homeDirectorySuffix");
            // The suffix is appended only when a base directory was found, e.g. base x with suffix
            // -t gives x-t.
            if ((applicationDirectory != null) && (testFolder != null)) {
                applicationDirectory = applicationDirectory + testFolder;
            }

            if (applicationDirectory == null) {
                // With no configured base the folder is the application name prefixed with a dot,
                // under the user home.
                applicationDirectory = "." + app.toString();
            }

            return getUserHome() + File.separator + applicationDirectory;

        } else {
            if (applicationDirectory.indexOf("/") < 0 && applicationDirectory.indexOf("\\") < 0) // a simple suffix, not a full path
            {
                return getUserHome() + File.separator + applicationDirectory;
            } else // full path already
            {
                return applicationDirectory;
            }
        }
    }

    private static String getUserHome() {
        // The USERPROFILE environment variable is preferred, falling back to the user.home system
        // property.
        Map env = System.getenv();
        String userProfile = (String) env.get(USERPROFILE_DIRECTORY_PROPERTY);
        if (userProfile == null) {
            userProfile = System.getProperty("user.home");
        }
        return userProfile;
    }

    public static File getConfigDirectory() {
        if (configDir == null) {
            // Path fixed on first call as the application directory plus config.
            String pathname = getApplicationDirectoryPath() + File.separator + "config";
            configDir = new File(pathname);
        }

        // Created only for PROMARK, JTRADER and PTA; for any other application, or none, the File
        // is returned without creating it.
        if (app != null) {
            switch (app) {
                case PROMARK:
                case JTRADER:
                case PTA:
                    if (!configDir.exists()) {
                        configDir.mkdirs();
                    }
            }
        }
        return configDir;
    }

    /**
     * Returns the login settings file, located in the "settings-dir" folder
     * if that property is set, otherwise in the config directory.
     */
    public static File getLoginSettingsFile() throws Exception {

        String fileName;
        File folder;

        // An empty settings-dir means the config directory; a non-empty one must already exist or
        // this throws. Only the folder is checked, not login.xml itself.
        String settingsDir = SystemPropertyReader.getJNLPProperty("settings-dir", "");

        if (settingsDir.equals("")) {
            folder = Config.getConfigDirectory();
        } else {
            folder = new File(settingsDir);
            if (!folder.exists()) {
                throw new Exception("Folder specified by \"settings-dir\" property: \" " + settingsDir + "\" does not exist");
            }
        }

        fileName = "login.xml";

        return new File(folder, fileName);
    }

    public static File getLoginSettingsDir() {
        try {
            // Any failure resolving the login file, such as a missing settings-dir folder, is
            // logged and the config directory is used instead.
            File loginSettingFile = getLoginSettingsFile();
            return loginSettingFile.getParentFile();
        } catch (Exception e) {
            LOGGER.error("exception when get the login setting dir, then use config dir instead:", e);
        }
        return Config.getConfigDirectory();
    }

    /**
     * Returns the system settings file, located next to the login settings file.
     */
    public static File getSystemSettingsFile() throws Exception {
        // Shares the login settings file's folder, so it follows settings-dir the same way and
        // throws under the same condition.
        File loginFile = getLoginSettingsFile();

        String systemSettingsFileName = "system.xml";

        return new File(loginFile.getParentFile(), systemSettingsFileName);
    }

    public static File getDisclaimerSettingsFile() throws Exception {
        // Same folder rule and failure case as getSystemSettingsFile.
        File loginFile = getLoginSettingsFile();

        String disclaimerSettingsFileName = "disclaimer.xml";

        return new File(loginFile.getParentFile(), disclaimerSettingsFileName);
    }

    public static String getPreviouslyUsedVersion() {
        // Returns the padded stored version, e.g. 50803; null under the test config, and a
        // NullPointerException if neither init nor initTest has run.
        return config.getStoredVersion();
    }

    public static boolean isOlderThan(double versionToCompare) {
        // versionToCompare must use the padded scale, e.g. 50804 for 5.8.4, not 5.84. Any failure,
        // including a null stored version, counts as older.
        try {
            String storedVersion = getPreviouslyUsedVersion();
            double d = Double.parseDouble(storedVersion);

            return (d < versionToCompare);
        } catch (Exception e) {
            /*
             * could not parse into a double, so assume its really old
             */
            return true;
        }
    }

    /**
     * return either PROD, TEST or DEMO preference node name
     */
    public static String getEnvironmentNode() {
        // Live wins over everything; otherwise demo is chosen only when demo is true and test is
        // not, and every other case falls to test. E.g. live false with demo and test both true
        // gives pts_test, and all flags unset also give pts_test.
        boolean live = isLive();
        boolean test = "true".equalsIgnoreCase(SystemPropertyReader.getJNLPProperty(TEST_PROPERTY));
        boolean demo = "true".equalsIgnoreCase(SystemPropertyReader.getJNLPProperty(DEMO_PROPERTY));

        String environment = LIVE_NODE_NAME;
        if (!live) {
            if (demo) {
                environment = DEMO_NODE_NAME;
            }
            if (test || (!demo)) {
                environment = TEST_NODE_NAME;
            }
        }
        return environment;
    }

    /**
     * check if the current application is FIX Gateway.
     */
    public static boolean isFixGateway() {
        return (Config.getApplication() == PeltalorApplicationID.FIXGW);
    }


    public static boolean allowPermissionCheck() {
        boolean allowed;
        // True only for FIXGW and JAPI_ADAPTER; every other application gives false.
        switch (Config.getApplication()) {
            case FIXGW:
            case JAPI_ADAPTER:
                allowed = true;
                break;
            default:
                allowed = false;
        }
        return allowed;
    }
}
