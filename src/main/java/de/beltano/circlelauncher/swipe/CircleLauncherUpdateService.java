package de.beltano.circlelauncher.swipe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;

import de.beltano.circlelauncher.base.UpdateAction;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Receives cache and backup requests as queued work. All actions are handed to one worker thread
 * that drains a static queue until it is empty.
 */
public class CircleLauncherUpdateService extends JobIntentService implements Runnable {

    public static final int JOB_ID = 1;

    private static final String TAG = "CircleLauncherUpdateService";
    /**
     * Static, so the queue and running flag are shared by every instance of the service.
     */
    private static Queue<UpdateAction> updateActions = new LinkedList<>();
    private static boolean isUpdateThreadRunning = false;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService requires the same job id for every enqueue of this class.
        enqueueWork(context, CircleLauncherUpdateService.class, JOB_ID, work);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // An unrecognised action queues nothing. A started thread then finds the queue empty and
        // stops.
        if (Constants.ACTION_UPDATE_CACHE.equals(intent.getAction())) {
            addUpdateAction(new UpdateAction(20));
        } else if (Constants.ACTION_REBUILD_CACHE.equals(intent.getAction())) {
            addUpdateAction(new UpdateAction(30));
        } else if (Constants.ACTION_RELOAD_BACKUP.equals(intent.getAction())) {
            addUpdateAction(new UpdateAction(40));
        }
        if (!isUpdateThreadRunning) {
            // Run the queued actions in a separate thread. The job waits for it, so the job ends
            // only when they are done, and the next intent comes in after the flag is cleared.
            Thread thread = new Thread(this);
            // Set running flag, so that no other thread is started
            isUpdateThreadRunning = true;
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // the thread goes on with the queue
            }
        }
    }

    @Override
    public void run() {

        try {
            // Directly process all update actions
            while (hasMoreUpdateActions()) {
                UpdateAction currentAction = getNextUpdateAction();
                if (currentAction == null) {
                    continue;
                }
                switch (currentAction.getActionId()) {
                    case 20: // update cache
                        try {
                            // Run the actual refresh
                            ContentValues dataToUpdate = new ContentValues();
                            // The values are empty; the update call on the cache URI is itself the
                            // refresh request.
                            getContentResolver().update(Constants.CACHE_URI, dataToUpdate, null, null);
                        } catch (Exception ex) {
                            // ignore
                        }
                        break;
                    case 30: // rebuild cache
                        try {
                            ContentResolver resolver = getContentResolver();
                            // Delete comes first so the following update rebuilds the cache from
                            // nothing.
                            resolver.delete(Constants.CACHE_URI, null, null);
                            resolver.update(Constants.CACHE_URI, null, null, null);
                        } catch (Exception ex) {
                            // ignore
                        }
                        break;
                    case 40: // reload backup
                        CircleLauncherProvider.DatabaseHelper databaseHelper = new CircleLauncherProvider.DatabaseHelper(this);
                        try {
                            // Reload all configuration files into database
                            CircleLauncherProvider.DatabaseHelper.reloadConfigFiles(this, databaseHelper.getWritableDatabase());
                        } catch (Exception e) {
                            // ignore
                        } finally {
                            // The helper is closed even when reloading the configuration files
                            // fails.
                            databaseHelper.close();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // just catch all exceptions so that the thread does not die
        } finally {
            // Each action swallows its own errors, so the loop only ends once the queue is empty.
            // The flag is cleared last so that later work can start a new thread.
            stopSelf();
            isUpdateThreadRunning = false;
        }
    }

    private static void addUpdateAction(UpdateAction updateAction) {
        updateActions.add(updateAction);
    }

    /**
     * @return true if the update queue is not empty
     */
    private static boolean hasMoreUpdateActions() {
        return !updateActions.isEmpty();
    }

    private static UpdateAction getNextUpdateAction() {
        return updateActions.poll();
    }
}
