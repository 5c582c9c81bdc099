package beldetia.alchemist.utils;

/**
 * A program that a launcher starts by its class: it creates the class and calls {@link #launch()}.
 */
public interface AlchemistLaunchable {

    /** Starts the program (shows its window). */
    void launch();
}
