package es.zenravia.ciclogreen.sync;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.ActivityWs;
import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.carpooling.actions.ActivityTasks;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.TrackPoint;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hilo que envia al servidor las actividades TrackedActivity de la cola.
 */
public class ActivitySender extends Thread{
	

	private static final String tag = ActivitySender.class.getSimpleName();
	
	/**
	 * Holds TrackedActivity items plus anything passed to enqueue; run ignores other types.
	 */
	private volatile LinkedBlockingQueue<Object> queue 	= new LinkedBlockingQueue<Object>();
	/**
	 * Not volatile, so another thread calling setStopped may not be seen by run promptly; the loop
	 * also blocks in take until an item arrives.
	 */
	private boolean stopped = false;
	
	public ActivitySender(){
		
	}
	
	private void loadDetails(CacheManager cache, TrackedActivity activity){
		
		// cargamos los puntos de las actividades anidadas
		for (TrackedActivity ac: activity.getChildActivities()){
			loadActivityDetails(cache,ac);
			// Legs are stored without figures: they come from their points and times.
			ac.updateStats();
		}
			
		// cargar la información global
		loadActivityDetails(cache, activity);		

	}
	
	private void loadActivityDetails(CacheManager cache, TrackedActivity activity){
		// cargamos la lista de puntos
		List<TrackPoint> pts = activity.getPoints();
		if(pts == null || pts.isEmpty()){
			activity.setPoints(cache.positions.getPoints(activity.getUuid()));
		}
		
	}
	
	/**
	 * Carga del cache las actividades pendientes de enviar
	 */
	private void loadPendingActivities(){

		CacheManager cache = CGApplication.getInstance().getCacheManager();

		try {

			// Load unsent activities
			ArrayList<TrackedActivity> unsentActivities = cache.activities.getPending();
			
			// Enqueue unsent activities
			for (TrackedActivity unsent : unsentActivities) {
				if (!isQueued(unsent)) {
					queue.add(unsent);
				}
			}

			
		} catch (Exception e) {

			ErrorLogger.log(e);
		}
	}


	private boolean isQueued(TrackedActivity activity){
		String uuid = String.valueOf(activity.getUuid());
		for (Object obj : queue) {
			if (obj instanceof TrackedActivity && uuid.equals(String.valueOf(((TrackedActivity) obj).getUuid()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Send activity info
	 * @param activity Object to send
	 */
	private void sendActivity(TrackedActivity activity){

		CacheManager cache = CGApplication.getInstance().getCacheManager();
		Result result = null;
		Logger.debug(tag, "sendActivity: "+activity.getUuid()+ " con acts "+activity.getChildActivities().size() +" anidadas");

		// si hemos recuperado la estructura no es necesario recargarla de b.d.
		if(activity.getChildActivities().isEmpty()) {
			activity.setChildActivities(cache.samples.getChildren(activity.getUuid()));
			Logger.debug(tag, "hemos recuperado : "+ activity.getChildActivities().size() + " actividades anidadas: ");
		}


		// cargar los puntos de la actividad y de sus hijas
		loadDetails(cache, activity);

		// Send multimodal or simple activity
		if (activity.getChildActivities().isEmpty()) {

			int activityType = activity.getActivityType();
			
			// Types 5 and 16 go to the shared-ride endpoint; every other childless activity is
			// registered as a simple one.
			switch (activityType){
				case 5:
					Logger.debug(tag, "sendSharingCarActivity: ");
					result = ActivityWs.shareRide(activity);
					break;
					
				case 16:
					Logger.debug(tag, "sendMultiFamilyActivity: ");					
					result = ActivityWs.shareRide(activity);
					break;
					
				default:
					Logger.debug(tag, "sendSimpleActivity: ");
					result = ActivityWs.registerActivity(activity);
			}
		} else {
			Logger.debug(tag, "sendMultimodalActivity: ");
			result = ActivityWs.registerMultimodal(activity);
		}

		// Handle the server result
		if (result == null){

			// Enqueue the activity for new sending
			enqueue(activity);

		} else {
			
			if (result.getCode() < 0) {
				
				ActivityTasks.getSendErrorMessage(result.getCode(), activity);

			} else {
				
				CGApplication.getInstance().getNotificationHelper().showNotification(
						5, 
						CGApplication.getInstance().getResources().getString(R.string.exercise_send_ok),
						CGApplication.getInstance().getResources().getString(R.string.exercise_send_title));

				// Store the activity
				ActivityTasks.saveExerciseLocally(activity);
			}
			
		}
			
	}

	/**
	 * Send activity info
	 * @param activity Object to send
	 */
	private void sendIfNotSent(TrackedActivity activity){
		Logger.debug(tag, "sendActivityOrPoints: "+activity.getUuid() + " - STATUS: "+ activity.getPosition());
		
		// Position values of 0 or below mean not yet sent; higher values are skipped.
		if(activity.getPosition() <= 0){
			// Si la actividad aun no se ha enviado
			Logger.debug(tag, "STATUS_NOT_SENT ");
			sendActivity(activity);
		}		
	}

	/**
	 * Marks the activity pending (state 0) and sends it now on the calling thread. Throws when the
	 * server did not take it: it then stays stored as pending and queued for the retry.
	 */
	public void save(TrackedActivity activity) {
		activity.setPosition(0);
		CGApplication.getInstance().getCacheManager().activities.update(activity);
		sendActivity(activity);
		if (activity.getPosition() != 2) {
			throw new IllegalStateException("Activity " + activity.getUuid() + " not sent, queued");
		}
	}

	/**
	 * Queues again the activities stored as pending, so they are sent now.
	 */
	public void sync() {
		loadPendingActivities();
	}

	/**
	 * Add object to the queue
	 * @param obj
	 */
	public void enqueue(Object obj){
		queue.add(obj);
	}
	
	public void setStopped(boolean stop) {
		this.stopped = stop;
	}
	
	public void run() {
		
		loadPendingActivities();

		while(!stopped){
			
			try{
				
				Object obj = queue.take();
				if(obj instanceof TrackedActivity) {
					
					sendIfNotSent((TrackedActivity)obj);
				
				}
				
				// Waits five minutes (300000 ms) after every item, including skipped ones, which
				// rate-limits sending and retries.
				Thread.sleep(300000);	// 5 minutos
			} catch (Exception e){
				Logger.error(tag, "Error sending object..." +e.getMessage());
				ErrorLogger.log(e);

			}
		}
	}
}
