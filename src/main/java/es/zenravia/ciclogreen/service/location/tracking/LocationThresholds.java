/*
 * Immutable pair of a minimum speed and a maximum distance passed to TrackUtils.isPointAccepted,
 * built as (0.6, 15) for automatic detection and (0.6, 50) for tracks.
 */
package es.zenravia.ciclogreen.service.location.tracking;

public class LocationThresholds {

    private float minSpeed;
    private float maxDistance;

    public LocationThresholds(float minSpeed, float maxDistance)
    {
        this.minSpeed = minSpeed;
        this.maxDistance = maxDistance;
    }

    public float getMaxDistance()
    {
        return maxDistance;
    }

    public float getMinSpeed()
    {
        return minSpeed;
    }
}
