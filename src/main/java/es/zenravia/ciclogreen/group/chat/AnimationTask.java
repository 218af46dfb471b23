/*
 * Counts from 0 to 100 on each timer tick and passes the count, with the group's totals, to
 * GroupInfoFragment.updateStats on the UI thread. When the count reaches 100, the task stops the
 * fragment's timer and marks the animation as finished.
 */
package es.zenravia.ciclogreen.group.chat;

import android.app.Activity;

import java.util.TimerTask;

class AnimationTask extends TimerTask
{
    final GroupInfoFragment fragment;
    final int cycles;
    final float distance;
    final float euros;
    final float co2;
    final int activities;
    final int participants;

    /**
     * Percent of each total to show; for example, 50 with 30 cycles shows 15.
     */
    int elapsed = 0;

    AnimationTask ( GroupInfoFragment fragment,
                    int cycles,
                    float distance,
                    float euros,
                    float co2,
                    int activities,
                    int participants )
    {
        this.fragment = fragment;
        this.cycles = cycles;
        this.distance = distance;
        this.euros = euros;
        this.co2 = co2;
        this.activities = activities;
        this.participants = participants;
    }

    @Override
    public void run ()
    {
        // Si la animación ya no está en curso, saltamos al final
        if ( fragment.animationDone )
        {
            elapsed = 100;
        }

        Activity activity = fragment.getActivity();
        // Returning here skips the increment, so the count does not advance while the fragment is
        // detached.
        if ( !fragment.isAdded() || activity == null )
        {
            return;
        }

        // Timer ticks run off the UI thread, so view updates must be posted.
        activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run ()
            {
                // Confirmamos que el fragmento sigue añadido
                if ( fragment.isAdded() )
                {
                    // Reads elapsed when the post runs, which may be one step after the tick that
                    // posted it.
                    fragment.updateStats
                            (
                                    elapsed, cycles, distance,
                                    euros, co2, activities,
                                    participants
                            );
                }
            }
        } );

        if ( elapsed == 100 )
        {
            // At 100 the timer stops and animationDone is set back to true, so a later startAnimation
            // call can run.
            fragment.cancelTimer();
            fragment.animationDone = true;
        }
        else
        {
            elapsed++;
        }
    }
}
