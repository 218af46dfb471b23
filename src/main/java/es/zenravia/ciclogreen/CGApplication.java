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

import com.facebook.h0.g_2;
import com.facebook.o;
import com.facebook.y;
import com.google.android.gms.analytics.f_2;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import es.zenravia.ciclogreen.c.f.ActivityType;
import es.zenravia.ciclogreen.d.AppDatabase;
import es.zenravia.ciclogreen.d.c.DataRepository;
import es.zenravia.ciclogreen.e.Account;
import es.zenravia.ciclogreen.e.CarpoolingInfo;
import es.zenravia.ciclogreen.e.Company;
import es.zenravia.ciclogreen.e.CompanySettings;
import es.zenravia.ciclogreen.e.LegalDocument;
import es.zenravia.ciclogreen.e.QueuedEvent;
import es.zenravia.ciclogreen.e.RewardFilter;
import es.zenravia.ciclogreen.e.TripCache;
import es.zenravia.ciclogreen.e.User;
import es.zenravia.ciclogreen.e.UserPreferences;
import es.zenravia.ciclogreen.e.y0.ActiveRoute;
import es.zenravia.ciclogreen.e.y0.Trip;
import es.zenravia.ciclogreen.e.y0.TripListener;
import es.zenravia.ciclogreen.f.LocationThread;
import es.zenravia.ciclogreen.f.c.SyncManager;
import es.zenravia.ciclogreen.f.e.TripTracker;
import es.zenravia.ciclogreen.g.CrashReporter;
import es.zenravia.ciclogreen.g.NetworkUtils;
import es.zenravia.ciclogreen.g.PreferenceStore;
import es.zenravia.ciclogreen.g.h0.CacheManager;
import es.zenravia.ciclogreen.g.i0.Logger;
import es.zenravia.ciclogreen.h.d.DialogCallback;
import es.zenravia.ciclogreen.h.e.q0.ViewState;
import es.zenravia.ciclogreen.service.firebase.PushService;
import es.zenravia.ciclogreen.service.location.LocationService;
import es.zenravia.ciclogreen.service.location.a.LocationRegistry;
import es.zenravia.ciclogreen.service.location.recognition.ActivityRecognizer;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.activities.a.BaseActivity;

