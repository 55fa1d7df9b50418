/**
 * Holds settings; the instance initializer starts volume at 5.
 */
public final class Config {

    int volume;

    {
        volume = 5;
    }
}
