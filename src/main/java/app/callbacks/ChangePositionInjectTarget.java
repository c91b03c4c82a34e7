/*
 * Injection entry point that ChangePositionInjector calls on the activity's generated component.
 */
package app.callbacks;

public interface ChangePositionInjectTarget {
    void injectChangePositionActivity();
}
