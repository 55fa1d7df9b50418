public final class Config {

    int startLives;

    {
        // Instance initializer, so every new Config starts with 5.
        startLives = 5;
    }
}
