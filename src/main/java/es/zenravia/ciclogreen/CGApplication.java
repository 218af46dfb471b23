/*
 * Process-wide Application singleton that restores the logged-in user from shared preferences at
 * startup and opens the local cache database in a background task. It also sets up the image
 * loader, the sender thread, Places, Facebook app events, the security provider and, if enabled,
 * activity recognition. Afterwards screens use it as a shared hub: the user, company, carpooling
 * data, reward filter and token live in fields, are reloaded lazily from JSON in preferences, and
 * each setter writes both. Tracking binds and starts LocationService in mode 0 or 1, and the first
 * restart runs only when the database task finishes. Many alias methods delegate to a few core
 * getters.
 */
package es.zenravia.ciclogreen;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import es.zenravia.ciclogreen.model.activity.ActivityType;
import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.d.c.DataRepository;
import es.zenravia.ciclogreen.e.Account;
import es.zenravia.ciclogreen.e.CarpoolingInfo;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.model.company.CompanySaasConfig;
import es.zenravia.ciclogreen.model.Record;
import es.zenravia.ciclogreen.model.activity.TimedCount;
import es.zenravia.ciclogreen.e.RewardFilter;
import es.zenravia.ciclogreen.e.TripCache;
import es.zenravia.ciclogreen.user.User;
import es.zenravia.ciclogreen.e.UserPreferences;
import es.zenravia.ciclogreen.model.Route;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.e.y0.TripListener;
import es.zenravia.ciclogreen.sync.ActivitySender;
import es.zenravia.ciclogreen.cache.tracking.ActivityTracker;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.sections.Stage;
import es.zenravia.ciclogreen.service.firebase.FirebaseTokenManager;
import es.zenravia.ciclogreen.service.location.LocationService;
import es.zenravia.ciclogreen.service.location.a.LocationRegistry;
import es.zenravia.ciclogreen.service.location.recognition.ActivityRecognitionManager;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class CGApplication extends MultiDexApplication{

    /**
     * Assigned at the start of onCreate; getInstance returns null before the Application has been
     * created.
     */
    private static CGApplication sInstance = null;

    //Variables ciclogreen api
    private String appToken; // Token para la utilizacion de la api
    /**
     * Null means either not yet loaded or nobody logged in; getUser retries the preference read on
     * every call while it stays null.
     */
    private User user = null;
    private List<Record> legalDocuments;
    public boolean isDialogShown;
    public boolean isNotificationShown;
    private Company company = null;
    private CarpoolingInfo carpooling = null;
    private RewardFilter rewardFilter = null;
    /**
     * Kept only in memory, unlike the company, carpooling, reward filter and token, which setters
     * also write to preferences.
     */
    private UserPreferences preferences = new UserPreferences();
    public PlacesClient placesClient;
    private FirebaseTokenManager pushService;

    //Tracking
    synchronized Tracker getAnalyticsTracker() {
        // Created on first use and then reused; the method is synchronized, so two threads asking
        // at once still share one tracker.
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance(this).newTracker("");
        }
        return analyticsTracker;
    }
    private Tracker analyticsTracker;

    //TripRecording
    public ActivityType activityType = null;
    private ActivityRecognitionManager activityRecognizer;

    public int pendingCount = 0;
    public int retryCount = 0;
    private DataRepository repository;

    // Variables para el control del servicio de Localizacion
    private LocationService locationService;
    /**
     * Set true only when LocationService itself connects and reset on disconnect; onTerminate
     * checks it before unbinding.
     */
    private boolean isServiceBound = false;
    /**
     * getLocations and getAutomaticLocations hand out this same list, so callers read and change
     * one shared instance.
     */
    private List<Location> locations = new ArrayList<>();

    //ViewState
    public Stage viewState;

    public BaseActivity currentActivity;
    private Dialog sessionLostDialog;
    private Dialog userInactiveDialog;

    /**
     * FIFO queue: addPendingEvents appends at the tail and pollPendingEvent takes from the head.
     */
    private Queue<TimedCount> pendingEvents = new LinkedList<>();

    private List<TrackedActivity> trips = new ArrayList<>();
    TrackedActivity selectedTrip = null;
    Route activeRoute = null;

    /**
     * Built in onCreate; getTripTracker also builds one if it is still null.
     */
    private ActivityTracker tripTracker;  // Instancia global para el grabado de viajes.

    private AppEventsLogger accessTokenTracker;

    private ActivitySender statsManager;

    /**
     * Either DatabaseInitTask (on its worker thread) or getDatabase creates it, whichever runs
     * first; the other reuses it.
     */
    private CacheManager database; // Base de datos

    /**
     * After onCreate this is the same object as statsManager, so queueExercise, saveAccount and
     * getStatsManager all reach one thread.
     */
    private ActivitySender locationThread;

    private static final String TAG = CGApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so anything reached from the rest of onCreate can already use getInstance.
        sInstance=this;

        // Must exist before DatabaseInitTask finishes, because restartLocationService then calls
        // hasActivePersonal and hasActiveCompany through it.
        repository = new DataRepository(this);

        String userJSON = PreferencesUtils.getString(this, "ciclogreen_user_json");
        // An empty string is what setUser stores for a null user, so it is treated like a missing
        // key.
        if (userJSON != null && !userJSON.isEmpty()) {
            try {
                // On malformed JSON the error is reported and user stays null; getUser will try
                // the same stored text again later.
                user = new User(new JSONObject(userJSON));
            } catch (JSONException e) {
                ErrorLogger.report(e);
            }
        }

        // Runs asynchronously; its onPostExecute calls restartLocationService, so location
        // tracking starts only after the database step has finished, whether it succeeded or not.
        new DatabaseInitTask(this).execute();
        initImageLoader();

        // Iniciamos el Recibidor de informaci√≥n de localizacion
        locationThread = new ActivitySender();
        // The thread runs until onTerminate sets its stop flag and interrupts it.
        locationThread.start();  // Iniciamos el Thread

        // Aliased so getStatsManager returns this running thread instead of creating a new one.
        statsManager = locationThread;

        tripTracker = new ActivityTracker(this);

        // Besides filling the legal list, this resets the dialog, notification, carpooling and
        // notification-enabled flags to false.
        initLegalDocuments();
        // Initialize the SDK
        if (!Places.isInitialized()) {

            String encodedData = "QUl6YVN5RHI3dS04cVpRbkNBY2p5djNHT29zbmJFN3lkLVg4Q2R3";
            // The embedded Base64 text is decoded to bytes and turned into a string with the
            // platform default charset; that string is the key given to Places.initialize.
            byte[] data = Base64.decode(encodedData, Base64.DEFAULT);
            String apiKey = new String(data);
            Places.initialize(getApplicationContext(), apiKey);

            // Create a new PlacesClient instance
            placesClient = Places.createClient(this);
        }

        pushService = new FirebaseTokenManager(this);

        //Tracking login FB
        FacebookSdk.fullyInitialize();
        // Activation runs first; automatic event logging is then switched off, app-event logging
        // is turned on for the SDK's debug output, and the logger kept in accessTokenTracker is
        // used for explicit events.
        AppEventsLogger.activateApp(this);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        accessTokenTracker = AppEventsLogger.newLogger(this);

        //Install new security provider
        installSecurityProvider();

        //Activity recognizer
        activityRecognizer = new ActivityRecognitionManager(this);
        // Same preference key that startAutomaticDetection and stopAutomaticDetection write, so
        // recognition resumes after a restart only if the user left it on.
        boolean automaticDetectionEnabled = PreferencesUtils.getBoolean(this, "ciclogreen_pref_automatic_detection");
        if (automaticDetectionEnabled) {
            activityRecognizer.start(null, null);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the check.
        if (isServiceBound) {
            unbindService(locationServiceConnection);
        }
        // The stop flag is set first, then interrupt breaks any sleep or wait the thread is in.
        locationThread.setStopped(true);
        locationThread.interrupt();
        database.closeDatabase();
    }

    /**
     * Inicializa las distintas configuraciones necesarias para el ImageLoader
     */
    private void initImageLoader() {
        // Any exception while building the configuration is logged and reported, and ImageLoader
        // is then left uninitialized.
        try {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            // The default_user drawable is shown both while an image loads and when the URI is
            // empty.
            builder.showImageOnLoading(R.drawable.default_user);
            builder.showImageForEmptyUri(R.drawable.default_user);
            DisplayImageOptions options = builder.build();

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
            config.defaultDisplayImageOptions(options);
            // LIFO makes the most recently requested image load first.
            QueueProcessingType processingOrder = QueueProcessingType.LIFO;
            config.tasksProcessingOrder(processingOrder);
            // Decoded images are capped at 240 by 400 pixels in memory, and the disk cache uses
            // the same cap with no bitmap processor.
            config.memoryCacheExtraOptions(240, 400);
            config.diskCacheExtraOptions(240, 400, null);
            // At most seven images are loaded in parallel.
            config.threadPoolSize(7);
            config.tasksProcessingOrder(processingOrder);
            // Keeps a single size per image URI in the memory cache instead of one entry per
            // requested size.
            config.denyCacheImageMultipleSizesInMemory();
            ImageLoaderConfiguration configuration = config.build();
            ImageLoader.getInstance().init(configuration);
        } catch (Exception e) {
            Logger.error(TAG, "--> onCreate: " + e.getMessage());
            ErrorLogger.report(e);
        }
    }

    private void initLegalDocuments() {
        legalDocuments = new ArrayList<>();
        // Each Record holds a title string resource, an icon, a PDF file name and the URL read
        // from string resources.
        legalDocuments.add(new Record(R.string.legal_title_general, R.drawable.ic_legal_policy,
                "Ciclogreen_Legal_Notice.pdf", getResources().getString(R.string.url_policy_legal)));
        legalDocuments.add(new Record(R.string.legal_title_privacy_policy, R.drawable.ic_legal_privacy_policy,
                "Ciclogreen_Privacy_Policy.pdf", getResources().getString(R.string.url_policy_privacy)));
        legalDocuments.add(new Record(R.string.legal_title_cookies_policy, R.drawable.ic_legal_cookie_policy,
                "Ciclogreen_Cookies_Policy.pdf", getResources().getString(R.string.url_policy_cookies)));
        isDialogShown = false;
        isNotificationShown = false;
        hasCarpoolingEnabled = false;
        hasNotificationsEnabled = false;
    }

    private void installSecurityProvider() {
        try {
            // Installation is asynchronous and its callbacks only log; only exceptions thrown
            // while starting it reach the catch below.
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    Logger.debug(TAG, "PROVIDER SECURITY New security provider installed.");
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                    Logger.error(TAG, "PROVIDER SECURITY New security provider install failed.");
                }
            });
        } catch (Exception ex) {
            Logger.error(TAG, "Unknown issue trying to install a new security provider");
            ErrorLogger.report(ex);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static CGApplication getInstance(){
        return sInstance;
    }

    public Route getActiveRoute() {
        return activeRoute;
    }

    public ActivityRecognitionManager getActivityRecognizer() {return activityRecognizer;}

    public RewardFilter getRewardFilter () {
        // Loads from preferences on first use; if nothing is stored or parsing fails, a default
        // RewardFilter is created, so this never returns null.
        if (rewardFilter != null) return rewardFilter;
        String rewardFilterJSON = PreferencesUtils.getString(this, "ciclogreen_rewardfilter_json");
        if (rewardFilterJSON != null && !rewardFilterJSON.isEmpty()) {
            try {
                rewardFilter = new RewardFilter(new JSONObject(rewardFilterJSON));
            } catch (JSONException e) {
                ErrorLogger.report(e);
            }
        }
        if (rewardFilter == null) rewardFilter = new RewardFilter();
        return rewardFilter;
    }

    public String getAppToken() {
        // Only a non-empty stored token is cached; otherwise appToken stays null and the next call
        // reads preferences again.
        if (appToken == null) {
            String appTokenStr = PreferencesUtils.getString(this, "ciclogreen_app_token");
            if (appTokenStr != null && !appTokenStr.isEmpty()) {
                appToken = appTokenStr;
            }
        }
        return appToken;
    }

    public CompanySaasConfig getCompanySettings() {
        // Falls back to a new, empty CompanySaasConfig when there is no company or it has no
        // settings; getCompany caches after its first successful load.
        if (getCompany() != null && getCompany().getSettings() != null) return getCompany().getSettings();
        else return new CompanySaasConfig();
    }

    /**
     * Sends a screen view hit to Google Analytics.
     *
     * @param screenName the screen's name.
     */
    public void trackScreen(String screenName) {
        // Each call sets the screen name on the shared tracker and sends one screen-view hit.
        Tracker tracker = getAnalyticsTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public User getUser() {
        // Same load path as onCreate, used when the field is still null, for example after logout
        // or a failed parse.
        if (this.user != null) return this.user;
        String userJSON = PreferencesUtils.getString(this, "ciclogreen_user_json");
        if (userJSON != null && !userJSON.isEmpty()) {
            try {
                this.user = new User(new JSONObject(userJSON));
            } catch (JSONException e) {
                ErrorLogger.report(e);
            }
        }
        return this.user;
    }

    public boolean hasCompanySettings() {
        return getCompany() != null && getCompany().getSettings() != null;
    }

    public boolean hasActiveCompany() {
        // A missing account or one marked disabled both count as inactive; hasActivePersonal
        // applies the same rule to the personal account.
        Account c = getRepository().getCompanyAccount();
        return c != null && !c.isDisabled();
    }

    public boolean hasActivePersonal() {
        Account a = getRepository().getPersonalAccount();
        return a != null && !a.isDisabled();
    }

    /**
     * Clears the session in layers: push topics are unsubscribed before preferences are wiped, and
     * then the setters rewrite the stored user, company, carpooling and token keys. Location
     * updates stop and the service restarts in mode 0. Registry entries for both accounts are
     * removed, the trip cache is emptied, recognition stops and the database is reset.
     */
    public void logout() {
        user = null;
        pushService.unsubscribeFromSavedTopics();
        PreferencesUtils.clearPreferences(this);
        com.facebook.login.LoginManager.getInstance().logOut();
        user = null;
        company = null;
        carpooling = null;
        rewardFilter = null;
        appToken = null;
        // Passing null makes the setter store an empty user JSON, which every loader treats as
        // logged out.
        setUserWithPassword(null, "");
        setCompany(null);
        setCarpooling(null);
        setAppToken(null);
        hasCarpoolingEnabled = false;
        hasNotificationsEnabled = false;
        isDialogShown = false;
        isNotificationShown = false;
        // Stops updates on the current service before startLocationService rebinds it in mode 0.
        if (getLocationService() != null) getLocationService().stopLocationUpdates();
        this.startLocationService(0);
        LocationRegistry.remove(getRepository().getPersonalAccount());
        LocationRegistry.remove(getRepository().getCompanyAccount());
        TripCache.getInstance().setTrips(new ArrayList<>());
        TripCache.getInstance().setEvents(new ArrayList<>());
        activityRecognizer.stop();
        getDatabase().resetDatabase();
    }

    public void saveAccount(Account a) {
        // Hands the account to the sender thread's queue instead of saving it on the caller's
        // thread.
        locationThread.enqueue(a);
    }

    public void setPushToken(String newToken) {
        pushService.sendFcmToken(newToken);
    }

    public void setCarpooling(CarpoolingInfo carpooling) {
        // A null value is stored as an empty string, which getCarpooling treats as absent;
        // setCompany, setRewardFilter and setUser follow the same rule.
        this.carpooling = carpooling;
        // Guardamos el carpooling en las preferencias compartidas
        PreferencesUtils.putValue(this, "ciclogreen_carpooling_json", carpooling != null ? carpooling.toJson().toString() : "");
    }

    public void setCompany(Company company) {
        this.company = company;
        PreferencesUtils.putValue(this, "ciclogreen_company_json", company != null ? company.getJson().toString() : "");
    }

    public void setPreferences(UserPreferences preferences) {
        this.preferences = preferences;
    }

    public void setTrips(List<TrackedActivity> trips) {
        this.trips = trips;
    }

    public void setSelectedTrip(TrackedActivity trip) {
        this.selectedTrip = trip;
    }

    public void setActiveRoute(Route activeRoute) {
        this.activeRoute = activeRoute;
    }

    public void setRewardFilter(RewardFilter rFilter) {
        this.rewardFilter = rFilter;
        PreferencesUtils.putValue(this, "ciclogreen_rewardfilter_json", rFilter != null ? rFilter.toJson().toString() : "");
    }

    public void setAppToken(String newToken) {
        this.appToken = newToken;
        // Unlike the JSON setters, the token is written as given, including null.
        PreferencesUtils.putValue(this, "ciclogreen_app_token", newToken);
    }

    public void setUser(User user) {
        this.user = user;
        PreferencesUtils.putValue(this, "ciclogreen_user_json", user != null ? user.toJson().toString() : "");
    }

    public void setUserWithPassword(User user, String password) {
        this.user = user;
        // Writes the same user key as setUser.
        PreferencesUtils.putValue(this, "ciclogreen_user_json", user != null ? user.toJson().toString() : "");
        // The password is sent to the server only; any copy an earlier version kept is cleared.
        PreferencesUtils.putValue(this, "ciclogreen_user_password", "");
    }

    /**
     * Service location connection, used to bind the location service
     */
    private ServiceConnection locationServiceConnection = new ServiceConnection() {

        // The class name is checked before casting, so only a LocalBinder from LocationService is
        // unwrapped; any other component is only logged.
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.debug(TAG, "Lanzando servicio en modo : " + className.getClassName());
            if (className.getClassName().equals(LocationService.class.getName())) {

                LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
                locationService = binder.getService();
                isServiceBound = true;
            }
            else {
                Logger.error(TAG, "No se ha identificado proveedor de servicio GPS");
            }
        }

        // Clearing both fields makes isTrackingActive false and getLocationService null until the
        // next connection.
        public void onServiceDisconnected(ComponentName arg0) {
            isServiceBound = false;
            locationService = null;
        }
    };

    /**
     * Mode 1 starts the service in the foreground, mode 0 starts it normally, and the mode travels
     * to the service as the startServiceMode extra. Since API 26 a plain startService from the
     * background throws IllegalStateException, so mode 0 starts it only while a matching process
     * is in the foreground. For example, restartLocationService with network and an active account
     * passes 1.
     */
    public void startLocationService(int mode){
        // The current service's onDestroy is run directly before binding again with the new mode.
        if (locationService != null) locationService.onDestroy();
        Intent serviceIntent = new Intent(this, LocationService.class);
        serviceIntent.putExtra("startServiceMode", mode);
        // Without BIND_AUTO_CREATE the binding connects only once the service exists, which the
        // start calls below provide.
        bindService(serviceIntent, locationServiceConnection, Context.BIND_IMPORTANT); // Bind the service;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mode==1) {
                Logger.debug("Foreground App", "[startMyLocationServiceFused] startForeground");
                startForegroundService(serviceIntent);
            }
            else {
                Logger.debug("Foreground App", "[startMyLocationServiceFused] startForeground OP2");
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Every running process is checked; each foreground one whose name contains the
                // literal fragment triggers startService, and starting a running service only
                // delivers another start command.
                for(ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()){
                    if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                        // app is in foreground
                        Logger.debug("Foreground App", appProcess.processName);
                        if (appProcess.processName.contains("ciclogreen")) {
                            startService(serviceIntent);
                        }
                    }
                }
            }
        } else {
            Logger.debug("Foreground App", "[startMyLocationServiceFused] startService");
            startService(serviceIntent);
        }
    }

    /**
     * Logs out first, then shows the dialog only if none is showing, so repeated calls do not
     * stack dialogs; confirming opens LoginActivity with CLEAR_TOP.
     */
    public void showSessionLostDialog(BaseActivity activity) {
        final BaseActivity a = activity;
        getInstance().logout();
        if (sessionLostDialog == null || !sessionLostDialog.isShowing()) {
            sessionLostDialog = a.showDialog(getString(R.string.session_lost_advice), new OnActionListener() {
                @Override
                public void onAction() {
                    Intent intent = new Intent(a, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    a.startActivity(intent);
                }
            });
        }
    }

    /**
     * Same flow as the session-lost dialog, but confirming does not open LoginActivity again when
     * the caller already is one.
     */
    public void showUserInactiveDialog(BaseActivity activity) {
        final BaseActivity a = activity;
        getInstance().logout();
        if (userInactiveDialog == null || !userInactiveDialog.isShowing()) {
            userInactiveDialog = a.showDialog(getString(R.string.user_inactive), new OnActionListener() {
                @Override
                public void onAction() {
                    if (!(a instanceof LoginActivity)){
                        Intent intent = new Intent(a, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        a.startActivity(intent);
                    }
                }
            });
        }
    }

    public void restartLocationService() {
        // Mode 1 needs both network and an active personal or company account; every other case,
        // including no network, uses mode 0.
        if(NetworkUtils.isConnected(this)) {
            if (hasActivePersonal() || hasActiveCompany()) {
                this.startLocationService(1);
            } else this.startLocationService(0);
        }
        else {
            this.startLocationService(0);
        }
    }

    /**
     * Returns null once the queue is empty.
     */
    public TimedCount pollPendingEvent() {
        return pendingEvents.poll();
    }

    public void addPendingEvents(List<TimedCount> events) {
        pendingEvents.addAll(events);
    }

    public List<Record> getLegalDocuments() {
        return legalDocuments;
    }

    public LocationService getLocationService(){
        return locationService;
    }

    public List<Location> getLocations(){
        return locations;
    }

    /**
     * Reset to false by initLegalDocuments and logout; nothing shown here sets them true.
     */
    public boolean hasCarpoolingEnabled;
    public boolean hasNotificationsEnabled;

    public CarpoolingInfo getCarpooling() {
        // Same cache-or-load rule as getUser: a parse error leaves the field null and the stored
        // JSON is tried again next call.
        if (this.carpooling != null) return this.carpooling;
        String carpoolingJSON = PreferencesUtils.getString(this, "ciclogreen_carpooling_json");
        if (carpoolingJSON != null && !carpoolingJSON.isEmpty()) {
            try {
                this.carpooling = new CarpoolingInfo(new JSONObject(carpoolingJSON));
            } catch (JSONException e) {
                ErrorLogger.report(e);
            }
        }
        return this.carpooling;
    }

    public Company getCompany() {
        // Cached after the first successful parse; loadStyle sets the field back to null to force
        // a fresh read.
        if (this.company != null) return this.company;
        String companyJSON = PreferencesUtils.getString(this, "ciclogreen_company_json");
        if (companyJSON != null && !companyJSON.isEmpty()) {
            try {
                this.company = new Company(new JSONObject(companyJSON));
            } catch (JSONException e) {
                ErrorLogger.report(e);
            }
        }
        return this.company;
    }

    public UserPreferences getPreferences() {
        return preferences;
    }

    public DataRepository getRepository() {
        return  repository;
    }

    public List<TrackedActivity> getTrips(){
        return trips;
    }

    public void onTripEvent(TripListener tripEvent) {
        // Implementar
    }

    public TrackedActivity getSelectedTrip() {
        return selectedTrip;
    }

    public CacheManager getDatabase() {
        // Shares the field with DatabaseInitTask, so whichever runs first creates the
        // CacheManager.
        if (database == null) database = new CacheManager(this);
        return database;
    }

    public FirebaseTokenManager getPushService() {
        return this.pushService;
    }

    public ActivityTracker getTripTracker(){
        // Normally the instance from onCreate; this only covers a null field.
        if (tripTracker == null) tripTracker = new ActivityTracker(this);
        return tripTracker;
    }

    public AppEventsLogger getAccessTokenTracker() {
        return accessTokenTracker;
    }

    public ActivitySender getStatsManager() {
        // Normally returns the sender thread set in onCreate; a fallback instance created here is
        // not started.
        if (statsManager == null) statsManager = new ActivitySender();
        return statsManager;
    }

    // Session state shared by the screens
    public Stage currentStage = Stage.THIRD;
    public Stage stage;
    public es.zenravia.ciclogreen.group.base.BaseFragment currentFragment;
    public boolean fromNotification;
    public boolean hideBackButton;
    public boolean offboardingMode;
    public boolean pushReceived;
    public boolean returnToListOnBack;
    public int challengeFilter;
    public long journeyDate;
    private es.zenravia.ciclogreen.model.company.Config config;
    private es.zenravia.ciclogreen.notifications.NotificationHelper notificationHelper;
    private List<es.zenravia.ciclogreen.model.badge.BadgeWithLevels> unlockedBadges = new ArrayList<>();

    /** The colours of the current company, else of the user, else the defaults. */
    public es.zenravia.ciclogreen.model.company.Style getStyle() {
        // When neither the company nor the user has a style, a new default Style is built on each
        // call, so changes to it are not kept.
        if (getCompany() != null && getCompany().getStyle() != null) return getCompany().getStyle();
        if (getUser() != null && getUser().getStyle() != null) return getUser().getStyle();
        return new es.zenravia.ciclogreen.model.company.Style();
    }

    /**
     * These twelve aliases all return getStyle.
     */
    public es.zenravia.ciclogreen.model.company.Style getAppConfig() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getAppStyle() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getAppTheme() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getAppColors() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getBranding() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getColorConfig() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getColorScheme() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getColorTheme() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getColors() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getCompanyStyle() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getConfiguration() { return getStyle(); }
    public es.zenravia.ciclogreen.model.company.Style getThemeConfig() { return getStyle(); }

    /** What the second tab shows: "carpooling" or the activities. */
    public String getAppMode() {
        // Returns an empty string when there is no company or it has no main section.
        return getCompany() != null && getCompany().getMainAppSection() != null ? getCompany().getMainAppSection() : "";
    }

    public String getColorPrimary() {
        return getStyle().getPrimaryColor();
    }

    public boolean isDarkMode() {
        return false;
    }

    /** The style is read from the stored company on each call, so a reload drops the cached one. */
    public void loadStyle() {
        company = null;
    }

    /**
     * Both refreshCompanyStyle and resetSession only drop the cached company; no other session
     * state is cleared.
     */
    public void refreshCompanyStyle() {
        loadStyle();
    }

    public void resetSession() {
        loadStyle();
    }

    public void onFragmentCreated() {
        // Lets the next screen show a dialog again after a fragment is created.
        isDialogShown = false;
    }

    // Analytics: screen views go to Google Analytics, events to Firebase.
    public CGApplication getAnalytics() { return this; }
    public CGApplication getTracker() { return this; }
    public CGApplication getEventTracker() { return this; }

    public void logScreen(String screenName) { trackScreen(screenName); }
    public void sendScreen(String screenName) { trackScreen(screenName); }
    /**
     * Screen views go through trackScreen, while these events go through the push service's log
     * methods; trackRewardClaim is an alias of trackClaimReward.
     */
    public void trackEvent(String event) { pushService.logClickEvent(event); }
    public void trackCreateGroup() { pushService.logGroupAddEvent(); }
    public void trackEditGroup() { pushService.logClickEvent("Editar_Grupo"); }
    public void trackClaimReward() { pushService.logRewardRedeemEvent(); }
    public void trackRewardClaim() { trackClaimReward(); }
    public void trackShareReward() { pushService.logClickEvent("Compartir_Recompensa"); }
    public void trackBookingCancel() { pushService.logDeleteBookingEvent(); }
    public void trackBookingGiveBack() { pushService.logBookingReturnEvent(); }

    /** Prefix of the company's resources under the mobile api. */
    public CGApplication getApiConfig() { return this; }

    public String getBasePath() {
        // A company whose id is 42 gives "company/42"; with no company the prefix is just
        // "company".
        return getCompany() != null ? "company/" + getCompany().getId() : "company";
    }

    /**
     * Token aliases read and write the same cached and stored value as getAppToken and
     * setAppToken.
     */
    public String getToken() { return getAppToken(); }
    public String getTokenApp() { return getAppToken(); }
    public void setToken(String token) { setAppToken(token); }

    public User getCurrentUser() { return getUser(); }
    public User getBaseUser() { return getUser(); }
    public User getUserStats() { return getUser(); }

    /**
     * The password only reaches setUserWithPassword, which does not store it.
     */
    public void saveUser(User user, String password) {
        setUserWithPassword(user, password);
    }

    /** The company of the logged user; null when nobody is logged in. */
    public Company getSession() {
        // Returns null whenever no user is loaded, even if a company is still stored.
        return getUser() != null ? getCompany() : null;
    }

    public void updateCompany(Company company) {
        setCompany(company);
    }

    public CompanySaasConfig getSettings() {
        return getCompanySettings();
    }

    public void setConfig(es.zenravia.ciclogreen.model.company.Config config) {
        this.config = config;
    }

    public void clearSession() {
        logout();
    }

    /**
     * Both handlers log out before showing their dialog: onNoLogin shows the session-lost one,
     * onLoginChanged the user-inactive one.
     */
    public void onNoLogin(BaseActivity activity) {
        showSessionLostDialog(activity);
    }

    public void onLoginChanged(BaseActivity activity) {
        showUserInactiveDialog(activity);
    }

    public void sendFcmToken(String token) {
        pushService.sendFcmToken(token);
    }

    public List<Record> getGroups() {
        return getLegalDocuments();
    }

    public es.zenravia.ciclogreen.notifications.NotificationHelper getNotificationHelper() {
        // Created on first use and reused afterwards; getNotifications returns the same instance.
        if (notificationHelper == null) notificationHelper = new es.zenravia.ciclogreen.notifications.NotificationHelper(this);
        return notificationHelper;
    }

    public es.zenravia.ciclogreen.notifications.NotificationHelper getNotifications() {
        return getNotificationHelper();
    }

    public CacheManager getCacheManager() { return getDatabase(); }

    public ActivityTracker getTrackManager() { return getTripTracker(); }
    public LocationService getTrackingService() { return getLocationService(); }
    public ActivitySender getSyncManager() { return getStatsManager(); }

    public List<Location> getAutomaticLocations() {
        return getLocations();
    }

    public boolean isAutomaticDetectionActive() {
        // Reads the same key that onCreate checks at startup.
        return PreferencesUtils.getBoolean(this, "ciclogreen_pref_automatic_detection");
    }

    public boolean isTrackingActive() {
        // True only between a LocationService connection and its disconnection.
        return isServiceBound && locationService != null;
    }

    public void startAutomaticDetection() {
        // The flag is persisted before recognition starts, so onCreate restores the same choice on
        // the next launch.
        PreferencesUtils.putValue(this, "ciclogreen_pref_automatic_detection", true);
        activityRecognizer.start(null, null);
    }

    public void stopAutomaticDetection() {
        PreferencesUtils.putValue(this, "ciclogreen_pref_automatic_detection", false);
        activityRecognizer.stop();
    }

    public void startTracking() {
        // startTracking forces foreground mode 1 and stopTracking mode 0, while restartTracking
        // and reconnectTracking pick the mode from network and account state.
        startLocationService(1);
    }

    public void stopTracking() {
        startLocationService(0);
    }

    public void restartTracking() {
        restartLocationService();
    }

    public void reconnectTracking() {
        restartLocationService();
    }

    /** Queues an exercise for the sender thread. */
    public void queueExercise(TrackedActivity activity) {
        // Same queue as saveAccount, handled on the sender thread.
        locationThread.enqueue(activity);
    }

    public void setUnlockedBadges(List<es.zenravia.ciclogreen.model.badge.BadgeWithLevels> badges) {
        // The list is copied, so later changes to the caller's list do not affect it; null becomes
        // an empty list.
        this.unlockedBadges = badges != null ? new ArrayList<>(badges) : new ArrayList<>();
    }

    /** Takes the next badge still to be shown, or null. */
    public es.zenravia.ciclogreen.model.badge.BadgeWithLevels getNextUnlockedBadge() {
        // Removes from the front, so badges come out in the order given and each is returned once.
        return unlockedBadges.isEmpty() ? null : unlockedBadges.remove(0);
    }

    /**
     * Creates or reopens the CacheManager off the main thread, then triggers the first location
     * service start.
     */
    private class DatabaseInitTask extends AsyncTask<Void, Object, Boolean> {
        private Context context;

        public DatabaseInitTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // A fresh instance is created when none exists, otherwise the existing one is
                // reopened; any exception is reported and the task returns false.
                if (database == null) {
                    database = new CacheManager(this.context);
                }
                else {
                    database.openDatabase();
                }
            } catch (Exception e) {
                Logger.error(TAG, "Error loading database.");
                ErrorLogger.report(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread and restarts location tracking whatever the result was.
            super.onPostExecute(result);

            Logger.debug(TAG, "[EEEEE] InitDatabaseTask");
            restartLocationService();
        }
    }
}