import f.q.b;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class CGApplication extends b{

    private static CGApplication sInstance = null;

    //Variables ciclogreen api
    private String appToken; // Token para la utilizacion de la api
    private User user = null;
    private List<LegalDocument> legalDocuments;
    public boolean isDialogShown;
    public boolean isNotificationShown;
    private Company company = null;
    private CarpoolingInfo carpooling = null;
    private RewardFilter rewardFilter = null;
    private UserPreferences preferences = new UserPreferences();
    public PlacesClient placesClient;
    private PushService pushService;

    //Tracking
    synchronized f_2 getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = com.google.android.gms.analytics.b.i(this).l("");
        }
        return analyticsTracker;
    }
    private f_2 analyticsTracker;

    //TripRecording
    public ActivityType activityType = ActivityType.NONE;
    private ActivityRecognizer activityRecognizer;

    public int pendingCount = 0;
    public int retryCount = 0;
    private DataRepository repository;

    // Variables para el control del servicio de Localizacion
    private LocationService locationService;
    private boolean isServiceBound = false;
    private List<Location> locations = new ArrayList<>();

    //ViewState
    public ViewState viewState;

    public BaseActivity currentActivity;
    private Dialog sessionLostDialog;
    private Dialog userInactiveDialog;

    private Queue<QueuedEvent> pendingEvents = new LinkedList<>();

    private List<Trip> trips = new ArrayList<>();
    Trip selectedTrip = null;
    ActiveRoute activeRoute = null;

    private TripTracker tripTracker;  // Instancia global para el grabado de viajes.

    private g_2 accessTokenTracker;

    private SyncManager statsManager;

    private AppDatabase database; // Base de datos

    private LocationThread locationThread;

    private static final String TAG = CGApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance=this;

        repository = new DataRepository(this);

        String userJSON = PreferenceStore.getString(this, "ciclogreen_user_json");
        if (userJSON != null && !userJSON.isEmpty()) {
            try {
                user = new User(new JSONObject(userJSON));
            } catch (JSONException e) {
                CrashReporter.report(e);
            }
        }

        new DatabaseInitTask(this).execute();
        initImageLoader();

        // Iniciamos el Recibidor de informaci√≥n de localizacion
        locationThread = new LocationThread();
        locationThread.start();  // Iniciamos el Thread

        statsManager = new SyncManager(this);

        tripTracker = new TripTracker(this);

        initLegalDocuments();
        // Initialize the SDK
        if (!Places.isInitialized()) {

            String encodedData = "QUl6YVN5RHI3dS04cVpRbkNBY2p5djNHT29zbmJFN3lkLVg4Q2R3";
            byte[] data = Base64.decode(encodedData, Base64.DEFAULT);
            String apiKey = new String(data);
            Places.initialize(getApplicationContext(), apiKey);

            // Create a new PlacesClient instance
            placesClient = Places.createClient(this);
        }

        pushService = new PushService(this);

        //Tracking login FB
        o.d();
        g_2.a(this);
        o.F(false);
        o.c(y.APP_EVENTS);
        accessTokenTracker = g_2.i(this);

        //Install new security provider
        installSecurityProvider();

        //Activity recognizer
        activityRecognizer = new ActivityRecognizer(this);
        boolean automaticDetectionEnabled = PreferenceStore.getBoolean(this, "ciclogreen_pref_automatic_detection");
        if (automaticDetectionEnabled) {
            activityRecognizer.start(null, null);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (isServiceBound) {
            unbindService(locationServiceConnection);
        }
        locationThread.setStopped(true);
        locationThread.interrupt();
        database.close();
        tripTracker.getClient().e();
    }

    /**
     * Inicializa las distintas configuraciones necesarias para el ImageLoader
     */
    private void initImageLoader() {
        try {
            g.d.a.b.c.b builder = new g.d.a.b.c.b();
            builder.v(true);
            builder.w(true);
            builder.D(R.drawable.default_user);
            builder.B(R.drawable.default_user);
            g.d.a.b.c options = builder.u();

            g.d.a.b.e_2.b config = new g.d.a.b.e_2.b(this);
            config.u(options);
            g.d.a.b.j.g_2 processingOrder = g.d.a.b.j.g_2.LIFO;
            config.z(processingOrder);
            config.y(240, 400);
            config.v(240, 400, null);
            config.A(7);
            config.z(processingOrder);
            config.B();
            g.d.a.b.e_2 configuration = config.t();
            g.d.a.b.d.i().j(configuration);
        } catch (Exception e) {
            Logger.error(TAG, "--> onCreate: " + e.getMessage());
            CrashReporter.report(e);
        }
    }

    private void initLegalDocuments() {
        legalDocuments = new ArrayList<>();
        legalDocuments.add(new LegalDocument(R.string.legal_title_general, R.drawable.ic_legal_policy,
                "Ciclogreen_Legal_Notice.pdf", getResources().getString(R.string.url_policy_legal)));
        legalDocuments.add(new LegalDocument(R.string.legal_title_privacy_policy, R.drawable.ic_legal_privacy_policy,
                "Ciclogreen_Privacy_Policy.pdf", getResources().getString(R.string.url_policy_privacy)));
        legalDocuments.add(new LegalDocument(R.string.legal_title_cookies_policy, R.drawable.ic_legal_cookie_policy,
                "Ciclogreen_Cookies_Policy.pdf", getResources().getString(R.string.url_policy_cookies)));
        isDialogShown = false;
        isNotificationShown = false;
        hasCarpoolingEnabled = false;
        hasNotificationsEnabled = false;
    }

    private void installSecurityProvider() {
        try {
            g.c.a.c.g.a.b(this, new g.c.a.c.g.a.a_2() {
                @Override
                public void a() {
                    Logger.debug(TAG, "PROVIDER SECURITY New security provider installed.");
                }

                @Override
                public void b(int errorCode, Intent recoveryIntent) {
                    Logger.error(TAG, "PROVIDER SECURITY New security provider install failed.");
                }
            });
        } catch (Exception ex) {
            Logger.error(TAG, "Unknown issue trying to install a new security provider");
            CrashReporter.report(ex);
        }
    }

    public static CGApplication getInstance(){
        return sInstance;
    }

    public ActiveRoute getActiveRoute() {
        return activeRoute;
    }

    public ActivityRecognizer getActivityRecognizer() {return activityRecognizer;}

    public RewardFilter getRewardFilter () {
        if (rewardFilter != null) return rewardFilter;
        String rewardFilterJSON = PreferenceStore.getString(this, "ciclogreen_rewardfilter_json");
        if (rewardFilterJSON != null && !rewardFilterJSON.isEmpty()) {
            try {
                rewardFilter = new RewardFilter(new JSONObject(rewardFilterJSON));
            } catch (JSONException e) {
                CrashReporter.report(e);
            }
        }
        if (rewardFilter == null) rewardFilter = new RewardFilter();
        return rewardFilter;
    }

    public String getAppToken() {
        if (appToken == null) {
            String appTokenStr = PreferenceStore.getString(this, "ciclogreen_app_token");
            if (appTokenStr != null && !appTokenStr.isEmpty()) {
                appToken = appTokenStr;
            }
        }
        return appToken;
    }

    public CompanySettings getCompanySettings() {
        if (getCompany() != null && getCompany().getSettings() != null) return getCompany().getSettings();
        else return new CompanySettings();
    }

    /**
     * Sends a screen view hit to Google Analytics.
     *
     * @param screenName the screen's name.
     */
    public void trackScreen(String screenName) {
        f_2 tracker = getAnalyticsTracker();
        tracker.E0(screenName);
        tracker.C0(new com.google.android.gms.analytics.c().a());
    }

    public User getUser() {
        if (this.user != null) return this.user;
        String userJSON = PreferenceStore.getString(this, "ciclogreen_user_json");
        if (userJSON != null && !userJSON.isEmpty()) {
            try {
                this.user = new User(new JSONObject(userJSON));
            } catch (JSONException e) {
                CrashReporter.report(e);
            }
        }
        return this.user;
    }

    public boolean hasCompanySettings() {
        return getCompany() != null && getCompany().getSettings() != null;
    }

    public boolean hasActiveCompany() {
        Account c = getRepository().getCompanyAccount();
        return c != null && !c.isDisabled();
    }

    public boolean hasActivePersonal() {
        Account a = getRepository().getPersonalAccount();
        return a != null && !a.isDisabled();
    }

    public void logout() {
        user = null;
        pushService.unregister();
        PreferenceStore.clear(this);
        com.facebook.login.n.e().m();
        if (tripTracker.getClient() != null && tripTracker.getClient().l()) {
            g.c.a.c.b.a.a.f.c(tripTracker.getClient());
            tripTracker.getClient().e();
        }
        user = null;
        company = null;
        carpooling = null;
        rewardFilter = null;
        appToken = null;
        setUserWithPassword(null, "");
        setCompany(null);
        setCarpooling(null);
        setAppToken(null);
        hasCarpoolingEnabled = false;
        hasNotificationsEnabled = false;
        isDialogShown = false;
        isNotificationShown = false;
        getLocationService().stopTracking();
        this.startLocationService(0);
        LocationRegistry.remove(getRepository().getPersonalAccount());
        LocationRegistry.remove(getRepository().getCompanyAccount());
        TripCache.getInstance().setTrips(new ArrayList<>());
        TripCache.getInstance().setEvents(new ArrayList<>());
        CacheManager.getInstance().getCache().clear();
        activityRecognizer.stop();
        getDatabase().clear();
    }

    public void saveAccount(Account a) {
        locationThread.addAccount(a);
    }

    public void setPushToken(String newToken) {
        pushService.setToken(newToken);
    }

    public void setCarpooling(CarpoolingInfo carpooling) {
        this.carpooling = carpooling;
        // Guardamos el carpooling en las preferencias compartidas
        PreferenceStore.putString(this, "ciclogreen_carpooling_json", carpooling != null ? carpooling.toJson().toString() : "");
    }

    public void setCompany(Company company) {
        this.company = company;
        PreferenceStore.putString(this, "ciclogreen_company_json", company != null ? company.toJson().toString() : "");
    }

    public void setPreferences(UserPreferences preferences) {
        this.preferences = preferences;
    }

    public void setTrips(List<Trip> trips) {
        this.trips = trips;
    }

    public void setSelectedTrip(Trip trip) {
        this.selectedTrip = trip;
    }

    public void setActiveRoute(ActiveRoute activeRoute) {
        this.activeRoute = activeRoute;
    }

    public void setRewardFilter(RewardFilter rFilter) {
        this.rewardFilter = rFilter;
        PreferenceStore.putString(this, "ciclogreen_rewardfilter_json", rFilter != null ? rFilter.toJson().toString() : "");
    }

    public void setAppToken(String newToken) {
        this.appToken = newToken;
        PreferenceStore.putString(this, "ciclogreen_app_token", newToken);
    }

    public void setUser(User user) {
        this.user = user;
        PreferenceStore.putString(this, "ciclogreen_user_json", user != null ? user.toJson().toString() : "");
    }

    public void setUserWithPassword(User user, String password) {
        this.user = user;
        PreferenceStore.putString(this, "ciclogreen_user_json", user != null ? user.toJson().toString() : "");
        PreferenceStore.putString(this, "ciclogreen_user_password", password);
    }

    /**
     * Service location connection, used to bind the location service
     */
    private ServiceConnection locationServiceConnection = new ServiceConnection() {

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

        public void onServiceDisconnected(ComponentName arg0) {
            isServiceBound = false;
            locationService = null;
        }
    };

    public void startLocationService(int mode){
        if (locationService != null) locationService.onDestroy();
        Intent serviceIntent = new Intent(this, LocationService.class);
        serviceIntent.putExtra("startServiceMode", mode);
        bindService(serviceIntent, locationServiceConnection, Context.BIND_IMPORTANT); // Bind the service;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mode==1) {
                Logger.debug("Foreground App", "[startMyLocationServiceFused] startForeground");
                startForegroundService(serviceIntent);
            }
            else {
                Logger.debug("Foreground App", "[startMyLocationServiceFused] startForeground OP2");
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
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

    public void showSessionLostDialog(BaseActivity activity) {
        final BaseActivity a = activity;
        getInstance().logout();
        if (sessionLostDialog == null) {
            sessionLostDialog = a.showDialog(getString(R.string.session_lost_advice), new DialogCallback() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(a, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    a.startActivity(intent);
                }
            });
        }
    }

    public void showUserInactiveDialog(BaseActivity activity) {
        final BaseActivity a = activity;
        getInstance().logout();
        if (userInactiveDialog == null) {
            userInactiveDialog = a.showDialog(getString(R.string.user_inactive), new DialogCallback() {
                @Override
                public void onConfirm() {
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
        if(NetworkUtils.isConnected(this)) {
            if (hasActivePersonal() || hasActiveCompany()) {
                this.startLocationService(1);
            } else this.startLocationService(0);
        }
        else {
            this.startLocationService(0);
        }
    }

    public QueuedEvent pollPendingEvent() {
        return pendingEvents.poll();
    }

    public void addPendingEvents(List<QueuedEvent> events) {
        pendingEvents.addAll(events);
    }

    public List<LegalDocument> getLegalDocuments() {
        return legalDocuments;
    }

    public LocationService getLocationService(){
        return locationService;
    }

    public List<Location> getLocations(){
        return locations;
    }

    public boolean hasCarpoolingEnabled;
    public boolean hasNotificationsEnabled;

    public CarpoolingInfo getCarpooling() {
        if (this.carpooling != null) return this.carpooling;
        String carpoolingJSON = PreferenceStore.getString(this, "ciclogreen_carpooling_json");
        if (carpoolingJSON != null && !carpoolingJSON.isEmpty()) {
            try {
                this.carpooling = new CarpoolingInfo(new JSONObject(carpoolingJSON));
            } catch (JSONException e) {
                CrashReporter.report(e);
            }
        }
        return this.carpooling;
    }

    public Company getCompany() {
        if (this.company != null) return this.company;
        String companyJSON = PreferenceStore.getString(this, "ciclogreen_company_json");
        if (companyJSON != null && !companyJSON.isEmpty()) {
            try {
                this.company = new Company(new JSONObject(companyJSON));
            } catch (JSONException e) {
                CrashReporter.report(e);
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

    public List<Trip> getTrips(){
        return trips;
    }

    public void onTripEvent(TripListener tripEvent) {
        // Implementar
    }

    public Trip getSelectedTrip() {
        return selectedTrip;
    }

    public AppDatabase getDatabase() {
        if (database == null) database = new AppDatabase(this);
        return database;
    }

    public PushService getPushService() {
        return this.pushService;
    }

    public TripTracker getTripTracker(){
        if (tripTracker == null) tripTracker = new TripTracker(this);
        return tripTracker;
    }

    public g_2 getAccessTokenTracker() {
        return accessTokenTracker;
    }

    public SyncManager getStatsManager() {
        if (statsManager == null) statsManager = new SyncManager(this);
        return statsManager;
    }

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
                if (database == null) {
                    database = new AppDatabase(this.context);
                }
                else {
                    database.open();
                }
            } catch (Exception e) {
                Logger.error(TAG, "Error loading database.");
                CrashReporter.report(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            Logger.debug(TAG, "[EEEEE] InitDatabaseTask");
            restartLocationService();
        }
    }
}
