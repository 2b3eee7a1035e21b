package symetia.copper.coppercity.wheel;

/**
 * Hears a wheel's current item change from oldValue to newValue.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
