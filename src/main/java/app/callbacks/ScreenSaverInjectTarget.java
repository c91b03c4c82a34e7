/*
 * Injection entry point that ScreenSaverInjector calls on the activity's generated component.
 */
package app.callbacks;

public interface ScreenSaverInjectTarget {
    void injectScreenSaverActivity();
}
